/*
 * Reads one line from a socket, one byte at a time, dropping the trailing newline.
 */
package org.pelterex.util;

import java.io.IOException;
import java.net.Socket;

public class StreamUtil {
    public static String readLine(Socket sock) throws IOException {
        StringBuffer sb = new StringBuffer();

        int rd;
        // The loop stops at end of stream (-1) or a zero byte; a '\r' stays in the result.
        while ((rd = sock.getInputStream().read()) > 0) {
            if (rd == '\n') {
                break;
            }
            sb.append((char) rd);
        }
        return sb.toString();
    }
}
