package com.galvito.testing;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.BackendServer;

/**
 * The back-end stand-in (stubs/server) for the tests: started once per test JVM on a free loopback
 * port, with the system property app.server pointing the app (Constants) at it.
 *
 * Surefire runs this as a JUnit listener, so the server is up before any test class loads Constants
 * (which reads app.server once, when it loads). A test run outside Surefire calls {@link #start()}
 * in its @BeforeClass.
 */
public class TestBackend extends RunListener {

    /**
     * Starts the server unless app.server already points at one; returns the setting: its base
     * URL and, after a comma, a free port for the MQTT broker (MosquittoBroker).
     */
    public static synchronized String start() {
        String url = System.getProperty("app.server");
        if (url == null) {
            try (ServerSocket mqtt = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                url = "http://127.0.0.1:" + BackendServer.start(0).port() + "," + mqtt.getLocalPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("app.server", url);
        }
        return url;
    }


    @Override
    public void testRunStarted(Description description) {
        start();
    }
}
