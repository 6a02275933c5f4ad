/*
 * Reads settings as strings or ints from a properties file, or from JVM system properties. The
 * file is reopened and reloaded on every lookup, so edits take effect on the next call. The
 * one-argument overloads read PROPERTIES_FILE, a relative name resolved against the working
 * directory.
 */
package org.pelterex.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Config {
    final static String PROPERTIES_FILE = "PortForwarder.properties";

    private Config() {
    }

    public static String getString(String key) {
        return Config.getString(PROPERTIES_FILE, key);
    }

    public static String getSystemProperty(String key) {
        // System properties are passed in as defaults, so getProperty falls back to them.
        Properties p = new Properties(System.getProperties());
        return p.getProperty(key);
    }

    public static String getString(String propertiesFile, String key) {
        Properties properties = new Properties();
        // If the file cannot be opened or read, the IOException is ignored, so every key reads as
        // null.
        try (FileInputStream in = new FileInputStream(propertiesFile)) {
            properties.load(in);
        } catch (IOException e) {
        }
        return properties.getProperty(key);
    }

    public static int getInt(String key) {
        return Config.getInt(PROPERTIES_FILE, key);
    }

    public static int getInt(String propertiesFile, String key) {
        String property = getString(propertiesFile, key);
        // A missing key or file gives 0; a non-numeric value throws NumberFormatException.
        if (property == null){
            return 0;
        }
        return Integer.parseInt(property);
    }
}
