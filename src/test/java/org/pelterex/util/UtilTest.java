/*
 * Unit tests for the date, string, stream and configuration helpers. Each test calls static
 * methods and compares the results with literal expectations.
 */
package org.pelterex.util;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class UtilTest {

    @Test
    public void dateUtil() {
        // Covers century edges: 1900 and 2100 are not leap years but 2000 is, so each date must
        // survive the round trip through its digit form.
        String[] dates = { "19000228", "19000301", "20000229", "20000301", "21001231", "21010101" };
        for (String date : dates) {
            assertEquals(date, DateUtil.digitToDate(DateUtil.dateToDigit(date)));
        }
        // Across 28 Feb to 1 Mar the difference is 2 days in 2000 (leap year) but 1 day in 1900.
        assertEquals(2, DateUtil.dateDiff("20000228", "20000301"));
        assertEquals(1, DateUtil.dateDiff("19000228", "19000301"));
        assertEquals("19000228", DateUtil.addDate("19000301", -1));
        assertEquals("19991231", DateUtil.addDate("20000101", -1));
        // Adding months clamps to the last day of the target month: 31 Jan plus one month gives 29
        // Feb 2000 but 28 Feb 2100, and minus 14 months from 31 Jan 2000 gives 30 Nov 1998.
        assertEquals("20000229", DateUtil.addMonths("20000131", 1));
        assertEquals("21000228", DateUtil.addMonths("21000131", 1));
        assertEquals("20000430", DateUtil.addMonths("20000531", -1));
        assertEquals("19991215", DateUtil.addMonths("20000115", -1));
        assertEquals("19981130", DateUtil.addMonths("20000131", -14));
        assertEquals("2000-12-31", DateUtil.getSeparatedDate("20001231", "-"));
        // An input shorter than a full date or time is returned unchanged.
        assertEquals("2000123", DateUtil.getSeparatedDate("2000123", "-"));
        assertEquals("23:59:59", DateUtil.getSeparatedTime("235959", ":"));
        assertEquals("2359", DateUtil.getSeparatedTime("2359", ":"));
    }

    @Test
    public void stringUtil() {
        // The separators include the regex metacharacters ".", "$" and "{", which must be treated
        // as literal text.
        assertArrayEquals(new String[] { "a", "b.c", "d" }, StringUtil.split("a|b.c|d", "|"));
        assertArrayEquals(new String[] { "a", "b" }, StringUtil.split("a.b", "."));
        assertArrayEquals(new String[] { "a", "b" }, StringUtil.split("a$b", "$"));
        assertArrayEquals(new String[] { "a", "b" }, StringUtil.split("a{b", "{"));
        // Empty fields count as tokens: in "a,b,,c" index 2 is "" and index 3 is "c", and index 4
        // is past the end, so null.
        assertEquals("", StringUtil.getToken("a,b,,c", 2));
        assertEquals("c", StringUtil.getToken("a,b,,c", 3));
        assertNull(StringUtil.getToken("a,b,,c", 4));
        assertEquals("b", StringUtil.getToken("a::b::c", 1, "::"));
        assertEquals("", StringUtil.nvl(null));
        assertEquals("x", StringUtil.nvl(null, "x"));
        assertEquals("y", StringUtil.nvl("y", "x"));
        // The integer overload returns the default when the string is null.
        assertEquals(7, StringUtil.nvl(null, 7));
        assertEquals(5, StringUtil.nvl("-5", 7));
        // Only the digits are kept, in their original order.
        assertEquals("123", StringUtil.getDigitOnly("a1-2b3"));
        // Joins the elements from index 1 onward with no separator.
        assertEquals("bc", StringUtil.arrayToString(new String[] { "a", "b", "c" }, 1));
    }

    @Test
    public void streamUtilReadLine() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
                Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket peer = server.accept()) {
            client.setSoTimeout(5000);
            // Closing the peer after writing makes the last read end at end of stream. The test
            // expects \n and \0 to end a line, \r to stay in the line, and end of stream to end
            // the final line "ef".
            peer.getOutputStream().write("ab\r\ncd\0ef".getBytes());
            peer.close();
            assertEquals("ab\r", StreamUtil.readLine(client));
            assertEquals("cd", StreamUtil.readLine(client));
            assertEquals("ef", StreamUtil.readLine(client));
        }
    }

    @Test
    public void config() {
        // A file name plus a key reads that file. The one-argument forms give null or 0 for an
        // unknown key, and an unknown file gives null.
        assertEquals("localhost", Config.getString("PortForwarder.properties", "server.host"));
        assertEquals(18700, Config.getInt("PortForwarder.properties", "server.port"));
        assertNull(Config.getString("no.such.key"));
        assertEquals(0, Config.getInt("no.such.key"));
        assertNull(Config.getString("missing.properties", "server.host"));
        assertEquals(System.getProperty("java.version"), Config.getSystemProperty("java.version"));
    }
}
