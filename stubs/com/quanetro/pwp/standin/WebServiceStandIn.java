/*
 * Stand-in for the app's own web service (https://www.service.example/*.php), which can't be had
 * here: a small HTTP server on this machine for its six endpoints, answering in JSON as the app
 * reads it. register_user.php issues a sync id for an email and remembers it; check_email.php,
 * check_syncid.php and email_syncid.php answer from what it remembers; register_purchase.php
 * records the purchase; get_trial_state.php always refuses, as a licence server does. The app talks
 * to it when the system property pwp.service.url is set to url() (see README).
 */
package com.quanetro.pwp.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServiceStandIn {
    private final Map<String, String> syncIds = new HashMap<String, String>();
    /** Each recorded purchase: sync id, platform, purchase id. */
    public final List<String[]> purchases = new ArrayList<String[]>();
    private int nextSyncId = 1000001;
    private HttpServer server;

    public WebServiceStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query != null ? query : "");
        params.putAll(parse(new String(S3StandIn.readAll(exchange.getRequestBody()), "UTF-8")));
        String email = params.get("email");
        String reply;
        if (path.endsWith("/register_user.php")) {
            if (email == null || email.length() == 0) {
                reply = error("An email address is required.");
            } else {
                if (!syncIds.containsKey(email)) {
                    syncIds.put(email, Integer.toString(nextSyncId++));
                }
                reply = "{\"error\":false,\"sync_id\":\"" + syncIds.get(email) + "\"}";
            }
        } else if (path.endsWith("/check_email.php")) {
            boolean known = syncIds.containsKey(email);
            if ("true".equals(params.get("check_available"))) {
                reply = known ? error("This email address is already registered.") : "{\"error\":false}";
            } else {
                reply = known ? "{\"error\":false,\"sync_id\":\"" + syncIds.get(email) + "\"}" : error("Unknown email address.");
            }
        } else if (path.endsWith("/check_syncid.php")) {
            String known = syncIds.get(email);
            reply = known != null && known.equals(params.get("syncid")) ? "{\"error\":false}" : error("The sync ID does not match.");
        } else if (path.endsWith("/email_syncid.php")) {
            reply = syncIds.containsKey(email) ? "{\"error\":false}" : error("Unknown email address.");
        } else if (path.endsWith("/register_purchase.php")) {
            purchases.add(new String[] {params.get("syncid"), params.get("platform"), params.get("purchaseid")});
            reply = "{\"error\":false}";
        } else if (path.endsWith("/get_trial_state.php")) {
            reply = error("The trial state is not available.");
        } else {
            byte[] body = "Not found".getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String error(String message) {
        return "{\"error\":true,\"error_msg\":\"" + message + "\"}";
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
