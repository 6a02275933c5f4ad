/*
 * Runs on the client for one forward. It reads ids sent by ForwardThread over the control
 * connection. For each id it opens a fresh connection to the server announcing "C" and the id,
 * connects to the local service, and starts a ComThread relaying between the two. Blank lines are
 * keep-alive packets and are skipped. The loop ends when the server closes the control connection
 * or a read fails, and the control channel is then closed.
 */
package org.pelterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

class ListenerThread extends Thread {
    SocketChannel fromSockChannel = null;
    String serviceHost;
    int servicePort;
    
    static Log log = ConsoleLog.getInstance();

    public ListenerThread(SocketChannel fromSockChannel, String serviceHost, int servicePort) {
        this.fromSockChannel = fromSockChannel;
        this.serviceHost = serviceHost;
        this.servicePort = servicePort;
    }
    
    
    public void run() {
        ConfigFactory conf = ConfigFactory.getInstance();

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(fromSockChannel.socket().getInputStream()));
            while (true) {
                log.debug("waiting readLine(id)...");
                String id = br.readLine();
                // A null line means the server closed the control connection.
                if (id == null) {
                    log.debug("id is null ");
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    return;
                }
                if (id.length() == 0) {
                    log.debug("received alive packet");
                    continue;
                }
                log.debug("id = " +  id);

                SocketChannel socketChannel;
                
                socketChannel = SocketChannel.open();
                // PServer matches this id against its table and pairs this connection with the
                // outside connection stored under it.
                socketChannel.connect(new InetSocketAddress(conf.getServerHost(), conf.getServerPort()));
                socketChannel.socket().getOutputStream().write((
                        "C\n" + 
                        id + 
                        "\n").getBytes());
                socketChannel.socket().getOutputStream().flush();
                
                SocketChannel serviceSockChannel = SocketChannel.open();
                try {
                    serviceSockChannel.connect(new InetSocketAddress(serviceHost, servicePort));
                } catch (IOException e) {
                    log.info(e.getMessage());
                    socketChannel.close();
                    continue;
                }

                ComThread thread = new ComThread(serviceSockChannel , socketChannel);
                thread.start();
                
            }
        } catch (IOException e) {
            log.info(e.getMessage());
            return;
        } finally {
            try { fromSockChannel.close(); } catch (IOException e) { }
        }
    }
}
