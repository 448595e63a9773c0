/*
 * Tests HostAgentConfig's get and set for each setting against files in the working directory:
 * domain lines and the MSUID in PerProp.txt, the discovery period in config/dial.cfg and
 * authorized clients in config/access.dat. Before each test, layFiles rewrites all three, so every
 * test starts from PROPS, a dial.cfg with DIAL_STATUS_DELAY 5 and an access.dat of two hosts
 * around a blank line. Each test gets its config from getInstance and checks what set wrote by
 * reading the files back through read. The last test starts the agent as a child process in this
 * same directory and stops it with -stop.
 */
package com.hp.sanmgr.hostagent.hostserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * HostAgentConfig resolves ./config and ./PerProp.txt against the working directory, which the
 * build sets to a scratch folder for the tests. Each test lays the files there anew.
 */
class HostAgentConfigTest
{
        /**
         * new File("") resolves to the process's working directory, so each file these tests write
         * lands where HostAgentConfig looks.
         */
        static final File WORK = new File("").getAbsoluteFile();
        /**
         * The PerProp.txt most tests start from; tests that compare the file after a set expect
         * both lines to survive.
         */
        static final String PROPS = "UniqueID=id-1\nMANAGEMENT_SERVER_UID=abc\n";

        /**
         * Made before layFiles runs, so the tests rely on each get and set reading the files as
         * they are at that call.
         */
        HostAgentConfig config = HostAgentConfig.getInstance();

        @BeforeEach
        void layFiles() throws Exception
        {
                // mkdir just returns false when config is left from an earlier test; the files
                // below are then overwritten.
                new File(WORK, "config").mkdir();
                ChildJava.write(WORK, "PerProp.txt", PROPS);
                // DIAL_STATUS_DELAY 5 is five minutes, read back as 300000 ms; the comment line
                // and DIAL_OTHER check that a set keeps the other lines.
                ChildJava.write(WORK, "config/dial.cfg", "# dial\nDIAL_STATUS_DELAY 5\nDIAL_OTHER 1\n");
                // The blank line between the hosts checks that get skips empty lines.
                ChildJava.write(WORK, "config/access.dat", "host1\n\nhost2\n");
        }

        static String read(String name) throws Exception
        {
                // Maps the platform's line separator to '\n', so expected file texts can be
                // written with '\n' on any platform.
                return ChildJava.read(WORK, name).replace(System.lineSeparator(), "\n");
        }

        static Vector<Object> vector(Object... members)
        {
                // Lists are passed and returned as Vectors; Vector.equals compares members in
                // order, so the assertions depend on order.
                return new Vector<Object>(Arrays.asList(members));
        }

        @Test
        void domainNamesReplaceTheOldOnesAndKeepOtherLines() throws Exception
        {
                // The old domain line comes first; afterwards it is gone, the other lines keep
                // their order, and each new domain, trimmed, is appended as "name= DOMAIN".
                ChildJava.write(WORK, "PerProp.txt", "old= DOMAIN\n" + PROPS);
                config.set(HostAgentConfig.DOMAIN_NAMES, vector("alpha", " beta "));
                assertEquals(vector("alpha", "beta"), config.get(HostAgentConfig.DOMAIN_NAMES));
                assertEquals(PROPS + "alpha= DOMAIN\nbeta= DOMAIN\n", read("PerProp.txt"));
        }

        @Test
        void discoveryPeriodIsMillisecondsKeptAsMinutes() throws Exception
        {
                // DIAL_STATUS_DELAY 5 times 60000 ms a minute gives 300000.
                assertEquals(Long.valueOf(300000L), config.get(HostAgentConfig.DISCOVERY_PERIOD));
                // 150000 ms is 2.5 minutes; the expected file keeps it as 2, dropping the
                // fraction, so reading back gives 2 × 60000 = 120000. The rewritten line also
                // moves after DIAL_OTHER while the comment stays first.
                config.set(HostAgentConfig.DISCOVERY_PERIOD, Long.valueOf(150000L));
                assertEquals("# dial\nDIAL_OTHER 1\nDIAL_STATUS_DELAY 2\n", read("config/dial.cfg"));
                assertEquals(Long.valueOf(120000L), config.get(HostAgentConfig.DISCOVERY_PERIOD));
        }

        @Test
        void authorizedClientsAreOneHostALine() throws Exception
        {
                assertEquals(vector("host1", "host2"), config.get(HostAgentConfig.AUTHORIZED_CLIENTS));
                // A set replaces the whole list rather than adding to it.
                config.set(HostAgentConfig.AUTHORIZED_CLIENTS, vector("host3"));
                assertEquals(vector("host3"), config.get(HostAgentConfig.AUTHORIZED_CLIENTS));
        }

