/*
 * Stand-in for the jcore framework's ServiceDescriptor, which no registry serves: the profile of a
 * service, read from its config file (SERVICE_NAME, SERVER_HOST, SERVER_PORT).
 */
package com.hp.jcore.framework;

import com.hp.jcore.util.ProfileDictionary;

import java.io.FileNotFoundException;

public class ServiceDescriptor extends ProfileDictionary
{
        private String file;

        public ServiceDescriptor(String file) throws FileNotFoundException
        {
                super(file);
                this.file = file;
        }

        /** The port of the service's RMI registry. */
        int getPort()
        {
                return Integer.parseInt(getStringValue("SERVER_PORT"));
        }

        /**
         * Reads the config file again. Its entries replace those of the same key, and entries set
         * since, such as VERBOSE, are kept.
         */
        void reload() throws FileNotFoundException
        {
                ServiceDescriptor fresh = new ServiceDescriptor(file);
                for (int x = 0; x < fresh.keys.size(); x++)
                {
                        setStringValue((String) fresh.keys.elementAt(x), (String) fresh.values.elementAt(x));
                }
        }
}
