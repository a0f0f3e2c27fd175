/*
 * Stand-in for the app's server (its api.php hosts) and its file hosts, which can't be had here:
 * a small working HTTP server on 127.0.0.1. It keeps what it is sent and answers from that, in the
 * shapes the app's response classes parse. start() points the app at it through the system
 * property HttpManager.SERVER_PROPERTY ("huasheng.server").
 */
package com.wellatro.huasheng.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs one local HTTP server per process, created by the first start() call, which on every call
 * sets the huasheng.server property to its URL. Each request goes through serve(): read() merges
 * query, form or multipart body into params and files, and takes the route from the s parameter
 * minus any trailing /version/N when the path ends in api.php, else from the URL path. The request
 * is recorded in received, then routed by exact match, falling back to its first path segment,
 * e.g. /UserList/income/userCode/7 tries /UserList/; no match gives 404 and any exception 500 with
 * its text. Endpoint classes add their routes from the constructor, and answer() wraps code,
 * message and optional data as JSON. Requests run on a cached thread pool, so the shared lists are
 * synchronized and the maps concurrent.
 */
public class StubServer {

    /** One request as the server read it: its route, its parameters and its uploaded files. */
    public static class Request {
        public String method;
        /** the api.php route without its version, e.g. /DocPage/editDeviceToken, or the URL path */
        public String route;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        public String get(String name) {
            return params.get(name);
        }
    }

    /** An answer: its status, content type and body. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Handles the requests of one route. */
    public interface Endpoint {
        Response handle(Request request) throws Exception;
    }

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    /** every request received, in order */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    /** devices registered by uploadDeviceInfoGetToken: dev_device → its device code and token */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** network errors reported by the app, one map per error */
    public final List<Map<String, Object>> networkErrors = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool()); // requests are answered side by side
        DeviceEndpoints.register(this);
        FileEndpoints.register(this);
        ShareEndpoints.register(this);
        PaymentEndpoints.register(this);
        SiteEndpoints.register(this);
    }

    /**
     * Starts the server once per process and points the app's hosts at it.
     */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
            running.http.start();
        }
        System.setProperty("huasheng.server", running.url());
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String route, Endpoint endpoint) {
        routes.put(route, endpoint);
    }

    /** @return the requests received on the route */
    public List<Request> requests(String route) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (route.equals(request.route)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    public static Response json(Object value) {
        return new Response(200, "application/json; charset=utf-8",
                JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }

    /** @return {code, message, data} as the app's BaseResponse classes read it */
    public static Response answer(int code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        if (data != null) {
            body.put("data", data);
        }
        return json(body);
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            received.add(request);
            Endpoint endpoint = routes.get(request.route);
            if (endpoint == null) {
                endpoint = routes.get(request.route.replaceFirst("^(/[^/]+/).*", "$1"));
            }
            response = endpoint == null
                    ? new Response(404, "text/plain", ("no route " + request.route).getBytes(StandardCharsets.UTF_8))
                    : endpoint.handle(request);
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        String route = request.params.get("s");
        request.route = route != null && exchange.getRequestURI().getPath().endsWith("api.php")
                ? route.replaceFirst("/version/\\d+$", "")
                : exchange.getRequestURI().getPath();
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int end = indexOf(body, delimiter, partStart);
            if (end < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, end - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                request.files.put(name, content);
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = end;
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
