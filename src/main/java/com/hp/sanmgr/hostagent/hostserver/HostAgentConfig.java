/*
 * Reads and rewrites the host agent's settings, which are kept in three line-oriented text files
 * under the working directory: the authorized client list, the dial configuration holding the
 * discovery delay, and PerProp.txt, which holds storage domain lines and the management server
 * UID. Callers get the shared instance through getInstance or install their own with define, then
 * call get or set with a public descriptor key that routes to a private reader or updater. Readers
 * load the whole file through readFileValues and pick out matching lines. Updaters copy every
 * unrelated line, append the new entries at the end and replace the file, and nothing is cached
 * between calls.
 */
package com.hp.sanmgr.hostagent.hostserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Vector;

public class HostAgentConfig
{
        /**
         * Descriptor keys for get and set; the two-argument set takes these three, while MSUIDKEY
         * is read by get but written only through the three-argument set.
         */
        public static final String DOMAIN_NAMES = "domainNames";
        public static final String DISCOVERY_PERIOD = "discoveryPeriod";
        public static final String AUTHORIZED_CLIENTS = "authorizedClients";
        /**
         * The paths are relative, so they resolve against the process's working directory, for
         * example ./config/access.dat built with the platform's separator.
         */
        private static final File AUTHORIZED_CLIENTS_FILE = new File(
                new StringBuffer().append(".").append(File.separator).append("config").append(
                                File.separator).append("access.dat").toString());
        private static final File DIAL_CONFIG_FILE = new File(new StringBuffer().append(".").append(
                File.separator).append("config").append(File.separator).append("dial.cfg").toString());

        /**
         * PerProp.txt holds both the storage domain lines and the MANAGEMENT_SERVER_UID line, so
         * each updater of it copies the other lines through unchanged.
         */
        private static final File HAGENT_PROP_FILE = new File(new StringBuffer().append(".").
                      append(File.separator).append("PerProp.txt").toString());
        public static final String MSUIDKEY="msuid";
        public static final String MSUID="MANAGEMENT_SERVER_UID";
        private static final String EQUAL = "=";
        /**
         * Suffix that marks a PerProp.txt line as a storage domain; the line "disk1= DOMAIN" names
         * the domain "disk1".
         */
        public static final String ID_DOMAIN = "= DOMAIN";
        /**
         * The trailing space is part of the prefix, so "DIAL_STATUS_DELAY 5" matches while
         * "DIAL_STATUS_DELAY5" does not.
         */
        public static final String ID_DIAL_STAT_PERIOD = "DIAL_STATUS_DELAY ";
        /**
         * The dial file stores the period in minutes while get and set use milliseconds; this
         * factor converts in both directions.
         */
        public static final long MILLISECONDS_PER_MINUTE = 60000L;
        /** The HostAgentConfig singleton. */
        private static HostAgentConfig hostAgentConfig;


        /**
         * Protected so that a subclass can be created and installed with define; other callers use
         * getInstance.
         */
        protected HostAgentConfig()
        {}


        /**
         * Replaces the shared instance, even one already created by getInstance; callers that kept
         * the earlier reference go on using it. A null argument throws IllegalArgumentException
         * and leaves the current instance in place.
         */
        public static void define(HostAgentConfig hostAgentConfig)
        {
                synchronized (HostAgentConfig.class)
                {
                        if (hostAgentConfig == null)
                        {
                                throw new IllegalArgumentException();
                        }
                        // The parameter shadows the static field, so the class name is needed to
                        // assign the field.
                        HostAgentConfig.hostAgentConfig = hostAgentConfig;
                }
        }


