/*
 * Part of the backend stand-in: the cloud storage upload host (the form upload the storage SDK posts
 * to its upload host: multipart fields token, key, file, crc32 and x: params; it answers {"key","hash"};
 * files above the SDK's threshold come in chunks: /mkblk/<blocksize>, /bput/<ctx>/<offset>, then
 * /mkfile/<size>/.../key/<base64 key> with the blocks' contexts, each with "Authorization: UpToken <token>")
 * and AXMAddPic/AXMAddVideo/AXMAddAudio, written from UploadService: an uploaded key is registered as a
 * file of the folder (FileEndpoints.store) and the account's space shrinks by its size in KB; a video's
 * thumbnail is only served (FileEndpoints.serve), not made a file.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class StorageEndpoints {
    /** Uploaded bytes by their storage key. */
    private static final Map<String, byte[]> uploads = new HashMap<>();
    /** Blocks of a chunked upload by their context. */
    private static final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

    public static void register(Backend backend, Accounts accounts) {
        synchronized (uploads) {
            uploads.clear();
            blocks.clear();
        }
        // The SDK posts to the upload host's root, which the Backend names "".
        backend.on("", (p, ex) -> {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("multipart/form-data")) return answer(ex, 400, "{\"error\":\"not a form upload\"}");
            Map<String, byte[]> form = multipart(Backend.readAll(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
            // The crc32 field is never read here, so a file whose bytes don't match it is kept
            // anyway, unlike the storage's upload host, which refuses such an upload.
            String token = text(form.get("token")), key = text(form.get("key"));
            byte[] data = form.get("file");
            if (!validToken(token) || data == null) return answer(ex, 401, "{\"error\":\"bad token\"}");
            synchronized (uploads) {
                uploads.put(key, data);
            }
            // The hash answered is the MD5 hex of the key, not of the uploaded bytes, unlike the
            // storage's upload host, whose hash is computed from the file's content.
            return answer(ex, 200, "{\"key\":" + Backend.quote(key) + ",\"hash\":" + Backend.quote(Servers.token(key)) + "}");
        });
        backend.on("mkblk", (p, ex) -> chunk(ex, UUID.randomUUID().toString()));
        backend.on("bput", (p, ex) -> chunk(ex, ex.getRequestURI().getPath().split("/")[2]));
        backend.on("mkfile", (p, ex) -> {
            if (!upToken(ex)) return answer(ex, 401, "{\"error\":\"bad token\"}");
            List<String> path = Arrays.asList(ex.getRequestURI().getPath().split("/"));
            String key = new String(Base64.getUrlDecoder().decode(path.get(path.indexOf("key") + 1)), StandardCharsets.UTF_8);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            synchronized (uploads) {
                for (String ctx : new String(Backend.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split(",")) {
                    blocks.remove(ctx).writeTo(file);
                }
                uploads.put(key, file.toByteArray());
            }
            return answer(ex, 200, "{\"key\":" + Backend.quote(key) + ",\"hash\":" + Backend.quote(Servers.token(key)) + "}");
        });
        backend.on("AXMAddPic.ashx", (p, ex) -> add(accounts, p, p.get("key"), null));
        backend.on("AXMAddVideo.ashx", (p, ex) -> add(accounts, p, p.get("key2"), p.get("key")));
        backend.on("AXMAddAudio.ashx", (p, ex) -> add(accounts, p, p.get("key3"), null));
    }

    /** The bytes uploaded under this key (a folder cover names one), or null. */
    public static byte[] data(String key) {
        synchronized (uploads) {
            return uploads.get(key);
        }
    }

    private static String add(Accounts accounts, Map<String, String> p, String key, String thumbKey) {
        Servers.check(p, p.get("timestamp"), p.get("userid"));
        Accounts.Account account = accounts.byId(p.get("userid"));
        if (account == null) return Backend.reply(0, "Unknown account", null);
        byte[] data, thumb;
        synchronized (uploads) {
            data = uploads.get(key);
            thumb = thumbKey == null ? null : uploads.get(thumbKey);
        }
        if (data == null) return Backend.reply(0, "File not uploaded", null);
        int folderId = Integer.parseInt(p.get("folderid"));
        // A recording is saved with folder 0 (RecordSoundActivity): it goes to the default videos and audio folder.
        if (folderId == 0) folderId = FileEndpoints.folders(account.userId, 1).get(0).folderId;
        FileEndpoints.StoredFile file = FileEndpoints.store(folderId, p.get("key1"), data);
        String pic = thumb != null ? FileEndpoints.serve(thumbKey, thumb) : file.address();
        account.available -= file.kb();
        return Backend.reply(1, "", "{\"FileID\":" + file.fileId + ",\"FolderID\":" + folderId
                + ",\"FileName\":" + Backend.quote(FileEndpoints.reverse(file.address()))
                + ",\"Pic\":" + Backend.quote(FileEndpoints.reverse(pic)) + "," + account.availableJson() + "}");
    }

    /** A chunk of a block: kept under the block's context, answered with its crc32 and the block's length so far. */
    private static String chunk(HttpExchange ex, String ctx) throws IOException {
        if (!upToken(ex)) return answer(ex, 401, "{\"error\":\"bad token\"}");
        byte[] data = Backend.readAll(ex.getRequestBody());
        CRC32 crc = new CRC32();
        crc.update(data);
        int offset;
        synchronized (uploads) {
            ByteArrayOutputStream block = blocks.computeIfAbsent(ctx, c -> new ByteArrayOutputStream());
            block.write(data);
            offset = block.size();
        }
        // The checksum is always empty in this stub, unlike the storage's upload host, which
        // answers one for each chunk.
        return answer(ex, 200, "{\"ctx\":" + Backend.quote(ctx) + ",\"checksum\":\"\",\"crc32\":" + crc.getValue() + ",\"offset\":" + offset + "}");
    }

    /** Whether the request's "Authorization: UpToken <token>" holds a valid token. */
    private static boolean upToken(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && validToken(auth.replaceFirst("^UpToken ", ""));
    }

    /** A token as Servers.uploadToken makes it: access key, url-safe Base64 of token(bucket, policy), policy. */
    private static boolean validToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3) return false;
        Matcher scope = Pattern.compile("\"scope\":\"([^\"]*)\"").matcher(
                new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        // Only the signature is compared: the policy's deadline is never checked against the
        // clock, so an expired token still passes here, unlike the storage service, which refuses
        // a token past its deadline.
        return scope.find() && parts[1].equals(Base64.getUrlEncoder().encodeToString(
                Servers.token(scope.group(1), parts[2]).getBytes(StandardCharsets.UTF_8)));
    }

    /** The fields of a multipart form by name (bytes kept as sent). */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) continue;
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            fields.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return fields;
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static String answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
        return null;
    }
}
