/*
 * Stand-in for the jcore framework's ProfileDictionary, which no registry serves: the members that
 * JCoreServer calls, over a plain text file of key=value lines.
 */
package com.hp.jcore.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds one entry a line, split at the first '='. Keys and values are kept exactly as written and
 * the entries are stored back in the order read, so other programs' lines in the same file come
 * back unchanged. A line without '=' is kept as a key with a null value.
 */
public class ProfileDictionary
{
        protected Vector keys = new Vector();
        protected Vector values = new Vector();

        public ProfileDictionary()
        {}

        public ProfileDictionary(String file) throws FileNotFoundException
        {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try
                {
                        for (String line = reader.readLine(); line != null; line = reader.readLine())
                        {
                                int equal = line.indexOf('=');
                                keys.addElement((equal == -1) ? line : line.substring(0, equal));
                                values.addElement((equal == -1) ? null : line.substring(equal + 1));
                        }
                        reader.close();
                }
                catch (IOException e)
                {
                        // A half read profile must not be stored back over the file.
                        throw new RuntimeException(new StringBuffer().append("Cannot read ").append(file).toString(), e);
                }
        }

        /** Returns null when the key is absent. */
        public String getStringValue(String key)
        {
                int index = keys.indexOf(key);
                return (index == -1) ? null : (String) values.elementAt(index);
        }

        public void setStringValue(String key, String value)
        {
                int index = keys.indexOf(key);
                if (index == -1)
                {
                        keys.addElement(key);
                        values.addElement(value);
                }
                else
                {
                        values.setElementAt(value, index);
                }
        }

        public void setBooleanValue(String key, boolean value)
        {
                setStringValue(key, String.valueOf(value));
        }

        public void store(String file) throws IOException
        {
                BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                for (int x = 0; x < keys.size(); x++)
                {
                        writer.write((String) keys.elementAt(x));
                        if (values.elementAt(x) != null)
                        {
                                writer.write("=");
                                writer.write((String) values.elementAt(x));
                        }
                        writer.newLine();
                }
                writer.close();
        }
}
