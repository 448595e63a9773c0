/*
 * Checks JCoreServer's command line end to end: each test runs the server and any client call,
 * such as -stop or -reload, as separate java processes in a fresh temporary directory, and judges
 * them by exit status, the alive file, the log/ files and console.txt. The server's process is
 * kept in server so that killServer can end it after each test, even when an assertion failed
 * first. startServer returns only once data/hostagent.alive exists, so later client calls find the
 * server serving.
 */
package com.hp.sanmgr.hostagent.hostserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs JCoreServer's main in child processes, in a scratch working directory with its
 * own log/, data/ and config/HostAgent.cfg on a free port.
 */
class JCoreServerTest
{
        @TempDir
        File dir;
        /**
         * Stays null in tests that start no server.
         */
        Process server;

        @BeforeEach
        void makeWorkingDirectory() throws IOException
        {
                ChildJava.makeAgentDirectory(dir);
        }

        @AfterEach
        void killServer()
        {
                // Runs after a failed assertion too, so no server process outlives its test.
                if (server != null)
                {
                        server.destroyForcibly();
                }
        }

        int run(String... args) throws Exception
        {
                return ChildJava.run(dir, JCoreServer.class, args);
        }

        File startServer(String... args) throws Exception
        {
                server = ChildJava.startAgent(dir, args);
                // The file that startAgent waited for; tests check that it is rewritten and that
                // it is removed.
                return new File(dir, "data/hostagent.alive");
        }

        String uniqueId() throws IOException
        {
                // Reads PerProp.txt anew at each call, so a call after the second start sees what
                // that start left.
                return new com.hp.jcore.util.ProfileDictionary(new File(dir, "PerProp.txt").getPath()).getStringValue("UniqueID");
        }

        @Test
        void startThenStopThroughTheIpFileHost() throws Exception
        {
                // The host line has blank lines before it and spaces around it; both the start and
                // the stop must find the server through it.
                ChildJava.write(dir, "ip.txt", "\n   \n  localhost  \n");
                File alive = startServer("-ipfile", "ip.txt");
                assertEquals(0, run("-ipfile", "ip.txt", "-stop"));
                assertEquals(0, ChildJava.exitOf(server));
                // The stopped server removes its alive file on the way out.
                assertFalse(alive.exists());
        }

        @Test
        void aliveFileIsRewrittenAtItsPeriod() throws Exception
        {
                // Rewritten every 200 ms; after the delete, one second is five periods, time
                // enough for it to reappear.
                File alive = startServer("-alivefiletime", "200");
                alive.delete();
                Thread.sleep(1000);
                assertTrue(alive.exists());
        }

        @Test
        void reloadReachesTheRunningServer() throws Exception
        {
                // -v, the prefix form of -verbose, makes the service's messages reach the logs:
                // the reload message in HostAgent.log and the start message in HostAgentErr.log.
                startServer("-v");
                assertEquals(0, run("-reload"));
                assertTrue(ChildJava.read(dir, "log/HostAgent.log").contains("Service <HostAgent> reloaded"));
                assertTrue(ChildJava.read(dir, "log/HostAgentErr.log").contains("Service <HostAgent> started"));
        }

        @Test
        void withNoServerStopExitsZeroAndReloadOne() throws Exception
        {
                // With nothing to stop, -stop still exits 0 and logs the failed admin lookup,
                // while -r exits 1.
                assertEquals(0, run("-stop"));
                assertTrue(ChildJava.read(dir, "log/HostAgentErr.log").contains("Failed to get admin interface for service <HostAgent>"));
                assertEquals(1, run("-r"));
        }

        @Test
        void helpPrintsTheUsageAndAnUnknownOptionFails() throws Exception
        {
                assertEquals(0, run("-help"));
                // The usage lands in console.txt because stderr is merged into it; deleting the
                // file keeps the second check from reading the first run's output.
                assertTrue(ChildJava.read(dir, "console.txt").startsWith("JCoreServer [-config <filename> ]"));
                new File(dir, "console.txt").delete();
                assertEquals(1, run("-nosuch"));
                assertTrue(ChildJava.read(dir, "console.txt").startsWith("JCoreServer [-config <filename> ]"));
        }

        @Test
        void missingConfigFileIsReported() throws Exception
        {
                // A missing config file gives exit 1 and a message naming it in HostAgentErr.log.
                assertEquals(1, run("-config", "nosuch.cfg"));
                assertTrue(ChildJava.read(dir, "log/HostAgentErr.log").contains("Configuration file <nosuch.cfg> not found!"));
        }

        @Test
        void noOutAndNoErrKeepTheOutputOnTheConsole() throws Exception
        {
                // With -noout and -noerr the verbose lines stay on the console, so console.txt has
                // them while HostAgentErr.log is empty or missing, which read returns as "".
                startServer("-noout", "-noerr", "-verbose");
                assertEquals(0, run("-stop"));
                assertEquals(0, ChildJava.exitOf(server));
                String console = ChildJava.read(dir, "console.txt");
                assertTrue(console.contains("Service <HostAgent> started") && console.contains("Service <HostAgent> terminating"));
                assertEquals("", ChildJava.read(dir, "log/HostAgentErr.log"));
        }

        @Test
        void uniqueIdIsWrittenAtTheFirstStartAndKept() throws Exception
        {
                // The first start writes a UniqueID to PerProp.txt; the second start must keep it
                // rather than make a new one.
                startServer();
                String id = uniqueId();
                assertNotNull(id);
                assertEquals(0, run("-stop"));
                assertEquals(0, ChildJava.exitOf(server));
                startServer();
                assertEquals(id, uniqueId());
        }
}
