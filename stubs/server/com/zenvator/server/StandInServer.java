/*
 * Stand-in for the app's back end, which can't be had here: a small working replacement on the
 * JDK's HTTP server, with its state in memory, seeded from stubs/server/data.json. It speaks the
 * app's protocol: a form POST with f, v, sm, sep, t, pa, s, token and update; pa is JSON, AES
 * encrypted with the app's own CipherUtils for the password requests; s is checked as the app signs
 * it; answers are {code, data, msg, systime}, "000000" for success. Each part of the app registers
 * the endpoints its jobs call (see the *Endpoints classes beside this one).
 */
package com.zenvator.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvator.image.CipherUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One endpoint: computes the answer's data from the call and the state. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** An answer other than success: its code, message and data. */
    public static class ApiError extends Exception {
        final String code;
        final Object data;

        public ApiError(String code, String msg) {
            this(code, msg, null);
        }

        public ApiError(String code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** An uploaded file: its name and bytes. */
    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** One request as the endpoint sees it. */
    public static class Call {
        public final String path;
        public final Map<String, String> form;
        public final Map<String, String> headers;
        /** The business parameters: pa as JSON, or {"raw": pa} when it is not JSON. */
        public final JSONObject params;
        /** The session the token names, or null. */
        public final JSONObject session;
        /** The answer's msg on success; an endpoint may set it. */
        public String msg = "";
        /** The files of a multipart request, by part name. */
        public final Map<String, Upload> uploads = new HashMap<>();

        Call(String path, Map<String, String> form, Map<String, String> headers, JSONObject params,
             JSONObject session) {
            this.path = path;
            this.form = form;
            this.headers = headers;
            this.params = params;
            this.session = session;
        }

        public String param(String key) {
            return params.optString(key, "");
        }

        /** The version name the app sends in X-Request-With ("client-type-versionName"). */
        public String appVersionName() {
            String tag = headers.getOrDefault("x-request-with", "");
            return tag.substring(tag.lastIndexOf('-') + 1);
        }
    }

    public final JSONObject state;
    /** SMS codes sent, by "phone:type". */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
    /** Sessions by access token; a session marked "expired" or "elsewhere" answers 000001 or 100002. */
    public final Map<String, JSONObject> sessions = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    /** The paths asked so far, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Files served as they are to a GET, by path. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final Set<String> encryptedPaths = new HashSet<>();
    private final Set<String> imPaths = new HashSet<>();
    private final Set<String> uploadPaths = new HashSet<>();
    private final Map<String, Raw> rawPaths = new HashMap<>();

    /**
     * An endpoint of another service's protocol: the form it is posted (a multipart body's parts
     * as text), the text it answers.
     */
    public interface Raw {
        String handle(Map<String, String> form) throws Exception;
    }

    /** Registers a path of another host, which a request reaches through the proxy settings. */
    public void onRaw(String path, Raw endpoint) {
        rawPaths.put(path, endpoint);
    }
    private final Map<String, Map<String, Endpoint>> services = new HashMap<>();
    private HttpServer http;

    public StandInServer() throws Exception {
        state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8));
        VersionEndpoints.register(this);
        AccountEndpoints.register(this);
        ImEndpoints.register(this);
        ConsultEndpoints.register(this);
        PatientEndpoints.register(this);
        LeaveMessageEndpoints.register(this);
        MessageEndpoints.register(this);
        ProfileEndpoints.register(this);
        CenterEndpoints.register(this);
        EducationEndpoints.register(this);
        LiveEndpoints.register(this);
        PayEndpoints.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /**
     * Registers a service of a Control.do path: the request's servicecode picks it, and its
     * data parameter holds the JSON it reads.
     */
    public void onService(String path, String serviceCode, Endpoint endpoint) {
        Map<String, Endpoint> byCode = services.get(path);
        if (byCode == null) {
            byCode = new HashMap<>();
            services.put(path, byCode);
            final Map<String, Endpoint> codes = byCode;
            on(path, call -> {
                Endpoint service = codes.get(call.param("servicecode"));
                if (service == null) {
                    throw new ApiError("100404", "no such service: " + call.param("servicecode"));
                }
                return service.handle(call);
            });
        }
        byCode.put(serviceCode, endpoint);
    }

    /** Registers an endpoint whose pa is AES-encrypted with the password key. */
    public void onEncrypted(String path, Endpoint endpoint) {
        encryptedPaths.add(path);
        on(path, endpoint);
    }

    /**
     * Registers an endpoint of the IM server's protocol: a multipart POST whose part "data" holds
     * the JSON parameters, unsigned, answered with code "200000" on success.
     */
    public void onIm(String path, Endpoint endpoint) {
        imPaths.add(path);
        on(path, endpoint);
    }

    /**
     * Registers an image upload: a multipart POST of the part "file", whose session token and
     * other settings come in the query; answered as the other endpoints are.
     */
    public void onUpload(String path, Endpoint endpoint) {
        uploadPaths.add(path);
        on(path, endpoint);
    }

    public StandInServer start() throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        VersionEndpoints.serveApk(this);
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL that the app's server settings take. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int count(String path) {
        int n = 0;
        synchronized (requests) {
            for (String r : requests) {
                if (r.equals(path)) {
                    n++;
                }
            }
        }
        return n;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(path);
        JSONObject answer = new JSONObject();
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String file = files.containsKey(path) || query == null ? path : path + "?" + query;
            if (files.containsKey(file)) {
                byte[] bytes = files.get(file);
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
                return;
            }
            if (rawPaths.containsKey(path)) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(exchange.getRequestBody());
                Map<String, String> form = new HashMap<>();
                if (type != null && type.startsWith("multipart/")) {
                    for (Map.Entry<String, Upload> part : parseMultipart(type, body).entrySet()) {
                        form.put(part.getKey(), new String(part.getValue().bytes, StandardCharsets.UTF_8));
                    }
                } else {
                    form = parseForm(query != null ? query : new String(body, StandardCharsets.UTF_8));
                }
                send(exchange, 200, rawPaths.get(path).handle(form));
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, "no such endpoint: " + path);
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            if (imPaths.contains(path)) {
                serveIm(exchange, path, headers, endpoint);
                return;
            }
            if (uploadPaths.contains(path)) {
                serveUpload(exchange, path, headers, endpoint);
                return;
            }
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            try {
                Call call = checkCall(path, form, headers);
                VersionEndpoints.offerNewerVersion(this, call);
                Object data = endpoint.handle(call);
                answer.put("code", "000000");
                answer.put("data", data == null ? new JSONObject() : data);
                answer.put("msg", call.msg);
            } catch (ApiError e) {
                answer.put("code", e.code);
                answer.put("data", e.data == null ? "" : e.data);
                answer.put("msg", e.getMessage());
            }
            answer.put("systime", String.valueOf(System.currentTimeMillis()));
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private void serveIm(HttpExchange exchange, String path, Map<String, String> headers, Endpoint endpoint)
            throws Exception {
        Map<String, Upload> parts = parseMultipart(headers.getOrDefault("content-type", ""),
                readAll(exchange.getRequestBody()));
        Upload data = parts.get("data");
        JSONObject params = data == null ? new JSONObject()
                : new JSONObject(new String(data.bytes, StandardCharsets.UTF_8));
        Call call = new Call(path, new HashMap<String, String>(), headers, params, null);
        call.uploads.putAll(parts);
        JSONObject answer = new JSONObject();
        try {
            Object result = endpoint.handle(call);
            answer.put("code", "200000").put("data", result == null ? "" : result).put("msg", call.msg);
        } catch (ApiError e) {
            answer.put("code", e.code).put("data", e.data == null ? "" : e.data).put("msg", e.getMessage());
        }
        answer.put("systime", String.valueOf(System.currentTimeMillis()));
        send(exchange, 200, answer.toString());
    }

    private void serveUpload(HttpExchange exchange, String path, Map<String, String> headers, Endpoint endpoint)
            throws Exception {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Call call = new Call(path, query, headers, new JSONObject(), sessions.get(query.getOrDefault("token", "")));
        call.uploads.putAll(parseMultipart(headers.getOrDefault("content-type", ""), readAll(exchange.getRequestBody())));
        JSONObject answer = new JSONObject();
        try {
            Object result = endpoint.handle(call);
            answer.put("code", "000000").put("data", result == null ? "" : result).put("msg", call.msg);
        } catch (ApiError e) {
            answer.put("code", e.code).put("data", e.data == null ? "" : e.data).put("msg", e.getMessage());
        }
        answer.put("systime", String.valueOf(System.currentTimeMillis()));
        send(exchange, 200, answer.toString());
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, Upload> parseMultipart(String contentType, byte[] body) {
        Map<String, Upload> parts = new HashMap<>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String header = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = attribute(header, "name");
            if (name != null) {
                byte[] bytes = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                parts.put(name, new Upload(attribute(header, "filename"), bytes));
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        int at = header.indexOf(" " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return header.substring(from, header.indexOf('"', from));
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

    /** Checks the signature, finds the session and reads pa, as the protocol asks. */
    private Call checkCall(String path, Map<String, String> form, Map<String, String> headers) throws Exception {
        String token = form.get("token");
        JSONObject session = token == null ? null : sessions.get(token);
        Map<String, String> signed = new HashMap<>(form);
        String sign = signed.remove("s");
        // A refresh carries no token: it is signed with the secret of the session it renews.
        JSONObject signer = session != null ? session : sessionByRefreshToken(form.get("pa"));
        String secret = signer == null ? null : signer.getString("sessionSecret");
        if (!CipherUtils.sign(signed, secret).equals(sign)) {
            if (token != null && session == null) {
                throw new ApiError("000001", "token expired");
            }
            throw new ApiError("100001", "签名错误");
        }
        if (session != null && session.optBoolean("elsewhere")) {
            throw new ApiError("100002", "您的账号已在其他设备登录");
        }
        if (session != null && session.optBoolean("expired")) {
            throw new ApiError("000001", "token expired");
        }
        String pa = form.getOrDefault("pa", "");
        if (encryptedPaths.contains(path)) {
            String t = form.get("t");
            pa = CipherUtils.decrypt(pa, t.substring(t.length() - 3), CipherUtils.KeyType.PASSWORD);
        }
        JSONObject params;
        try {
            params = pa.startsWith("{") ? new JSONObject(pa) : new JSONObject().put("raw", pa);
        } catch (JSONException e) {
            params = new JSONObject().put("raw", pa);
        }
        return new Call(path, form, headers, params, session);
    }

    JSONObject sessionByRefreshToken(String refreshToken) throws JSONException {
        synchronized (sessions) {
            for (JSONObject session : sessions.values()) {
                if (session.getString("refreshToken").equals(refreshToken)) {
                    return session;
                }
            }
        }
        return null;
    }

    /** The time now, in the form that the app reads ("yyyy-MM-dd HH:mm:ss"). */
    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date());
    }

    /** The uid of the call's session; a call without one is answered as an expired token. */
    static String uid(Call call) throws Exception {
        if (call.session == null) {
            throw new ApiError("000001", "token expired");
        }
        return call.session.getString("uid");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
