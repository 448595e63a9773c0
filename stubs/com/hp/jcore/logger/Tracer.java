/*
 * Stand-in for the jcore framework's Tracer, which no registry serves: it appends time-stamped
 * lines to a log file.
 */
package com.hp.jcore.logger;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tracer
{
        private String name;
        private String file;

        Tracer(String name, String file)
        {
                this.name = name;
                this.file = file;
        }

        /** Appends one line: the time, the tracer's name, the level and the text. */
        public void trace(int level, String text)
        {
                // Tracers of one service share a file, so a line is written whole under one lock.
                synchronized (Tracer.class)
                {
                        try
                        {
                                FileWriter writer = new FileWriter(file, true);
                                writer.write(new StringBuffer().append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
                                                .append(" ").append(name).append(" ").append(level).append(" ").append(text)
                                                .append(System.getProperty("line.separator")).toString());
                                writer.close();
                        }
                        catch (IOException e)
                        {
                                // Nowhere is left to report it: stderr may be this tracer.
                        }
                }
        }
}
