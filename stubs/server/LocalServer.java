package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the app's servers, which can't be had here: a loopback HTTP server that answers
 * the update check ({@code /apps/update?pack=P}: {"ret":200,"msg":latest version code of P}, or
 * ret 404 for a package it was not given) and serves the lock module's config file at
 * {@code /v1/config}. The app reaches it when the system property
 * {@code fastcharger.server} holds the base address that {@link #start()} returns.
 */
public class LocalServer {

    private final Map<String, Integer> latestVersions;
    private final String config;
    private HttpServer server;

    public LocalServer(Map<String, Integer> latestVersions, String config) {
        this.latestVersions = latestVersions;
        this.config = config;
    }

    /** Starts on a free loopback port and returns its base address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apps/update", exchange -> {
            Integer latest = latestVersions.get(queryValue(exchange, "pack"));
            answer(exchange, 200, latest == null ? "{\"ret\":404,\"msg\":0}" : "{\"ret\":200,\"msg\":" + latest + "}");
        });
        server.createContext("/v1/config", exchange -> answer(exchange, config == null ? 404 : 200, config == null ? "" : config));
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String queryValue(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
