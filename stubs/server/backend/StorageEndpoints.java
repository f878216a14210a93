/*
 * Part of the backend stand-in: the cloud storage's upload host (upload.app.example, reached through
 * the host setting). The upload SDK posts a multipart form to the host's root: token, key, file (and
 * crc32); the token must be an upload token in the form GetServerStamp hands out (Servers.uploadToken).
 * It answers {"key","hash"} and serves the stored bytes back at FileEndpoints.FILE_HOST + key.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageEndpoints {
    private static final Map<String, byte[]> stored = new ConcurrentHashMap<>();

    public static void register(Backend backend, Accounts accounts) {
        stored.clear();
        backend.on("", (p, ex) -> {
            Map<String, byte[]> form = multipart(ex);
            String token = text(form.get("token"));
            String key = text(form.get("key"));
            byte[] data = form.get("file");
            if (!validToken(token)) return storageReply(ex, 401, "{\"error\":\"bad token\"}");
            if (key.isEmpty() || data == null) return storageReply(ex, 400, "{\"error\":\"key and file are needed\"}");
            stored.put(key, data);
            backend.on(key, (q, out) -> serve(out, data));
            System.out.println("storage: stored " + key + " (" + data.length + " bytes)");
            return storageReply(ex, 200, "{\"key\":" + Backend.quote(key) + ",\"hash\":" + Backend.quote(sha1(data)) + "}");
        });
    }

    /** Whether a file was uploaded under this key. */
    public static boolean stored(String key) {
        return stored.containsKey(key);
    }

    /** The bytes uploaded under this key, or null. */
    public static byte[] data(String key) {
        return stored.get(key);
    }

    /** access key : base64(token(scope, policy)) : policy, the policy's deadline not passed. */
    static boolean validToken(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3) return false;
        try {
            String policy = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
            String scope = policy.replaceAll(".*\"scope\":\"([^\"]*)\".*", "$1");
            long deadline = Long.parseLong(policy.replaceAll(".*\"deadline\":(\\d+).*", "$1"));
            String sign = Base64.getUrlEncoder().encodeToString(Servers.token(scope, parts[2]).getBytes(StandardCharsets.UTF_8));
            return sign.equals(parts[1]) && deadline * 1000 > System.currentTimeMillis();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String storageReply(HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return null;
    }

    private static String serve(HttpExchange ex, byte[] data) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
        return null;
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(HttpExchange ex) throws java.io.IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = Backend.readAll(ex.getRequestBody());
        String latin = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int start = latin.indexOf(boundary);
        while (start >= 0) {
            int headEnd = latin.indexOf("\r\n\r\n", start);
            int next = latin.indexOf("\r\n" + boundary, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = latin.substring(start, headEnd);
            int name = head.indexOf("name=\"");
            if (name >= 0) {
                String partName = head.substring(name + 6, head.indexOf('"', name + 6));
                byte[] value = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, value, 0, value.length);
                parts.put(partName, value);
            }
            start = next + 2;
        }
        return parts;
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static String sha1(byte[] data) {
        try {
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
