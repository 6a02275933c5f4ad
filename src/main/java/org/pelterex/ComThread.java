/*
 * Relays bytes in both directions between two socket channels until either side reaches end of
 * stream or an error occurs. Both channels are switched to non-blocking mode and registered on one
 * selector, tagged "F" and "T" by attachment, so one thread serves both directions. Each direction
 * has its own 1024-byte direct buffer: a read fills it, all of it is written to the opposite
 * channel, and then it is cleared. On exit the finally block closes the selector and both
 * channels, so losing one peer tears down the whole pair.
 */
package org.pelterex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

class ComThread extends Thread {
    static Log log = ConsoleLog.getInstance();

    SocketChannel fromSocketChannel;
    SocketChannel toSocketChannel;

    public ComThread(SocketChannel fromSocketChannel , SocketChannel toSocketChannel) {
        this.fromSocketChannel = fromSocketChannel;
        this.toSocketChannel = toSocketChannel;
    }

    
    public void run() {
        ByteBuffer aBuf = null;
        ByteBuffer bBuf = null;
        Selector selector = null;

        aBuf = ByteBuffer.allocateDirect(1024);
        bBuf = ByteBuffer.allocateDirect(1024);
        
        try {
            log.debug("begin...");
            selector = Selector.open();
            // Non-blocking mode must be set before register; registering a blocking channel throws
            // IllegalBlockingModeException.
            fromSocketChannel.configureBlocking(false);
            toSocketChannel.configureBlocking(false);
            
            fromSocketChannel.register(selector , SelectionKey.OP_READ , "F"); //from로 부터 데이터 받는다.
            toSocketChannel.register(selector , SelectionKey.OP_READ , "T");  //to로 부터 데이터 받는다.
            
            while (true) {
                int ret;
                log.debug("selecting...");
                ret = selector.select();
                // select can return zero when woken without any ready key, so the loop simply
                // selects again.
                if (ret == 0) {
                    log.debug("selector.select() == 0");
                    continue;
                }
                log.debug("ret: " + ret);
                Iterator iter = selector.selectedKeys().iterator();
                while (iter.hasNext()) {
                    SelectionKey key = (SelectionKey)iter.next();
                    if(key.isReadable()) {
                        log.debug("Readable: " + key.attachment());
                        if ("F".equals(key.attachment())) {
                            // A negative count means the peer closed; returning runs the finally
                            // block, which closes both channels.
                            if (((SocketChannel)key.channel()).read(aBuf) < 0) {
                                log.info("fromClient closed: " + key.channel());
                                return;
                            }
                            aBuf.flip();
                            // In non-blocking mode a write may take only part of the buffer, so it
                            // is repeated until every byte that was read has been forwarded.
                            while (aBuf.hasRemaining()) {
                                toSocketChannel.write(aBuf);
                            }
                            // clear resets position and limit so the next read refills the buffer
                            // from the start.
                            aBuf.clear();
                        }
                        else {
                            if (((SocketChannel)key.channel()).read(bBuf) < 0) {
                                log.info("toClient closed: " + key.channel());
                                return;
                            }
                            bBuf.flip();
                            while (bBuf.hasRemaining()) {
                                fromSocketChannel.write(bBuf);
                            }
                            bBuf.clear();
                        }
                    }
                    // The selector never removes keys from its selected set by itself; without
                    // this the same key would be handled again on the next pass.
                    iter.remove();
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        } finally {
            if (selector != null) {
                try { selector.close(); } catch (IOException e) { }
            }
            if (fromSocketChannel != null) {
                try { fromSocketChannel.close(); } catch (IOException e) { }
            }
            if (toSocketChannel != null) {
                try { toSocketChannel.close(); } catch (IOException e) { }
            }
        }
    }
}
