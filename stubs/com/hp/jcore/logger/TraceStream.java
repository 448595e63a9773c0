/*
 * Stand-in for the jcore framework's TraceStream, which no registry serves: a PrintStream whose
 * lines go to a tracer.
 */
package com.hp.jcore.logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Each line printed goes to the tracer at the given level. The stream that it replaces is not
 * written.
 */
public class TraceStream extends PrintStream
{
        private Tracer tracer;
        private int level;
        private ByteArrayOutputStream line = new ByteArrayOutputStream();

        public TraceStream(Tracer tracer, int level, PrintStream replaced)
        {
                super(replaced);
                this.tracer = tracer;
                this.level = level;
        }

        public synchronized void write(int b)
        {
                if (b == '\n')
                {
                        tracer.trace(level, line.toString());
                        line.reset();
                }
                else if (b != '\r')
                {
                        line.write(b);
                }
        }

        public synchronized void write(byte[] buf, int off, int len)
        {
                for (int x = off; x < off + len; x++)
                {
                        write(buf[x]);
                }
        }
}
