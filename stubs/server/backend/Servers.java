/*
 * Part of the backend stand-in: makes a Backend on a free port of this machine with every endpoint
 * the app calls registered. Later endpoints are added here.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class Servers {
    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.on("GetServerStamp.ashx", (p, ex) -> {
            check(p, "", p.get("timestamp"));
            return Backend.reply(1, "", "{\"Stamp\":" + System.currentTimeMillis()
                    + ",\"UpTokenPic\":" + Backend.quote(uploadToken("safepic-pic"))
                    + ",\"UpTokenVideo\":" + Backend.quote(uploadToken("safepic-video")) + "}");
        });
        Accounts accounts = new Accounts();
        AccountEndpoints.register(backend, accounts);
        PhoneEndpoints.register(backend, accounts);
        BoardEndpoints.register(backend, accounts);
        FileEndpoints.register(backend, accounts);
        SettingsEndpoints.register(backend, accounts);
        MeEndpoints.register(backend, accounts);
        FolderFileEndpoints.register(backend, accounts);
        StorageEndpoints.register(backend, accounts);
        return backend.start();
    }

    /** The token the app computes (TokenUtil.createToken): MD5 of the parts in order. */
    public static String token(String... parts) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Refuses a request whose token is not the one made of these parts. */
    public static void check(java.util.Map<String, String> params, String... parts) {
        if (!token(parts).equals(params.get("token"))) throw new IllegalArgumentException("token error");
    }

    /** An upload token in the storage's form: access key, signature and put policy. */
    static String uploadToken(String bucket) {
        Base64.Encoder b64 = Base64.getUrlEncoder();
        String policy = b64.encodeToString(("{\"scope\":\"" + bucket + "\",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        // The middle part is url-safe Base64 of an MD5 hex of bucket and policy in this stub,
        // unlike the storage service, whose upload tokens sign the encoded put policy with
        // HMAC-SHA1 under a secret key.
        return "safepic:" + b64.encodeToString(token(bucket, policy).getBytes(StandardCharsets.UTF_8)) + ":" + policy;
    }
}