        @Test
        void msuidIsKeptUnlessForced() throws Exception
        {
                // Only UniqueID is left, so no MSUID exists and get returns null.
                ChildJava.write(WORK, "PerProp.txt", "UniqueID=id-1\n");
                assertNull(config.get(HostAgentConfig.MSUIDKEY));
                // With no MSUID there, the unforced set stores the value trimmed; the next
                // unforced set is then ignored.
                config.set(HostAgentConfig.MSUIDKEY, " first ", false);
                assertEquals("first", config.get(HostAgentConfig.MSUIDKEY));
                config.set(HostAgentConfig.MSUIDKEY, "second", false);
                assertEquals("first", config.get(HostAgentConfig.MSUIDKEY));
                config.set(HostAgentConfig.MSUIDKEY, "second", true);
                // The forced set leaves exactly one MANAGEMENT_SERVER_UID line, after UniqueID.
                assertEquals("UniqueID=id-1\nMANAGEMENT_SERVER_UID=second\n", read("PerProp.txt"));
        }

        @Test
        void rejectedValuesLeaveTheFilesAsTheyWere() throws Exception
        {
                // A member holding '=' or one that is not a String is refused; the file checks
                // below show that a list with a good first member still writes nothing.
                assertThrows(UnsupportedOperationException.class,
                        () -> config.set(HostAgentConfig.DOMAIN_NAMES, vector("alpha", "b=c")));
                assertThrows(UnsupportedOperationException.class,
                        () -> config.set(HostAgentConfig.DOMAIN_NAMES, vector("alpha", Integer.valueOf(1))));
                assertThrows(UnsupportedOperationException.class,
                        () -> config.set(HostAgentConfig.MSUIDKEY, "x=y", true));
                assertEquals(PROPS, read("PerProp.txt"));
                assertThrows(UnsupportedOperationException.class,
                        () -> config.set(HostAgentConfig.AUTHORIZED_CLIENTS, vector("host3", Integer.valueOf(1))));
                // The blank line must survive too, so a refused set leaves access.dat exactly as
                // it was.
                assertEquals("host1\n\nhost2\n", read("config/access.dat"));
        }

        @Test
        void unknownDescriptorsAndWrongTypesAreUnsupported()
        {
                // Each throws UnsupportedOperationException: an unknown key, the two-argument set
                // for the MSUID, the forced set for a list, a String where a Vector is wanted, an
                // Integer where a Long is wanted, and a Vector as an MSUID.
                assertThrows(UnsupportedOperationException.class, () -> config.get("nosuch"));
                assertThrows(UnsupportedOperationException.class, () -> config.set("nosuch", vector()));
                assertThrows(UnsupportedOperationException.class, () -> config.set(HostAgentConfig.MSUIDKEY, "x"));
                assertThrows(UnsupportedOperationException.class, () -> config.set(HostAgentConfig.DOMAIN_NAMES, "x", true));
                assertThrows(UnsupportedOperationException.class, () -> config.set(HostAgentConfig.DOMAIN_NAMES, "alpha"));
                assertThrows(UnsupportedOperationException.class, () -> config.set(HostAgentConfig.DISCOVERY_PERIOD, Integer.valueOf(60000)));
                assertThrows(UnsupportedOperationException.class, () -> config.set(HostAgentConfig.MSUIDKEY, vector(), true));
        }

        @Test
        void missingFilesFailAndDefineRefusesNull()
        {
                new File(WORK, "config/dial.cfg").delete();
                new File(WORK, "config/access.dat").delete();
                new File(WORK, "PerProp.txt").delete();
                // With all three files deleted, each get throws FailedAccessException and a set of
                // the period throws FailedUpdateException.
                assertThrows(HostAgentConfig.FailedAccessException.class, () -> config.get(HostAgentConfig.DISCOVERY_PERIOD));
                assertThrows(HostAgentConfig.FailedAccessException.class, () -> config.get(HostAgentConfig.AUTHORIZED_CLIENTS));
                assertThrows(HostAgentConfig.FailedAccessException.class, () -> config.get(HostAgentConfig.MSUIDKEY));
                assertThrows(HostAgentConfig.FailedUpdateException.class,
                        () -> config.set(HostAgentConfig.DISCOVERY_PERIOD, Long.valueOf(60000L)));
                assertThrows(IllegalArgumentException.class, () -> HostAgentConfig.define(null));
        }

        @Test
        void agentStartKeepsTheDomainAndMsuidLines() throws Exception
        {
                // The file has a domain line and an MSUID but no UniqueID; the agent's start must
                // add a UniqueID after them and keep both readable.
                ChildJava.write(WORK, "PerProp.txt", "alpha= DOMAIN\nMANAGEMENT_SERVER_UID=abc\n");
                // Adds log/, data/ and a HostAgent.cfg on a free port here in WORK, where the
                // agent then runs.
                ChildJava.makeAgentDirectory(WORK);
                Process agent = ChildJava.startAgent(WORK);
                // -stop, run from a second child process, ends the running agent, and both exit
                // with 0.
                assertEquals(0, ChildJava.run(WORK, JCoreServer.class, "-stop"));
                assertEquals(0, ChildJava.exitOf(agent));
                // startsWith, because the agent makes the UniqueID value and the test cannot know
                // it.
                assertTrue(read("PerProp.txt").startsWith("alpha= DOMAIN\nMANAGEMENT_SERVER_UID=abc\nUniqueID="));
                assertEquals(vector("alpha"), config.get(HostAgentConfig.DOMAIN_NAMES));
                assertEquals("abc", config.get(HostAgentConfig.MSUIDKEY));
        }
}