        /**
         * Returns a Vector of Strings for DOMAIN_NAMES and AUTHORIZED_CLIENTS, a Long in
         * milliseconds for DISCOVERY_PERIOD, and for MSUIDKEY a String, or null when none is
         * stored. An unknown key throws UnsupportedOperationException and a null key a
         * NullPointerException from equals; any IOException, a missing file included, becomes a
         * FailedAccessException with the message "I/O error".
         */
        public Object get(String descriptor) throws FailedAccessException,
        UnsupportedOperationException
        {
                try
                {
                        if (descriptor.equals(DOMAIN_NAMES))
                        {
                                return getStorageDomains();
                        }
                        else if (descriptor.equals(DISCOVERY_PERIOD))
                        {
                                return getDialDiscoveryPeriod();
                        }
                        else if (descriptor.equals(AUTHORIZED_CLIENTS))
                        {
                                return getAuthorizedClients();
                        }
                        else if (descriptor.equals(MSUIDKEY))
                                return getMSUID();
                        else
                        {
                                throw new UnsupportedOperationException();
                        }
                }
                catch (IOException exception)
                {
                        throw new FailedAccessException(this, "I/O error");
                }
        }


        /**
         * Empty lines are skipped, but lines holding only blanks are kept, and entries keep their
         * surrounding spaces. A missing access.dat throws FileNotFoundException from the stream
         * constructor.
         */
        private Vector getAuthorizedClients() throws IOException
        {
                Vector authorizedClients = new Vector();
                FileInputStream fileStream = new FileInputStream(AUTHORIZED_CLIENTS_FILE);
                InputStreamReader streamReader = new InputStreamReader(fileStream);
                BufferedReader reader = new BufferedReader(streamReader);
                for (String hostString = reader.readLine(); hostString != null;
                hostString = reader.readLine())
                {
                        if (hostString.length() > 0)
                        {
                                authorizedClients.addElement(hostString);
                        }
                }
                reader.close();
                return authorizedClients;
        }


        /**
         * Collects, in file order, the text before the first "= DOMAIN" of each line that ends
         * with it; "disk1= DOMAIN" yields "disk1", and a bare "= DOMAIN" yields an empty name.
         */
        private Vector getStorageDomains() throws IOException
        {
                Vector values = readFileValues(HAGENT_PROP_FILE);
                Vector storageDomains = new Vector();

                for (int x = 0; x < values.size(); x++)
                {
                        String line = (String) values.elementAt(x);
                        if (line.endsWith(ID_DOMAIN))
                        {
                                int end = line.indexOf(ID_DOMAIN);
                                String domainName = line.substring(0, end);
                                storageDomains.addElement(domainName);
                        }
                }
                return storageDomains;
        }
        /**
         * Scans each line starting with MANAGEMENT_SERVER_UID and keeps the text after its first
         * '=' with leading blanks skipped; for "MANAGEMENT_SERVER_UID = abc" the inner loop passes
         * one blank and returns "abc". Only the inner loop breaks, so a later matching line with a
         * value overrides an earlier one, while a line with nothing but blanks after '=', or with
         * no '=', contributes nothing.
         */
        private String getMSUID() throws IOException
       {
       String retMSUID=null;
             String line = null;

       Vector values = readFileValues(HAGENT_PROP_FILE);
                for (int x = 0; x < values.size(); x++)
                {
                        line = (String) values.elementAt(x);
                        if (line.startsWith(MSUID))
                        {
                            int begin = line.indexOf(EQUAL);
                            if (begin != -1) {
                                // skip the blanks after '='
                                for(int y=begin+1; y<line.length(); y++) {
                                    if(line.substring(y,y+1).compareTo(" ")!=0) {
                                        retMSUID=line.substring(y,line.length());
                                        break;
                                    }
                                }
                            }

                        }
        }
           return retMSUID;
       }

