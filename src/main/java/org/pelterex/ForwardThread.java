/*
 * Serves one PClient control connection on the server side. doServer reads the requested public
 * port as a line, binds a listening channel on it and answers "OK", then accepts outside
 * connections in a select loop. For each accepted connection it picks a random id not yet in
 * PServer.socketChannel, stores the channel under that id and sends the id to PClient, which later
 * claims it with a "C" connection handled by PServer. A helper thread closes the selector when the
 * control connection ends, which stops the loop, and blank keep-alive lines are sent whenever a
 * select times out.
 */
package org.pelterex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.util.Iterator;

public class ForwardThread extends Thread {

    static Log log = ConsoleLog.getInstance();
    static ConfigFactory conf = ConfigFactory.getInstance();
    
    SocketChannel fSocketChannel = null;
    
    static final String kThreadNotFound = "Specified thread not found!\n";
    
    /**
     * Shared by all instances; it is only written and read while holding the PServer.socketChannel
     * lock.
     */
    static long id = 0;

    private static final SecureRandom idRandom = new SecureRandom();

    public ForwardThread(SocketChannel socketChannel) {
        fSocketChannel = socketChannel;
    }

    
    void doServer() throws IOException {
        // Stream access works because accepted channels start in blocking mode; PServer has
        // already consumed the "N" flag, so the first line read here is the port.
        BufferedReader br = new BufferedReader(new InputStreamReader(fSocketChannel.socket().getInputStream()));
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fSocketChannel.socket().getOutputStream()));
        ServerSocketChannel sSockChannel = null;
        Selector selector = null;

        log.debug("waiting readLine...");
        
        String port = br.readLine();    // 포트번호
        log.debug("read port: " + port);

        try {
            try {
                sSockChannel = ServerSocketChannel.open();
                sSockChannel.socket().bind(new InetSocketAddress(Integer.parseInt(port)));
                sSockChannel.configureBlocking(false);

                selector = Selector.open();
                sSockChannel.register(selector, SelectionKey.OP_ACCEPT);
            } catch (BindException e) {
                log.error(e.getMessage());
                return;
            } catch (IOException e) {
                // Other setup errors send their message as the reply; closing bw in the finally
                // block flushes it to PClient.
                bw.write(e.getMessage());
                bw.write("\n");
                log.error(e.getMessage());
                return;
            }
            bw.write("OK\n");
            bw.flush();
            log.debug("OK");

            final Selector watched = selector;
            // Reading the control stream until end or error and then closing the selector makes
            // the select below throw ClosedSelectorException, which is how PClient's disconnect
            // ends this loop.
            new Thread() {                                      // closes the selector once PClient closes
                public void run() {
                    try {
                        while (fSocketChannel.socket().getInputStream().read() != -1);
                    } catch (IOException e) {
                    }
                    try {
                        watched.close();
                    } catch (IOException e) {
                    }
                }
            }.start();

            SocketChannel fromSocketChannel = null;

            boolean keepAlive = conf.getKeepAlive();
            // Seconds from the config become milliseconds for select; with keep-alive disabled, a
            // timeout just loops.
            long timeout = conf.getTimeout() * 1000;
            
            try {
                while (true) {
                    
                    int count = selector.select(timeout);
                    if (count == 0) {
                        log.debug("timeout...");
                        if (keepAlive) {
                            // ListenerThread treats this blank line as an alive packet.
                            bw.write("\n");
                            bw.flush();
                        }
                        continue;
                    }
                    
                    Iterator iter = selector.selectedKeys().iterator();
                    while (iter.hasNext()) {
                        SelectionKey key = (SelectionKey) iter.next();
                        if (key.isAcceptable()) {                       // 새로운 접속
                            fromSocketChannel = ((ServerSocketChannel)key.channel()).accept();
                            log.debug("accepted " + fromSocketChannel.toString());
                            synchronized (PServer.socketChannel) {
                                // Drawing and checking the id inside the lock keeps two threads
                                // from handing out the same id; the channel is stored before the
                                // flush, so PClient receives an id that is already in the map.
                                do {
                                    id = idRandom.nextLong();
                                } while (PServer.socketChannel.containsKey(new Long(id)));
                                bw.write(id + "\n");
                                PServer.socketChannel.put(new Long(id), fromSocketChannel);
                            }
                            bw.flush();
                            log.debug("complete " + fSocketChannel.socket().toString());
                        }
                        iter.remove();
                    }
                }
            } catch (ClosedChannelException e) {
                e.printStackTrace();
                return;
            } catch (ClosedSelectorException e) {
                log.info("PClient has closed");
                return;
            } catch (IOException e) {
                log.error(e.getMessage());
                return;
            }
        } finally {
            br.close();
            bw.close();
            if (selector != null) selector.close();
            if (sSockChannel != null) sSockChannel.close();
        }
    }


    /**
     * The finally block closes the control channel again in case doServer threw before reaching
     * its own finally block.
     */
    public void run() {
        try {
            doServer();
        } catch (IOException e) {
            log.error(e.getMessage());
        } finally {
            try {
                if (fSocketChannel != null) fSocketChannel.close();
            } catch (IOException e) {
            }
        }
        
        
    }
}
