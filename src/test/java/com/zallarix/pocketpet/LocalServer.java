package com.zallarix.pocketpet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test helper: an HTTP server on this machine's loopback that records requests and answers each with the set reply. */
public class LocalServer implements AutoCloseable {
    public static class Request {
        public String query;
        public byte[] body;
    }

    private final HttpServer server;
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    public volatile byte[] reply;

    public LocalServer(String reply) throws IOException {
        this(reply.getBytes("UTF-8"));
    }

    public LocalServer(byte[] reply) throws IOException {
        this.reply = reply;
        // A backlog of 0 lets the system choose its default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Request request = new Request();
        // The raw query keeps its percent-encoding, and it is null when the URL has none.
        request.query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        request.body = body.toByteArray();
        requests.add(request);
        // The reply is read once, so the length header and the bytes written agree even if a test
        // swaps the reply mid-request.
        byte[] out = reply;
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A URL on this machine where no server listens. */
    public static String closedUrl(String path) throws IOException {
        LocalServer gone = new LocalServer("");
        gone.close();
        return gone.url(path);
    }

    @Override
    public void close() {
        // A delay of 0 stops without waiting for exchanges still in progress.
        server.stop(0);
    }
}