        /**
         * Uses only the first line starting with "DIAL_STATUS_DELAY " and converts its minutes to
         * milliseconds, so "DIAL_STATUS_DELAY 5" gives 5 * 60000 = 300000. A non-numeric value and
         * a missing line both give 0, and a missing dial.cfg throws FileNotFoundException.
         */
        private Long getDialDiscoveryPeriod() throws IOException
        {
                Vector values = readFileValues(DIAL_CONFIG_FILE);
                for (int x = 0; x < values.size(); x++)
                {
                        String line = (String) values.elementAt(x);
                        if (line.startsWith(ID_DIAL_STAT_PERIOD))
                        {
                                String periodString =
                                        line.substring(ID_DIAL_STAT_PERIOD.length()).trim();
                                try
                                {
                                        long period = Long.parseLong(periodString) *
                                                MILLISECONDS_PER_MINUTE;
                                        return new Long(period);
                                }
                                catch (NumberFormatException exception)
                                {
                                        return(new Long(0L));
                                }
                        }
                }
                return(new Long(0L));
        }


        /**
         * Creates the default instance on first use; it locks the same class object as define, so
         * the two never interleave.
         */
        public static HostAgentConfig getInstance()
        {
                synchronized (HostAgentConfig.class)
                {
                        if (hostAgentConfig == null)
                        {
                                hostAgentConfig = new HostAgentConfig();
                        }
                        return hostAgentConfig;
                }
        }


