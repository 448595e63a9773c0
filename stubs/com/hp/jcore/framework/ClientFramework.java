/*
 * Stand-in for the jcore framework's ClientFramework, which no registry serves: it looks a
 * service's AdminIF up in the RMI registry of its host.
 */
package com.hp.jcore.framework;

import com.hp.jcore.util.ProfileDictionary;

import java.rmi.registry.LocateRegistry;

public class ClientFramework
{
        private ProfileDictionary profile;
        private ServiceDescriptor target;
        private AdminIF admin;

        public ClientFramework(ProfileDictionary profile, ServiceDescriptor target)
        {
                this.profile = profile;
                this.target = target;
        }

        /**
         * Returns once the lookup at the target's SERVER_HOST and SERVER_PORT has succeeded or
         * failed. With VERBOSE set, a failure is printed.
         */
        public void waitForLogon()
        {
                try
                {
                        admin = (AdminIF) LocateRegistry.getRegistry(target.getStringValue("SERVER_HOST"),
                                        target.getPort()).lookup(target.getStringValue("SERVICE_NAME"));
                }
                catch (Exception e)
                {
                        admin = null;
                        if ("true".equals(profile.getStringValue("VERBOSE")))
                        {
                                System.err.println(new StringBuffer().append("Logon failed: ").append(e).toString());
                        }
                }
        }

        /** Null when the logon failed. */
        public AdminIF getAdminInterface()
        {
                return admin;
        }

        public void shutdown()
        {
                admin = null;
        }
}
