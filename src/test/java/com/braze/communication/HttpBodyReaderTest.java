/*
 * Runs a local HTTP server on a free loopback port for each test and checks
 * HttpBodyReader.openBody against three routes: a gzip-encoded body, a plain body and a 404. Each
 * route writes a fixed UTF-8 body through send. The test reads the stream that openBody returns
 * and compares its text, or expects BadHttpResponseException with the status code in its message.
 */
package com.braze.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/** HttpBodyReader reads a gzip or plain body and rejects a non-2xx code. */
public class HttpBodyReaderTest {
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port; open reads the port back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // The gzip stream is closed before its bytes are taken, so the trailer is written and
            // the body decompresses fully.
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("zipped body".getBytes(StandardCharsets.UTF_8));
            }
            // The encoding name is in upper case, so the test expects decoding to work without
            // matching the name's case exactly.
            exchange.getResponseHeaders().add("Content-Encoding", "GZIP");
            send(exchange, 200, zipped.toByteArray());
        });
        server.createContext("/plain", exchange -> send(exchange, 200, "plain body".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/missing", exchange -> send(exchange, 404, "not here".getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, so the next test can bind a fresh one.
        server.stop(0);
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, byte[] body) throws IOException {
        // Passing the exact non-zero length makes the server send a fixed Content-Length rather
        // than a chunked body.
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream body = in) {
            // readAllBytes reads to the end of the stream, and try-with-resources closes the
            // stream afterwards.
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void readsGzipAndPlainBodiesAndRejectsNon2xx() throws Exception {
        assertEquals("zipped body", readAll(HttpBodyReader.openBody(open("/gzip"))));
        assertEquals("plain body", readAll(HttpBodyReader.openBody(open("/plain"))));
        try {
            HttpBodyReader.openBody(open("/missing"));
            fail("404 must be rejected");
        } catch (com.braze.exceptions.BadHttpResponseException expected) {
            // Only the bracketed status code is checked, not the rest of the message.
            assertTrue(expected.getMessage().contains("[404]"));
        }
    }
}
