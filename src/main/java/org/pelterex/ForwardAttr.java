/*
 * Holds one service.list entry built by ConfigFactory.addAttributes: the host and port of the
 * service the client reaches, and the port the server opens for it.
 */
package org.pelterex;

final class ForwardAttr {
    String serverHost;
    int serverPort;
    int forwardingPort;
    
    ForwardAttr(String serverHost, int serverPort, int forwardingPort) {
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.forwardingPort = forwardingPort;
    }
    
    public String getServerHost() {
        return serverHost;
    }
    
    public int getServerPort() {
        return serverPort;
    }
    
    public int getForwardingPort() {
        return forwardingPort;
    }
}
