package com.hp.sanmgr.hostagent.hostserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class of this project in a child java process, in a working directory of the test's
 * own, the way its command line runs it. The console output, stdout and stderr, goes to
 * console.txt in that directory.
 */
class ChildJava
{
        static Process start(File dir, Class mainClass, String... args) throws IOException
        {
                List<String> command = new ArrayList<String>();
                command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
                command.add("-cp");
                command.add(mainClass.getProtectionDomain().getCodeSource().getLocation().getPath());
                command.add(mainClass.getName());
                command.addAll(Arrays.asList(args));
                return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "console.txt"))).start();
        }

        /** Returns the exit status; the process is killed after 30 seconds. */
        static int exitOf(Process process) throws InterruptedException
        {
                if (!process.waitFor(30, TimeUnit.SECONDS))
                {
                        process.destroyForcibly();
                        throw new AssertionError("child java did not end");
                }
                return process.exitValue();
        }

        static int run(File dir, Class mainClass, String... args) throws Exception
        {
                return exitOf(start(dir, mainClass, args));
        }

        /**
         * Makes the folders that JCoreServer needs in dir, and its config/HostAgent.cfg on a free
         * port.
         */
        static void makeAgentDirectory(File dir) throws IOException
        {
                new File(dir, "log").mkdir();
                new File(dir, "data").mkdir();
                new File(dir, "config").mkdir();
                int port;
                try (ServerSocket socket = new ServerSocket(0))
                {
                        port = socket.getLocalPort();
                }
                write(dir, "config/HostAgent.cfg", "SERVICE_NAME=HostAgent\nSERVER_HOST=localhost\nSERVER_PORT=" + port + "\n");
        }

        /** Starts the agent in dir and waits for its alive file, which it makes once it serves. */
        static Process startAgent(File dir, String... args) throws Exception
        {
                Process agent = start(dir, JCoreServer.class, args);
                File alive = new File(dir, "data/hostagent.alive");
                for (int x = 0; x < 400 && !alive.exists() && agent.isAlive(); x++)
                {
                        Thread.sleep(50);
                }
                if (!alive.exists())
                {
                        agent.destroyForcibly();
                        throw new AssertionError("the agent made no alive file");
                }
                return agent;
        }

        static void write(File dir, String name, String text) throws IOException
        {
                try (FileWriter writer = new FileWriter(new File(dir, name)))
                {
                        writer.write(text);
                }
        }

        /** Reads a file of the child's working directory, "" when it is missing. */
        static String read(File dir, String name) throws IOException
        {
                File file = new File(dir, name);
                return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        }
}
