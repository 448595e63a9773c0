/*
 * Stand-in for the jcore framework's LocalLoggerService, which no registry serves: it hands out
 * tracers that write to files under log/.
 */
package com.hp.jcore.logger;

import com.hp.jcore.framework.ServerFramework;

public class LocalLoggerService
{
        /** The stand-in needs nothing of the component manager. */
        public static LocalLoggerService getLocalLoggerService(ServerFramework componentMgr)
        {
                return new LocalLoggerService();
        }

        /** The tracer writes to log/&lt;logName&gt;.log. */
        public Tracer getTracer(String name, String component, String logName)
        {
                return new Tracer(new StringBuffer().append(component).append(".").append(name).toString(),
                                new StringBuffer().append("log/").append(logName).append(".log").toString());
        }
}
