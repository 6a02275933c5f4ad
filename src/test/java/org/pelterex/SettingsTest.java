/*
 * Checks the values that ConfigFactory reads and the level filtering and output format of the
 * console log. The expected numbers match the configuration on the test classpath.
 */
package org.pelterex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void skipsServiceWithoutPortAndForwardsOnServicePortByDefault() {
        ConfigFactory conf = ConfigFactory.getInstance();
        // Three ports are configured, and index 3 lies past them; there the test expects the
        // defaults "localhost" and 0 rather than an exception.
        assertEquals(3, conf.getPortCount());
        assertEquals(18702, conf.getForwardingPort(0));
        assertEquals(18703, conf.getServicePort(1));
        // Entry 1 has no separate forwarding port, so it forwards on its service port, 18703.
        assertEquals(18703, conf.getForwardingPort(1));
        assertEquals("localhost", conf.getServiceHost(3));
        assertEquals(0, conf.getServicePort(3));
        assertEquals(0, conf.getForwardingPort(3));
    }

    @Test
    public void logPrintsAtOrAboveLevelWithMark() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        // Redirects both console streams so the log output can be inspected; the finally block
        // restores them even if a log call throws.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            Log log = ConsoleLog.getInstance();
            log.debug("quiet debug");
            log.info("shown info");
            log.error("shown error");
            log.fatal("shown fatal");
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        // Debug is below the configured level and must not appear. Info and fatal go to standard
        // output and error goes to standard error, each prefixed by a bracketed level letter and a
        // second, non-empty bracketed field.
        assertFalse(out.toString().contains("quiet debug"));
        assertTrue(out.toString().matches("(?s).*\\[I\\]\\[[^]]+\\] shown info.*"));
        assertTrue(err.toString().matches("(?s).*\\[E\\]\\[[^]]+\\] shown error.*"));
        assertTrue(out.toString().matches("(?s).*\\[F\\]\\[[^]]+\\] shown fatal.*"));
    }
}
