/*
 * Logging contract with one method per level; ConsoleLog implements it.
 */
package org.pelterex;

public interface Log {
    public void info(String log);
    public void debug(String log);
    public void error(String log);
    public void fatal(String log);
}
