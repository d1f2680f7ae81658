package com.galvito.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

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
     * Starts the server unless app.server already points at one; returns its base URL. The setting
     * carries, after a comma, a free port for the MQTT broker (MosquittoBroker).
     */
    public static synchronized String start() {
        // A value that is already set is reused as it is, so only the first call in a JVM starts a
        // server; synchronized keeps two first calls from starting two.
        String url = System.getProperty("app.server");
        if (url == null) {
            // Port 0 picks a free loopback port. The socket only holds it long enough to read the
            // number and closes at the end of the try, so the broker can bind that port later.
            try (ServerSocket mqtt = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                url = "http://127.0.0.1:" + BackendServer.start(0).port() + "," + mqtt.getLocalPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Must be set before any test class loads Constants, which reads it only once.
            System.setProperty("app.server", url);
        }
        // Callers get only the base URL, never the MQTT port after the comma.
        return url.split(",")[0];
    }

    /**
     * Signs the phone in on the server as the app's SMS login does (a new phone becomes an account)
     * and returns the login result (token, uuid...) as JSON, for UserManage.setLoginInfo.
     */
    public static String signIn(String phone) {
        try {
            File log = File.createTempFile("sms", ".log");
            // A fresh file for each sign-in, so the last line read back below belongs to this
            // request.
            System.setProperty("stubserver.smsLog", log.getPath());
            post("/api-pre/user/getSmsCode", "{\"phone\":\"" + phone + "\"}");
            List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
            // Keeps what follows the last ": " on the newest line, e.g. "...: 4821" gives "4821";
            // an empty log throws IndexOutOfBoundsException.
            String code = lines.get(lines.size() - 1).replaceAll(".*: ", "");
            return post("/sys/user/register", "{\"phone\":\"" + phone + "\",\"auth_code\":\"" + code + "\"}")
                    .get("result").toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(start().split(",")[0] + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            // Compared as a string, so a code of 200 sent as a number or as "200" both pass; any
            // other reply throws with the whole reply in the message.
            if (!"200".equals(reply.get("code").getAsString())) {
                throw new IOException(path + ": " + reply);
            }
            return reply;
        }
    }

    @Override
    public void testRunStarted(Description description) {
        start();
    }
}
