/*
 * Client entry point. For each configured service it opens a control connection to the server,
 * requests a public forwarding port by sending "N" and the port number, and waits for an "OK"
 * line. On success a ListenerThread takes over that connection; on any other reply the connection
 * is closed and the next service is tried. main returns after the loop, while the non-daemon
 * listener threads keep the process running.
 */
package org.pelterex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

import org.pelterex.util.StreamUtil;

public class PClient {

    static Log log = ConsoleLog.getInstance();
    
    public static void main(String[] args) {
        SocketChannel toSockChannel = null;
        ConfigFactory conf = ConfigFactory.getInstance();
        
        System.out.print("PortForwarder Client ver ");
        System.out.println(ConfigFactory.getVersion());
        System.out.println(ConfigFactory.getAuthor());
        System.out.println();

        for (int i = 0; i < conf.getPortCount(); i++) {
        
            try {
                SocketAddress toAddr = new InetSocketAddress(conf.getServerHost(), conf.getServerPort());
    
                log.info("service.server.host: " + conf.getServiceHost(i));
                log.info("service.server.port: " + conf.getServicePort(i));
                log.info("server.host: " + conf.getServerHost());
                log.info("server.port: " + conf.getServerPort());
                log.info("forwarding.port: " + conf.getForwardingPort(i));
    
                toSockChannel = SocketChannel.open();
                toSockChannel.connect(toAddr);

                
                toSockChannel.socket().getOutputStream().write((
                        "N\n" + 
                        conf.getForwardingPort(i) + 
                        "\n").getBytes());

                String ret;
                
                ret = StreamUtil.readLine(toSockChannel.socket());
                // Any reply other than OK, including an error message or end of stream, is logged
                // as the port being in use.
                if (!"OK".equals(ret)) {
                	log.fatal("Port already in use");
                	toSockChannel.close();
                	continue;
                }
                
                ListenerThread thread;

                thread = new ListenerThread(toSockChannel, conf.getServiceHost(i), conf.getServicePort(i));
                thread.start();
                
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
