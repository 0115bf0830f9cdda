package net.quaritor.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the registration (licence) web service of the remote-control app: on loopback it
 * refuses every call, and prints each request. A registration without an e-mail gets error 4
 * (empty e-mail), any other gets error 2 (refused); an installation-instructions request gets
 * error 2 too. Run: java ... net.quaritor.standin.RegistrationServicePeer [port]; the app's
 * setting "registration-service-url" must point at http://127.0.0.1:port/.
 */
public final class RegistrationServicePeer implements AutoCloseable {

    private static final int ERROR_EMPTY_EMAIL = 4;
    private static final int ERROR_REFUSED = 2;

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public RegistrationServicePeer(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public RegistrationServicePeer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * Each request received, as "path body".
     */
    public List<String> getRequests() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String body = read(exchange.getRequestBody());
        final String path = exchange.getRequestURI().getPath();
        System.out.println("[RegistrationServicePeer] " + exchange.getRequestMethod() + " " + path + " " + body);
        requests.add(path + " " + body);

        final JsonObject error = new JsonObject();
        final JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        final boolean noEmail = !request.has("Email") || request.get("Email").isJsonNull()
                || request.get("Email").getAsString().trim().isEmpty();
        if (path.contains("registerUser") && noEmail) {
            error.addProperty("ErrorNumber", ERROR_EMPTY_EMAIL);
            error.addProperty("ErrorDescription", "E-mail address is empty");
        } else {
            error.addProperty("ErrorNumber", ERROR_REFUSED);
            error.addProperty("ErrorDescription", "Refused by the registration stand-in");
        }
        final JsonObject reply = new JsonObject();
        reply.add("AccountInfo", null);
        reply.add("Error", error);

        final byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        System.out.println("[RegistrationServicePeer] reply " + reply);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(final InputStream in) throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    public static void main(final String[] args) throws Exception {
        final RegistrationServicePeer peer = new RegistrationServicePeer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("[RegistrationServicePeer] listening on " + peer.getUrl());
        Thread.currentThread().join();
    }
}
