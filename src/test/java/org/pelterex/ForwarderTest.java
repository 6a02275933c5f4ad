/*
 * Tests a port forwarder end to end over localhost. A one-time setup starts a line-echoing service
 * on SERVICE_PORT and the PServer entry point in daemon threads, then waits until SERVER_PORT
 * accepts connections. The tests drive PClient, or send raw registration messages to the server,
 * and check the replies, the forwarded data and what happens to connections once a side closes.
 * The serviceClosed semaphore is shared between the service threads and the first test, so the
 * test can observe when a service-side connection ends.
 */
package org.pelterex;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pelterex.util.StreamUtil;

public class ForwarderTest {
    static final int SERVER_PORT = 18700;
    static final int SERVICE_PORT = 18701;
    static final int FORWARDING_PORT = 18702;
    static final int DOWN_SERVICE_FORWARDING_PORT = 18705;

    /**
     * Starts with zero permits and gains one each time a service connection reaches end of stream,
     * so a test can wait for service-side closes one by one.
     */
    static final Semaphore serviceClosed = new Semaphore(0);

    @BeforeClass
    public static void startServerAndService() throws Exception {
        ServerSocket service = new ServerSocket(SERVICE_PORT);
        // Accept loop: each accepted connection gets its own daemon thread, which answers every
        // line with a "service:" prefix, e.g. "hello 0" comes back as "service:hello 0".
        daemon(() -> {
            while (true) {
                Socket s = service.accept();
                daemon(() -> {
                    BufferedReader in = reader(s);
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    for (String line; (line = in.readLine()) != null; ) out.println("service:" + line);
                    // Reached only when readLine returns null, i.e. the peer closed its side; an
                    // IOException skips the release because daemon swallows it.
                    serviceClosed.release();
                });
            }
        });
        daemon(() -> PServer.main(new String[0]));
        // Tries 51 times, 100 ms apart (about 5 seconds), until the server port accepts; the last
        // failure is rethrown so setup fails instead of the tests running with no server.
        for (int i = 0; ; i++) {
            try {
                new Socket("localhost", SERVER_PORT).close();
                return;
            } catch (IOException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    interface Body { void run() throws Exception; }

    static void daemon(Body body) {
        Thread t = new Thread(() -> {
            // Exceptions end the thread silently, so a failing service or server shows up only as
            // a timeout or a failed assertion in a test.
            try { body.run(); } catch (Exception e) { }
        });
        // Daemon threads let the JVM exit after the tests even though the accept loops never
        // return.
        t.setDaemon(true);
        t.start();
    }

    static Socket connect(int port) throws IOException {
        Socket s = new Socket("localhost", port);
        // The 5 second read timeout turns a missing reply into an exception instead of a hang.
        s.setSoTimeout(5000);
        return s;
    }

    static BufferedReader reader(Socket s) throws IOException {
        return new BufferedReader(new InputStreamReader(s.getInputStream()));
    }

    static Socket register(int port) throws IOException {
        Socket s = connect(SERVER_PORT);
        // Sends the letter N and the port, each on its own line, and does not wait for a reply;
        // callers read the answer themselves.
        s.getOutputStream().write(("N\n" + port + "\n").getBytes());
        return s;
    }

    /**
     * The probe socket is closed before returning, so the port is free again but not reserved for
     * the caller.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void forwardsToServiceAndBackThenClosesServiceSide() throws Exception {
        // After PClient starts, the test expects FORWARDING_PORT to reach the echo service and
        // DOWN_SERVICE_FORWARDING_PORT to close connections without data.
        PClient.main(new String[0]);
        for (int i = 0; i < 2; i++) {
            Socket outside = connect(FORWARDING_PORT);
            outside.getOutputStream().write(("hello " + i + "\n").getBytes());
            assertEquals("service:hello " + i, reader(outside).readLine());
            outside.close();
            // Waits for the service-side connection to end, which shows that closing the outside
            // socket is carried through to the service.
            assertTrue(serviceClosed.tryAcquire(5, TimeUnit.SECONDS));
        }
        for (int i = 0; i < 2; i++) {
            try (Socket outside = connect(DOWN_SERVICE_FORWARDING_PORT)) {
                // A read of -1 means the connection was accepted and then closed with no data
                // sent.
                assertEquals(-1, outside.getInputStream().read());
            }
        }
    }

    @Test
    public void registrationGetsOkThenKeepAliveLine() throws Exception {
        try (Socket client = register(freePort())) {
            BufferedReader in = reader(client);
            assertEquals("OK", in.readLine());
            // The empty line after OK is the keep-alive line the test expects while fKeepAlive is
            // on.
            assertEquals("", in.readLine());
        }
        // ConfigFactory is a shared singleton, so the finally block restores keep-alive for the
        // other tests even if an assertion fails.
        ConfigFactory.getInstance().fKeepAlive = false;
        try {
            int port = freePort();
            try (Socket first = register(port)) {
                assertEquals("OK", StreamUtil.readLine(first));
            }
            // Re-registers the same port up to 51 times, 100 ms apart, until it gets OK, which
            // checks that the port is released after the first client leaves.
            for (int i = 0; ; i++) {
                try (Socket again = register(port)) {
                    if ("OK".equals(StreamUtil.readLine(again))) break;
                }
                assertTrue("port still bound after the client left", i < 50);
                Thread.sleep(100);
            }
        } finally {
            ConfigFactory.getInstance().fKeepAlive = true;
        }
    }

    @Test
    public void refusesBusyPortAndUnknownIdThenKeepsServing() throws Exception {
        // A local ServerSocket holds the port, so the registration must not be answered with OK.
        try (ServerSocket busy = new ServerSocket(0); Socket client = register(busy.getLocalPort())) {
            assertNotEquals("OK", StreamUtil.readLine(client));
        }
        try (Socket unknown = connect(SERVER_PORT)) {
            // A "C" request with an id that no registration returned must get the connection
            // closed with no reply.
            unknown.getOutputStream().write("C\n12345\n".getBytes());
            assertEquals(-1, unknown.getInputStream().read());
        }
        // A last registration checks that the server still answers after the two refusals.
        try (Socket client = register(freePort())) {
            assertEquals("OK", reader(client).readLine());
        }
    }
}
