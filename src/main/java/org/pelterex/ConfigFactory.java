/*
 * Loads the forwarder's settings once from Config and exposes them through a lazily created shared
 * instance used by PServer, PClient, ConsoleLog and the worker threads. The constructor maps the
 * log level name, applies defaults for the keep-alive timeout and the server port, then turns each
 * name in the comma-separated service.list into a ForwardAttr. The service getters take an index
 * from zero up to getPortCount, matching the order of names in service.list.
 */
package org.pelterex;

import java.util.Vector;

import org.pelterex.util.Config;
import org.pelterex.util.StringUtil;

public class ConfigFactory {
    static String version = "0.7a";
    static String author = "Programmed by Jane Doe(jdoe@mail.example)";

    public static String getVersion() {
        return version;
    }

    public static String getAuthor() {
        return author;
    }

    static ConfigFactory instance = null;
    
    /**
     * ForwardAttr entries in service.list order, holding only the names that passed the checks in
     * addAttributes.
     */
    Vector fAttrList = new Vector();
    
    String fServerHost;
    int fServerPort;
    int fLogLevel;
    boolean fKeepAlive;
    int fTimeout;

    private ConfigFactory() {
        String sLogLevel = Config.getString("log.level");
        // Unset or unrecognized names fall back to INFO, so debug output appears only when DEBUG
        // is configured.
        if ("DEBUG".equals(sLogLevel)) fLogLevel = ConsoleLog.DEBUG;
        else if ("INFO".equals(sLogLevel)) fLogLevel = ConsoleLog.INFO;
        else if ("WARNING".equals(sLogLevel)) fLogLevel = ConsoleLog.WARNING;
        else if ("ERROR".equals(sLogLevel)) fLogLevel = ConsoleLog.ERROR;
        else if ("FATAL".equals(sLogLevel)) fLogLevel = ConsoleLog.FATAL;
        else fLogLevel = ConsoleLog.INFO;
        
        fKeepAlive = "true".equals(Config.getString("keepalive.enabled"));
        fTimeout = Config.getInt("keepalive.timeout");
        // The timeout is in seconds; ForwardThread multiplies it by 1000, so the default of 3600
        // waits an hour between keep-alive checks.
        if (fTimeout <= 0) fTimeout = 3600;
        
        fServerHost = Config.getString("server.host");
        fServerPort = Config.getInt("server.port");
        // A zero port is treated as unset and replaced by 8080.
        if (fServerPort == 0) fServerPort = 8080;
        
        String keys = Config.getString("service.list");
        // Without service.list the instance still holds the server settings, but getPortCount
        // returns 0, so PClient opens no forwards.
        if (keys == null) {
            System.err.println("no service.list found");
            return;
        }
        addAttributes(keys);
    }
    
    public static ConfigFactory getInstance() {
        if (instance == null) {
            instance = new ConfigFactory();
        }
        return instance;
    }
    
    public String getServerHost() {
        return fServerHost;
    }

    public int getServerPort() {
        return fServerPort;
    }
    
    public String getServiceHost(int index) {
        // An index past the end of the list gives "localhost" here and 0 from the port getters
        // instead of throwing.
        if (fAttrList == null || fAttrList.size() <= index) return "localhost";
        return ((ForwardAttr)fAttrList.get(index)).getServerHost();
    }
    
    public int getServicePort(int index) {
        if (fAttrList == null || fAttrList.size() <= index) return 0;
        return ((ForwardAttr)fAttrList.get(index)).getServerPort();
    }
    
    public int getForwardingPort(int index) {
        if (fAttrList == null || fAttrList.size() <= index) return 0;
        return ((ForwardAttr)fAttrList.get(index)).getForwardingPort();
    }
    
    public int getPortCount() {
        return fAttrList.size();
    }

    public int getLogLevel() {
        return fLogLevel;
    }    
    
    public boolean getKeepAlive() {
        return fKeepAlive;
    }
    
    public int getTimeout() {
        return fTimeout;
    }
    
    /**
     * Each non-blank name prefixes its own keys; for example "web" with web.server.port=80 and no
     * web.forwarding.port yields an entry that forwards port 80 to port 80 on web.server.host.
     * Names whose service port reads as 0 are skipped.
     */
    void addAttributes(String keys) {
        String list[] = StringUtil.split(keys, ",");
        if (list == null) return;
        for (int i = 0; i < list.length; i++) {
            if ("".equals(list[i].trim())) continue;
            String serverHost = Config.getString(list[i] + ".server.host");
            int serverPort = Config.getInt(list[i] + ".server.port");
            if (serverPort == 0) continue;
            int forwardingPort = Config.getInt(list[i] + ".forwarding.port");
            if (forwardingPort == 0) forwardingPort = serverPort;
            fAttrList.add(new ForwardAttr(serverHost, serverPort, forwardingPort));
        }
    }
}
