/*
 * Stand-in for the app's feed hosts (feeds.example, weatherfeed.example, weather-feed.example,
 * siamfeeds.example) and for the weather API's hosts, which cannot be reached here. It is an HTTP
 * proxy on 127.0.0.1: the JVM proxy properties point the app's hosts at it, and it answers each
 * proxy-form request itself. api.openweathermap.org/data/2.5/weather goes to WeatherApi; any other
 * request gets the file stubs/data/<host>/<path> that it holds, or 404.
 */
package com.dorlario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {

    static final Path DATA = Paths.get("stubs", "data").toAbsolutePath().normalize();

    private final HttpServer server;

    /** Starts the server on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public static FeedServer start() throws IOException {
        FeedServer feeds = new FeedServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feeds.port()));
        return feeds;
    }

    FeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        if (host.equals("api.openweathermap.org") && uri.getPath().equals("/data/2.5/weather")) {
            WeatherApi.Answer answer = WeatherApi.weather(uri.getRawQuery());
            send(exchange, answer.status, "application/json; charset=utf-8", answer.json.getBytes("UTF-8"));
            return;
        }
        Path file = DATA.resolve(host + uri.getPath()).normalize();
        if (host.isEmpty() || !file.startsWith(DATA) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        String type = file.toString().endsWith(".png") ? "image/png" : "text/xml";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
