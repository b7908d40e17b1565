/*
 * Part of the stand-in for the school's API server: uploads. The API's upload token endpoint, and
 * a stand-in for the Qiniu upload host that the app's Qiniu SDK posts files to (zone0:
 * upload.qiniu.com, up.qiniu.com on a retry): form uploads and chunked uploads (mkblk, bput,
 * mkfile). A file is stored by its key in Store.files, where every file host serves it.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;

final class UploadRoutes {
    private static final String ACCESS_KEY = "localserver";
    /** How long a token lasts, in seconds. */
    private static final long TOKEN_LIFE = 3600;

    private final Store store;
    /** Signs the tokens this server issues; a new one at each start. */
    private final byte[] secret = new byte[20];

    UploadRoutes(Store store) {
        this.store = store;
        new SecureRandom().nextBytes(secret);
    }

    void register(LocalServer server) {
        server.route("/article/gettoken2", this::gettoken2);
        server.hostRoute("upload.qiniu.com", this::upload);
        server.hostRoute("up.qiniu.com", this::upload);
    }

    /**
     * type "1" (an image) or "2" (a video); data: an upload token, accessKey:sign:encodedPolicy,
     * whose policy {"scope","deadline"} names the bucket of that type.
     */
    Reply gettoken2(Req req) throws Exception {
        String type = req.param("type");
        if (!type.equals("1") && !type.equals("2")) {
            return Reply.fail(Reply.FAILED, "type 1 or 2");
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", type.equals("1") ? "teacher-images" : "teacher-videos");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + TOKEN_LIFE);
        String encoded = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return Reply.ok(ACCESS_KEY + ":" + sign(encoded) + ":" + encoded);
    }

    /**
     * The Qiniu upload host, answering each path as Qiniu does: POST / (multipart: file, key,
     * token) stores the file and gives {"key","hash"}; POST /mkblk/<blockSize> (body: the block's
     * first chunk) and /bput/<ctx>/<offset> (the next chunk) give {"ctx","crc32","offset"}; POST
     * /mkfile/<size>[/name/<b64 value>...] (body: the blocks' ctx joined by ",") stores the blocks
     * as one file under its key and gives {"key","hash"}. The chunked calls send the token as
     * "Authorization: UpToken <token>". A token this server did not sign or past its deadline gets
     * 401; errors are {"error"}.
     */
    Reply upload(Req req) throws Exception {
        String[] parts = req.path.split("/");
        if (req.path.equals("/")) {
            Map<String, byte[]> form = multipart(req);
            if (!validToken(text(form.get("token")))) {
                return error(401, "bad token");
            }
            byte[] file = form.get("file");
            if (file == null) {
                return error(400, "file is empty");
            }
            String key = form.containsKey("key") ? text(form.get("key")) : hash(file);
            return stored(key, file);
        }
        if (!validToken(req.header("Authorization").replaceFirst("^UpToken ", ""))) {
            return error(401, "bad token");
        }
        if (parts.length == 3 && parts[1].equals("mkblk")) {
            String ctx = UUID.randomUUID().toString();
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            block.write(req.body);
            store.uploadBlocks.put(ctx, block);
            return chunkDone(ctx, block, req.body);
        }
        if (parts.length == 4 && parts[1].equals("bput")) {
            ByteArrayOutputStream block = store.uploadBlocks.get(parts[2]);
            if (block == null || block.size() != Long.parseLong(parts[3])) {
                return error(701, "no such block or offset");
            }
            block.write(req.body);
            return chunkDone(parts[2], block, req.body);
        }
        if (parts.length >= 3 && parts[1].equals("mkfile")) {
            Map<String, String> fields = new HashMap<>();
            for (int i = 3; i + 1 < parts.length; i += 2) {
                fields.put(parts[i], new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String ctx : new String(req.body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = store.uploadBlocks.remove(ctx.trim());
                if (block == null) {
                    return error(701, "no such block");
                }
                block.writeTo(file);
            }
            if (file.size() != Long.parseLong(parts[2])) {
                return error(400, "size differs");
            }
            byte[] data = file.toByteArray();
            return stored(fields.containsKey("key") ? fields.get("key") : hash(data), data);
        }
        return error(404, "no such path");
    }

    private Reply stored(String key, byte[] data) throws Exception {
        store.files.put(key, data);
        LocalServer.note("UPLOAD " + key + " " + data.length);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("key", key);
        reply.put("hash", hash(data));
        return Reply.bare(200, reply);
    }

    private static Reply chunkDone(String ctx, ByteArrayOutputStream block, byte[] chunk) {
        CRC32 crc = new CRC32();
        crc.update(chunk);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ctx", ctx);
        reply.put("crc32", crc.getValue());
        reply.put("offset", block.size());
        return Reply.bare(200, reply);
    }

    private static Reply error(int status, String message) {
        return Reply.bare(status, Map.of("error", message));
    }

    /** Signed here and not past its deadline, with a scope. */
    private boolean validToken(String token) throws Exception {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(sign(parts[2]))) {
            return false;
        }
        JsonObject policy = Reply.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[2]),
                StandardCharsets.UTF_8), JsonObject.class);
        return policy.has("scope") && policy.get("deadline").getAsLong() >= System.currentTimeMillis() / 1000;
    }

    private String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** A content hash (SHA-1 in url-safe Base64; Qiniu's own etag is not needed here). */
    private static String hash(byte[] data) throws Exception {
        return base64(MessageDigest.getInstance("SHA-1").digest(data));
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Req req) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = req.header("Content-Type");
        int at = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[req.body.length + 2];
        // the first delimiter has no line break before it
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(req.body, 0, body, 2, req.body.length);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                        Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            start = next;
        }
        return parts;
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
}
