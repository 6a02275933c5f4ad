/*
 * Server entry point with one listening port that receives two kinds of connection, told apart by
 * a leading flag. "N" starts a ForwardThread that opens a public port for a PClient. "C" carries
 * an id from a ListenerThread; that connection is paired with the outside connection stored under
 * the id and relayed by a ComThread. The id table is the state shared between this loop and the
 * ForwardThreads.
 */
package org.pelterex;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.Iterator;

import org.pelterex.util.StreamUtil;

public class PServer {

    /**
     * Maps each pending id to an outside connection accepted by a ForwardThread; entries are added
     * there and removed here when claimed.
     */
    public static Hashtable socketChannel = new Hashtable();
    
    static Log log = ConsoleLog.getInstance();
    
    public static void main(String[] args) {
        
        ConfigFactory conf = ConfigFactory.getInstance();
        int port = conf.getServerPort();
        ServerSocketChannel sSockChannel = null;
        Selector selector = null;
        
        System.out.print("PortForwarder Server ver ");
        System.out.println(ConfigFactory.getVersion());
        System.out.println(ConfigFactory.getAuthor());
        System.out.println();

        try {
            sSockChannel = ServerSocketChannel.open();
            sSockChannel.configureBlocking(false);
            sSockChannel.socket().bind(new InetSocketAddress(port));
    
            selector = Selector.open();
            sSockChannel.register(selector, SelectionKey.OP_ACCEPT);
    
            log.info("Listening port: " + port);
        } catch (BindException e) {
            log.fatal("Address already in use");
            return;
        } catch (IOException e) {
            return;
        }
        
        // Sized for the flag letter and its newline, as sent by PClient ("N\n") and ListenerThread
        // ("C\n").
        byte flag[] = new byte[2];
        
        while (true) {
            try {
                log.debug("Waiting...");
                selector.select();
                Iterator iter = selector.selectedKeys().iterator();
                while (iter.hasNext()) {
                    SelectionKey key = (SelectionKey) iter.next();
                    if (key.isAcceptable()) {                           // new connection
                        SocketChannel socket = ((ServerSocketChannel) key.channel()).accept();
                        log.info("Connected from " + socket.socket().toString());
            
                        // Resetting the flag means a read that returns no bytes falls through to
                        // the close branch instead of reusing the previous flag.
                        flag[0] = 0;
                        // Stream reads are allowed here because accepted channels start in
                        // blocking mode, unlike the listening channel.
                        socket.socket().getInputStream().read(flag);
                        
                        log.debug("flag[" + (char)flag[0] + "]");
            
                        if (flag[0] == 'N') {                   // ListenerThread
                            ForwardThread thread = new ForwardThread(socket);
                            thread.start();
                        }
                        else if (flag[0] == 'C') {              // ForwardThread 
                            try {
                                Long id = new Long(StreamUtil.readLine(socket.socket()));
            
                                // Using remove rather than get makes each id usable once; an
                                // unknown or already claimed id closes the connection.
                                SocketChannel sc = (SocketChannel)socketChannel.remove(id);
                                
                                if (sc == null){
                                    log.error("id is null");
                                    socket.close();
                                    continue;
                                }
                                
                                log.debug("Connected from PClient, ID=" + id);
            
                                ComThread thread = new ComThread(socket , sc);
                                thread.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                socket.close();
                            }
                        }
                        else {
                            socket.close();
                        }
                    }
                    iter.remove();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