        /**
         * Returns every line without its terminator, empty lines included; the bytes are decoded
         * with the platform default charset because the reader is given none.
         */
        private Vector readFileValues(File file) throws IOException
        {
                Vector values = new Vector();
                FileInputStream fileStream = new FileInputStream(file);
                InputStreamReader streamReader = new InputStreamReader(fileStream);
                BufferedReader reader = new BufferedReader(streamReader);
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                        values.addElement(line);
                }
                reader.close();
                return values;
        }
        /**
         * Handles DOMAIN_NAMES, DISCOVERY_PERIOD and AUTHORIZED_CLIENTS; MSUIDKEY throws
         * UnsupportedOperationException here like any other key. Values of the wrong type or
         * content also throw UnsupportedOperationException, while I/O errors become
         * FailedUpdateException.
         */
        public void set(String descriptor, Object value) throws FailedUpdateException,
        UnsupportedOperationException
        {
                try
                {
                        if (descriptor.equals(DOMAIN_NAMES))
                        {
                                updateStorageDomains(value);
                        }
                        else if (descriptor.equals(DISCOVERY_PERIOD))
                        {
                                updateDialDiscoveryPeriod(value);
                        }
                        else if (descriptor.equals(AUTHORIZED_CLIENTS))
                        {
                                updateAuthorizedClients(value);
                        }
                        else
                        {
                                throw new UnsupportedOperationException();
                        }
                }
                catch (IOException exception)
                {
                        throw new FailedUpdateException(this);
                }
        }

        /**
         * Handles only MSUIDKEY; force decides whether an already stored UID is replaced.
         */
        public void set(String descriptor, Object value, boolean force) throws FailedUpdateException,
        UnsupportedOperationException
        {
                try
                {
                        if (descriptor.equals(MSUIDKEY))
                                updateMSUID(value,force);
                        else
                        {
                                throw new UnsupportedOperationException();
                        }
                }
                catch (IOException exception)
                {
                        throw new FailedUpdateException(this);
                }
        }
        /**
         * Each String is written on its own line in vector order, duplicates included; an empty
         * vector leaves access.dat empty.
         */
        private void updateAuthorizedClients(Object value) throws IOException,
        UnsupportedOperationException
        {
                if (!(value instanceof Vector))
                {
                        throw new UnsupportedOperationException("Expect type Vector");
                }
                Vector authorizedClients = (Vector) value;
                // The elements are type-checked as they are written to the text, so the file is
                // only rewritten once all of them have passed.
                StringWriter text = new StringWriter();
                BufferedWriter writer = new BufferedWriter(text);
                for (int x = 0; x < authorizedClients.size(); x++)
                {
                        Object checkObject = authorizedClients.elementAt(x);
                        if (!(checkObject instanceof String))
                        {
                                throw new UnsupportedOperationException("Invalid members");
                        }
                        writer.write((String) checkObject);
                        writer.newLine();
                }
                writer.close();
                writeFile(AUTHORIZED_CLIENTS_FILE, text.toString());
        }


        /**
         * Keeps each PerProp.txt line that is not a domain line in its original order, then
         * appends the new names trimmed and suffixed, so "  disk1 " is written as "disk1= DOMAIN".
         * An empty vector removes all domain lines.
         */
        private void updateStorageDomains(Object value) throws IOException,
        UnsupportedOperationException
        {
                if (!(value instanceof Vector))
                {
                        throw new UnsupportedOperationException("Expect type Vector");
                }
                Vector storageDomains = (Vector) value;
                // The new lines are collected in a text and the file is rewritten only after every
                // name has passed its checks, so a rejected value leaves the file as it was.
                Vector prevValues = readFileValues(HAGENT_PROP_FILE);
                StringWriter text = new StringWriter();
                BufferedWriter writer = new BufferedWriter(text);
                for (int x = 0; x < prevValues.size(); x++)
                {
                        String line = (String) prevValues.elementAt(x);

                        if (!line.endsWith(ID_DOMAIN))
                        {
                                writer.write(line);
                                writer.newLine();
                        }
                }

                for (int x = 0; x < storageDomains.size(); x++)
                {
                        Object checkObject = storageDomains.elementAt(x);
                        if (!(checkObject instanceof String))
                        {
                                throw new UnsupportedOperationException("Invalid members");
                        }
                        String domainName = ((String) checkObject).trim();
                        // A name such as "a= DOMAINb" would put "= DOMAIN" inside the line, and
                        // getStorageDomains, which cuts at the first occurrence, would read back
                        // only "a".
                        if (domainName.indexOf('=') != -1)
                        {
                                throw new UnsupportedOperationException("Must not have '='");
                        }
                        writer.write(new StringBuffer().append(domainName).append(ID_DOMAIN).toString());
                        writer.newLine();
                }
                writer.close();
                writeFile(HAGENT_PROP_FILE, text.toString());
        }


        /**
         * Existing MSUID lines are left out of the copy. Only the block after the loop may write a
         * new one. When one exists and force is false, the file is left as it was.
         */
        private void updateMSUID(Object value, boolean force) throws IOException,
             UnsupportedOperationException
        {
            if (!(value instanceof String))
              {
                throw new UnsupportedOperationException("Expect type String");
              }
            String newMSUID = (String) value;
            // The value is trimmed first, so " abc " is stored as "MANAGEMENT_SERVER_UID=abc".
            newMSUID=newMSUID.trim();
            String oldMSUID=null;

            Vector prevValues = readFileValues(HAGENT_PROP_FILE);
            StringWriter text = new StringWriter();
            BufferedWriter writer = new BufferedWriter(text);
        for (int x = 0; x < prevValues.size(); x++)
              {
           String line = (String) prevValues.elementAt(x);

                // Every line with the prefix is left out of the copy, so several stored UIDs
                // collapse into the one line written below; oldMSUID ends up holding the last of
                // them.
                if (line.startsWith(MSUID))
                    oldMSUID=line;
                else
                    {
                writer.write(line);
                writer.newLine();
                    }
              }

            // This return comes before the '=' check, so when a UID exists and force is false, a
            // value containing '=' passes without error and nothing is written.
            if((oldMSUID!=null)&&(!force)) {
                writer.close();
                return;}

                        if (newMSUID.indexOf('=') != -1)
                         {
                                throw new UnsupportedOperationException("Must not have '='");
                         }
                        writer.write(new StringBuffer().append(MSUID).append(EQUAL).append(newMSUID).toString());
                        writer.newLine();

                writer.close();
                writeFile(HAGENT_PROP_FILE, text.toString());
        }

        /**
         * Replaces the file's contents with the text. Opening the stream truncates the file, so
         * the updates call this only once the whole text has been built.
         */
        private void writeFile(File file, String text) throws IOException
        {
                OutputStreamWriter streamWriter = new OutputStreamWriter(new FileOutputStream(file));
                streamWriter.write(text);
                streamWriter.close();
        }

        /**
         * Unlike the other updaters, this one writes straight into the file instead of building
         * the text first.
         */
        private void updateDialDiscoveryPeriod(Object value) throws IOException,
        UnsupportedOperationException
        {
                if (!(value instanceof Long))
                {
                        throw new UnsupportedOperationException("Expect type Long");
                }
                // Integer division turns milliseconds back into whole minutes: 300000 becomes 5,
                // 90000 becomes 1, and anything under 60000 becomes 0.
                long discoveryPeriod = (Long) value / MILLISECONDS_PER_MINUTE;
                Vector prevValues = readFileValues(DIAL_CONFIG_FILE);
                // The old lines must already be read at this point, because opening this stream
                // empties dial.cfg.
                FileOutputStream fileStream = new FileOutputStream(DIAL_CONFIG_FILE);
                OutputStreamWriter streamWriter = new OutputStreamWriter(fileStream);
                BufferedWriter writer = new BufferedWriter(streamWriter);
                for (int x = 0; x < prevValues.size(); x++)
                {
                        String line = (String) prevValues.elementAt(x);
                        if (!line.startsWith(ID_DIAL_STAT_PERIOD))
                        {
                                writer.write(line);
                                writer.newLine();
                        }
                }
                // The new entry goes after all other lines; a value of 300000 is written as
                // "DIAL_STATUS_DELAY 5".
                writer.write(ID_DIAL_STAT_PERIOD);
                writer.write(Long.toString(discoveryPeriod));
                writer.newLine();
                writer.close();
        }

        /**
         * Thrown by get when a settings file cannot be read.
         */
        public static class FailedAccessException extends Exception
        {
                /** The HostAgentConfig object from which this exception was thrown. */
                private final HostAgentConfig hostAgentConfig;


                /**
                 * Constructs a <CODE>FailedAccessException</CODE> object with no
                 * detail message.
                 * @param hostAgentConfig The <CODE>HostAgentConfig</CODE> reference that throws
                 * this exception.
                 */
                public FailedAccessException(HostAgentConfig hostAgentConfig)
                {
                        super();
                        this.hostAgentConfig = hostAgentConfig;

                }


                /**
                 * Constructs a <CODE>FailedAccessException</CODE> object with the specified
                 * detail message.
                 * @param hostAgentConfig The <CODE>HostAgentConfig</CODE> reference that throws
                 * this exception.
                 * @param message The error message.
                 */
                public FailedAccessException(HostAgentConfig hostAgentConfig, String message)
                {
                        super(message);
                        this.hostAgentConfig = hostAgentConfig;
                }
        }


        /**
         * Thrown by the set methods when reading or writing a settings file fails.
         */
        public static class FailedUpdateException extends Exception
        {
                /** The HostAgentConfig object from which this exception was thrown. */
                private final HostAgentConfig hostAgentConfig;


                /**
                 * Constructs a <CODE>FailedUpdateException</CODE> object with no
                 * detail message.
                 * @param hostAgentConfig The <CODE>HostAgentConfig</CODE> reference that throws
                 * this exception.
                 */
                public FailedUpdateException(HostAgentConfig hostAgentConfig)
                {
                        super();
                        this.hostAgentConfig = hostAgentConfig;
                }


                /**
                 * Constructs a <CODE>FailedUpdateException</CODE> object with the specified
                 * detail message.
                 * @param hostAgentConfig The <CODE>HostAgentConfig</CODE> reference that throws
                 * this exception.
                 * @param message The error message.
                 */
                public FailedUpdateException(HostAgentConfig hostAgentConfig, String message)
                {
                        super(message);
                        this.hostAgentConfig = hostAgentConfig;
                }
        }
}
