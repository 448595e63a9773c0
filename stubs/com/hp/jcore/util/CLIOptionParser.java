/*
 * Stand-in for the jcore framework's CLIOptionParser, which no registry serves: the members that
 * JCoreServer calls.
 */
package com.hp.jcore.util;

import java.util.Hashtable;

/**
 * Reads the command line against option specs. "-stop" is a flag. "-config:config/HostAgent.cfg"
 * takes the next argument as its value, and the text after ':' is the value when the option is
 * absent. "-v*erbose" is given as any prefix of "-verbose" from "-v" on and is asked for as
 * "-verbose".
 */
public class CLIOptionParser
{
        private String[] specs;
        /** Maps each option given to its value, "" for a flag. */
        private Hashtable given = new Hashtable();

        /**
         * An argument that matches no spec, or an option that lacks its value, prints the usage on
         * stderr and exits with status 1. JCoreServer passes false for ignoreUnknown, and the
         * stand-in does not read it.
         */
        public CLIOptionParser(String[] args, String[] specs, String usage, boolean ignoreUnknown)
        {
                this.specs = specs;
                for (int x = 0; x < args.length; x++)
                {
                        String spec = findSpec(args[x]);
                        boolean takesValue = (spec != null) && (spec.indexOf(':') != -1);
                        if ((spec == null) || (takesValue && (x + 1 == args.length)))
                        {
                                System.err.println(usage);
                                System.exit(1);
                        }
                        given.put(nameOf(spec), takesValue ? args[++x] : "");
                }
        }

        public boolean isOptionPresent(String name)
        {
                return given.containsKey(name);
        }

        /**
         * Returns the value given, else the default from the spec, or null for a flag.
         */
        public String getOptionValue(String name)
        {
                if (given.containsKey(name))
                {
                        return (String) given.get(name);
                }
                for (int x = 0; x < specs.length; x++)
                {
                        int colon = specs[x].indexOf(':');
                        if ((colon != -1) && nameOf(specs[x]).equals(name))
                        {
                                return specs[x].substring(colon + 1);
                        }
                }
                return null;
        }

        private String findSpec(String arg)
        {
                for (int x = 0; x < specs.length; x++)
                {
                        String name = nameOf(specs[x]);
                        int star = specs[x].indexOf('*');
                        if ((star == -1) ? arg.equals(name) : (arg.length() >= star && name.startsWith(arg)))
                        {
                                return specs[x];
                        }
                }
                return null;
        }

        /** The option's name: the spec without its default and without the '*'. */
        private static String nameOf(String spec)
        {
                int colon = spec.indexOf(':');
                String name = (colon == -1) ? spec : spec.substring(0, colon);
                int star = name.indexOf('*');
                return (star == -1) ? name : new StringBuffer().append(name.substring(0, star)).append(name.substring(star + 1)).toString();
        }
}
