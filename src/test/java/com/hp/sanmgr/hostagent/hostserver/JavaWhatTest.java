package com.hp.sanmgr.hostagent.hostserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JavaWhat keeps its options in static fields, so each call runs in a child process of its own.
 */
class JavaWhatTest
{
        @TempDir
        File dir;

        @BeforeEach
        void writeFile() throws Exception
        {
                ChildJava.write(dir, "lib.bin", "\u0000\u0001@(#)libfoo version 1.2\"junk@(#)libbar: v3.4 (patch 5)>x\n"
                        + "@(#)libfoo-extra 7\\more\n");
        }

        String javaWhat(String... args) throws Exception
        {
                new File(dir, "console.txt").delete();
                assertEquals(0, ChildJava.run(dir, JavaWhat.class, args));
                return ChildJava.read(dir, "console.txt").replace(System.lineSeparator(), "\n");
        }

        @Test
        void listsEveryWhatString() throws Exception
        {
                assertEquals("libfoo version 1.2\nlibbar: v3.4 (patch 5)\nlibfoo-extra 7\n", javaWhat("lib.bin"));
        }

        @Test
        void grepKeepsTheMatchingStrings() throws Exception
        {
                assertEquals("libfoo version 1.2\nlibfoo-extra 7\n", javaWhat("lib.bin", "libfoo"));
        }

        @Test
        void delimiterAndFieldPickOneField() throws Exception
        {
                assertEquals("v3.4 (patch 5)\n", javaWhat("lib.bin", "libbar", ":", "2"));
                assertEquals("extra 7\n", javaWhat("lib.bin", "extra", "-", "9"));
        }

        @Test
        void stringAtTheEndOfTheFileObeysGrepAndField() throws Exception
        {
                ChildJava.write(dir, "tail.bin", "xx@(#)libfoo version 1.2\n@(#)tail string 9.9");
                assertEquals("libfoo version 1.2\n", javaWhat("tail.bin", "libfoo"));
                assertEquals("libfoo version 1\ntail string 9\n", javaWhat("tail.bin", "", ".", "1"));
        }

        @Test
        void errorsArePrinted() throws Exception
        {
                assertTrue(javaWhat().contains("ERROR:  No input file was passed"));
                assertTrue(javaWhat("nosuch.bin").startsWith("\nError: nosuch.bin"));
                String notNumber = javaWhat("lib.bin", "libfoo", ".", "two");
                assertTrue(notNumber.contains("Error parsing the field number parameter (should be an integer): two"));
                assertTrue(notNumber.contains("ERROR:  No input file was passed"));
        }
}
