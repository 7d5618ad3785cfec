/*
 * Stand-in for Amazon S3, which can't be had here: a small HTTP server on this machine that keeps
 * objects in memory, for any bucket, path-style. HEAD and GET answer with Last-Modified,
 * Content-Length and an ETag that is the MD5 of the body; a missing object is 403 AccessDenied,
 * as the app's bucket answers; PUT stores the body and moves Last-Modified on by at least a
 * second. The app's S3 client talks to it when the system property pwp.s3.endpoint is set to
 * endpoint() (see README).
 */
package com.quanetro.pwp.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class S3StandIn {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Long> modified = new ConcurrentHashMap<String, Long>();
    private long lastModified;
    private HttpServer server;

    public S3StandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The object stored under this key in any bucket, or null. */
    public byte[] find(String key) {
        for (Map.Entry<String, byte[]> e : objects.entrySet()) {
            if (e.getKey().endsWith("/" + key)) {
                return e.getValue();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body;
        if (method.equals("PUT")) {
            body = readAll(exchange.getRequestBody());
            synchronized (this) {
                lastModified = Math.max(System.currentTimeMillis() / 1000 * 1000, lastModified + 1000);
                modified.put(path, lastModified);
            }
            objects.put(path, body);
            exchange.getResponseHeaders().add("ETag", etag(body));
            exchange.sendResponseHeaders(200, -1);
        } else if (!objects.containsKey(path)) {
            byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code>"
                    + "<Message>Access Denied</Message></Error>").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/xml");
            exchange.sendResponseHeaders(403, method.equals("HEAD") ? -1 : error.length);
            if (!method.equals("HEAD")) {
                exchange.getResponseBody().write(error);
            }
        } else {
            body = objects.get(path);
            SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().add("Last-Modified", rfc1123.format(new Date(modified.get(path))));
            exchange.getResponseHeaders().add("ETag", etag(body));
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().add("Content-Length", Integer.toString(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        }
        exchange.close();
    }

    /** The whole body of a request; the web service stand-in reads its forms with it too. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String etag(byte[] body) throws IOException {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
