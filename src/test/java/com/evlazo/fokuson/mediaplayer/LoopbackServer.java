/*
 * Serves canned HTTP answers on a free loopback port and records each request so the tests can
 * inspect what the player sent. The constructor binds to port 0 and starts at once, and url()
 * reads the chosen port back. handle runs on the HttpServer's own threads, which is why the
 * request list and answer map are concurrent types. Tests register answers before the player
 * fetches anything and afterwards look requests up by path.
 */
package com.evlazo.fokuson.mediaplayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain HTTP server on 127.0.0.1 for the player tests: answers each path with the status and
 * body set for it (404 otherwise) and keeps every request it got.
 */
public class LoopbackServer {
    /**
     * Filled once in handle. headers is the exchange's own header map, and body is never null,
     * since an empty request gives an empty array.
     */
    public static final class Request {
        public String method;
        public String path;
        public String query;
        public Map<String, List<String>> headers;
        public byte[] body;

        /**
         * Returns the first value sent under that name, or null when the header is absent. Any
         * further values are ignored.
         */
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }
    }

    /**
     * CopyOnWriteArrayList lets test code iterate while a server thread appends.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Maps a path to a pair of Integer status and String body. Calling answer again for the same
     * path replaces the earlier pair.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 leaves the queue length at the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void answer(String path, int status, String body) {
        answers.put(path, new Object[] {status, body});
    }

    /**
     * Scans every request and keeps the last match, so the most recent request wins. It returns
     * null when the path was never requested. The match ignores the query, so "/licence/" matches
     * "/licence/?deviceId=…".
     */
    public Request lastRequest(String path) {
        Request found = null;
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found = request;
            }
        }
        return found;
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.query = exchange.getRequestURI().getQuery();
        request.headers = exchange.getRequestHeaders();
        // The request body is read completely before any response is sent.
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            request.body = body.toByteArray();
        }
        requests.add(request);
        Object[] answer = answers.get(request.path);
        // An unanswered path gets 404 with an empty body. Length -1 tells HttpExchange that no
        // body follows, while for example answer("/licence/", 403, "refused") sends a length of 7.
        byte[] body = answer == null ? new byte[0] : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : (Integer) answer[0], body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
