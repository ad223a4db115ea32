package com.brasavel.capsule.push.service;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The XMPP server of the older push service for a test: stubs/xmpp/prosody.sh on a free loopback
 * port (the app reaches it through capsule.xmpp.port and trusts its certificate through
 * capsule.xmpp.truststore), its data in a folder under target/; stopped
 * after the test. A second Smack client plays the backend that creates the members' accounts and
 * sends the pushes.
 */
public class Prosody extends ExternalResource {
    public static final String HOST = "127.0.0.1";
    private static final String SENDER = "capsule-server";
    private int port;
    private File dir;
    private Process process;

    @Override
    protected void before() throws Throwable {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        dir = Files.createTempDirectory(new File("target").toPath(), "xmpp").toFile();
        start();
        System.setProperty("capsule.xmpp.port", String.valueOf(port));
        System.setProperty("capsule.xmpp.truststore", new File(dir, "truststore.jks").getPath());
        register(SENDER, SENDER);
    }

    @Override
    protected void after() {
        stop();
        System.clearProperty("capsule.xmpp.port");
        System.clearProperty("capsule.xmpp.truststore");
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the server (again, on the same port and data) and waits until it listens. */
    public void start() throws Exception {
        ProcessBuilder pb = new ProcessBuilder("sh", "stubs/xmpp/prosody.sh").redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.txt"));
        pb.environment().put("XMPP_PORT", String.valueOf(port));
        pb.environment().put("XMPP_DIR", dir.getPath());
        process = pb.start();
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket s = new Socket(HOST, port)) {
                return;
            } catch (Exception e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("prosody did not start; see " + dir);
                }
                Thread.sleep(100);
            }
        }
    }

    public void stop() {
        if (process != null) {
            process.destroy();
            try {
                // after its shutdown prosody now and then waits minutes for its next timer before it ends
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroyForcibly().waitFor();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            process = null;
        }
    }

    /** The backend creates a member's account. */
    public void register(String user, String pass) throws XMPPException {
        XMPPConnection c = connection();
        try {
            c.getAccountManager().createAccount(user, pass);
        } finally {
            c.disconnect();
        }
    }

    /** The backend pushes a message with these packet properties to the member. */
    public void push(String user, String body, Map<String, String> properties) throws XMPPException {
        XMPPConnection c = connection();
        c.login(SENDER, SENDER, "server");
        Message m = new Message(user + "@" + HOST, Message.Type.normal);
        m.setBody(body);
        for (Map.Entry<String, String> p : properties.entrySet()) {
            m.setProperty(p.getKey(), p.getValue());
        }
        c.sendPacket(m);
        c.disconnect();
    }

    /**
     * Whether the member's push service has its session: an IQ to it is answered by its client
     * (which knows no ping), not by the server on its behalf ("service-unavailable").
     */
    public boolean isOnline(String user) throws XMPPException {
        XMPPConnection c = connection();
        c.login(SENDER, SENDER, "probe");
        try {
            IQ ping = new IQ() {
                @Override
                public String getChildElementXML() {
                    return "<ping xmlns='urn:xmpp:ping'/>";
                }
            };
            ping.setTo(user + "@" + HOST + "/pushservice");
            PacketCollector answers = c.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
            c.sendPacket(ping);
            Packet answer = answers.nextResult(5000);
            return answer.getError() == null || !"service-unavailable".equals(answer.getError().getCondition());
        } finally {
            c.disconnect();
        }
    }

    private XMPPConnection connection() throws XMPPException {
        ConnectionConfiguration cc = new ConnectionConfiguration(HOST, port);
        cc.setSelfSignedCertificateEnabled(true);
        cc.setReconnectionAllowed(false);
        XMPPConnection c = new XMPPConnection(cc);
        c.connect();
        return c;
    }
}
