/*
 * Serves each request by taking the path after the slash as the command and URL-decoding the query
 * into a map, where missing arguments read as empty. pushget waits on the object's monitor until a
 * push is queued, stop is called or POLL_MS passes, then returns the oldest push or NO_DATA; push
 * and stop call notifyAll to wake it. Every other command is answered under the same lock from the
 * shared domain, comment and connection list, where find treats a null field as matching anything.
 * An unknown command gets a 404 with no body; otherwise the reply is the command, a colon and a
 * flat JSON object built by json.
 */
package com.briletor.tunnel.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for the tunnel's local HTTP service that pgHttpApi talks to (loopback, default port 17881):
// keeps domain, comment, connections and queued push notifications; replies "<command>:" + JSON.
public class TunnelHttpServer implements HttpHandler {

    private static final int NORMAL = 0, BAD_PARAM = 2, EXIST = 17, NO_EXIST = 18, NO_DATA = 24;
    private static final int TUNNEL_PRIVATE = 0x000C, TUNNEL_OFFLINE = 0xFFFF;
    private static final long POLL_MS = 10000;   // a pushget with nothing to push answers NO_DATA after this

    private HttpServer server;
    private ExecutorService executor;
    private boolean stopped;
    private String domain = "";
    private String comment = "";
    // each: session, peerid, type, encrypt, listenaddr, clientaddr
    private final List<String[]> connects = new ArrayList<String[]>();
    private final LinkedList<String> pushes = new LinkedList<String>();
    private int nextPort = 27000;

    // port 0 picks a free one; returns the port bound
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        stopped = false;
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        server.stop(0);
        executor.shutdown();
    }

    // queued for the next pushget
    public synchronized void push(String data) {
        pushes.add(data);
        notifyAll();
    }

    public void handle(HttpExchange ex) throws IOException {
        String cmd = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) {
                    q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
                }
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        String json;
        try {
            json = cmd.equals("pushget") ? pushGet() : answer(cmd, q, body);
        } catch (InterruptedException e) {
            json = json("result", NO_DATA);
        }
        if (json == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = (cmd + ":" + json).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized String pushGet() throws InterruptedException {
        long end = System.currentTimeMillis() + POLL_MS;
        while (pushes.isEmpty() && !stopped && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        String data = pushes.poll();
        return data == null ? json("result", NO_DATA) : json("result", NORMAL, "data", data);
    }

    private synchronized String answer(String cmd, Map<String, String> q, String body) {
        String peerId = arg(q, "peerid"), type = arg(q, "type"), listenAddr = arg(q, "listenaddr");
        String clientAddr = arg(q, "clientaddr");
        String[] c;
        switch (cmd) {
        case "domainset":
        case "tunnelset":
            // the passcode names the domain joined
            if (arg(q, "passcode").isEmpty()) {
                return json("result", BAD_PARAM);
            }
            domain = arg(q, "passcode");
            if (cmd.equals("tunnelset")) {
                comment = arg(q, "comment");
            }
            return json("result", NORMAL);
        case "domainget":
            return json("result", NORMAL, "domain", domain);
        case "commentset":
            comment = arg(q, "comment");
            return json("result", NORMAL);
        case "commentget":
            return json("result", NORMAL, "comment", comment);
        case "versionget":
            return json("result", NORMAL, "version", "stand-in 1.0");
        case "peerinfoget":
            // a peer is online while some connection leads to it
            c = find(peerId, null, null, null);
            if (c == null) {
                return json("result", NORMAL, "peerid", peerId, "type", TUNNEL_OFFLINE, "addrlocal", "",
                        "addrremote", "", "tunnellocal", "", "tunnelremote", "", "privremote", "");
            }
            return json("result", NORMAL, "peerid", peerId, "type", TUNNEL_PRIVATE,
                    "addrlocal", "127.0.0.1:" + server.getAddress().getPort(), "addrremote", c[4],
                    "tunnellocal", c[5], "tunnelremote", c[4], "privremote", "");
        case "cnntadd":
            if (find(peerId, type, listenAddr, null) != null) {
                return json("result", EXIST);
            }
            if (clientAddr.isEmpty()) {
                clientAddr = "127.0.0.1:" + (nextPort++);
            }
            connects.add(new String[] { arg(q, "session"), peerId, type, arg(q, "encrypt"), listenAddr, clientAddr });
            return json("result", NORMAL, "clientaddr", clientAddr);
        case "cnntquery":
            c = find(peerId, type, listenAddr, null);
            return c == null ? json("result", NO_EXIST) : json("result", NORMAL, "clientaddr", c[5]);
        case "cnntdelete":
            c = find(peerId, type, listenAddr, null);
            return json("result", c != null && connects.remove(c) ? NORMAL : NO_EXIST);
        case "cnntlclquery":
            c = find(null, null, null, clientAddr);
            if (c == null) {
                return json("result", NO_EXIST);
            }
            return json("result", NORMAL, "peerid", c[1], "type", Integer.parseInt(c[2]),
                    "encrypt", Integer.parseInt(c[3]), "listenaddr", c[4], "clientaddr", c[5]);
        case "cnntlcldelete":
            c = find(null, null, null, clientAddr);
            return json("result", c != null && connects.remove(c) ? NORMAL : NO_EXIST);
        case "userextend":
            // the server request is answered with the request itself
            return json("result", NORMAL, "data", body);
        default:
            return null;
        }
    }

    // null matches anything
    private String[] find(String peerId, String type, String listenAddr, String clientAddr) {
        for (String[] c : connects) {
            if ((peerId == null || peerId.equals(c[1])) && (type == null || type.equals(c[2]))
                    && (listenAddr == null || listenAddr.equals(c[4])) && (clientAddr == null || clientAddr.equals(c[5]))) {
                return c;
            }
        }
        return null;
    }

    private static String arg(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v;
    }

    // {"k":v,...}: numbers as they are, anything else as a JSON string
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "\"" : ",\"").append(kv[i]).append("\":");
            if (kv[i + 1] instanceof Integer) {
                sb.append(kv[i + 1]);
                continue;
            }
            sb.append('"');
            for (char ch : kv[i + 1].toString().toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    sb.append('\\').append(ch);
                } else if (ch < 0x20) {
                    sb.append(String.format("\\u%04x", (int) ch));
                } else {
                    sb.append(ch);
                }
            }
            sb.append('"');
        }
        return sb.append('}').toString();
    }
}
