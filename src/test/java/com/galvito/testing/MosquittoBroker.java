package com.galvito.testing;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A real MQTT broker (Debian's mosquitto) on loopback, as a child process of the tests. The app
 * finds it through the setting app.server (its MQTT port after the comma, TestBackend), which is
 * read once per process: every broker of a test run uses the same free port.
 */
public final class MosquittoBroker {

    private final Process process;
    public final String uri;

    private MosquittoBroker(Process process, String uri) {
        this.process = process;
        this.uri = uri;
    }

    public static MosquittoBroker start() throws Exception {
        // Started first so the app.server setting exists when it is read below.
        TestBackend.start();
        String setting = System.getProperty("app.server");
        // Takes the port after the comma, so "x, 1884" gives 1884. Without a comma it uses the
        // standard MQTT port 1883.
        int port = setting.contains(",") ? Integer.parseInt(setting.substring(setting.indexOf(',') + 1).trim()) : 1883;
        String uri = "tcp://127.0.0.1:" + port;
        Process process = new ProcessBuilder("mosquitto", "-p", String.valueOf(port))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/mosquitto.log"))
                .start();
        // Polls for up to 10 s, allowing 200 ms per attempt, until the port accepts. A process
        // that has exited ends the wait at once.
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(50)) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return new MosquittoBroker(process, uri);
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    process.destroy();
                    throw new IllegalStateException("mosquitto did not start on port " + port + " (target/mosquitto.log)", e);
                }
            }
        }
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // waitFor frees the port before the next test's broker takes the same one.
        process.waitFor();
    }
}
