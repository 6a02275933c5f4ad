/*
 * Writes level-tagged, timestamped lines to the console through one shared instance. The threshold
 * is read from ConfigFactory when the instance is created, and the synchronized writer keeps lines
 * printed by concurrent threads from interleaving.
 */
package org.pelterex;

import java.io.PrintStream;

import org.pelterex.util.DateUtil;

public class ConsoleLog implements Log {

    static Log instance = null;
    int logLevel = ConfigFactory.getInstance().getLogLevel();
    
    static final int DEBUG = 0;
    static final int INFO = 1;
    static final int WARNING = 2;
    static final int ERROR = 3;
    static final int FATAL = 4;

    private ConsoleLog() {
    }

    public static Log getInstance() {
        if (instance == null) instance = new ConsoleLog();
        return instance;
    }
    
    private synchronized void log(int type, String log) {
        // Levels below the threshold are dropped; with the default INFO (1), debug (0) calls print
        // nothing.
        if (type < logLevel) return;
        // Warning and error lines go to standard error; debug, info and fatal lines go to standard
        // output.
        PrintStream out = (type == WARNING | type == ERROR) ? System.err : System.out;
        switch (type) {
            case DEBUG: out.print("[D]["); break;
            case INFO: out.print("[I]["); break;
            case WARNING: out.print("[W]["); break;
            case ERROR: out.print("[E]["); break;
            case FATAL: out.print("[F]["); break;
        }
        out.print(DateUtil.getDateFormat());
        out.print("] ");
        out.println(log);
    }

    public void debug(String log) {
        log(DEBUG, log);
    }

    public void error(String log) {
        log(ERROR, log);
    }

    public void fatal(String log) {
        log(FATAL, log);
    }

    public void info(String log) {
        log(INFO, log);
    }
}
