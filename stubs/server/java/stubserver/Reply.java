/*
 * Part of the stand-in for the school's API server: the JSON envelope every endpoint answers with,
 * {"code":"200","msg":"...","data":...}; code is always a String.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {
    static final String OK = "200";
    /** Wrong or missing input (code, password, school...). */
    static final String FAILED = "10001";
    /** Unknown user id or token: the code the app answers by asking for a login. */
    static final String NOT_LOGGED_IN = "10010";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson WITH_NULLS = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final String code;
    final String msg;
    final Object data;
    /** Fields written beside data (the article counters of RequestListBean, commentCount). */
    final Map<String, Object> extra = new LinkedHashMap<>();

    Reply(String code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /** Success; ChangePhoneActivity takes the msg "成功" as success. */
    static Reply ok(Object data) {
        return new Reply(OK, "成功", data);
    }

    static Reply fail(String code, String msg) {
        return new Reply(code, msg, null);
    }

    /** A web page (the dream tree's); the server sends data, a String, as text/html. */
    static Reply page(String html) {
        return new Reply(OK, "html", html);
    }

    boolean isPage() {
        return "html".equals(msg) && data instanceof String;
    }

    /** The HTTP status: 200 but for a bare reply. */
    int status = 200;
    /** When true, data alone is the body, with no envelope (the upload host answers so). */
    boolean bare;

    /** A reply whose body is data alone, with this HTTP status. */
    static Reply bare(int status, Object data) {
        Reply reply = new Reply(String.valueOf(status), "", data);
        reply.status = status;
        reply.bare = true;
        return reply;
    }

    String toJson() {
        if (bare) {
            return GSON.toJson(data);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        // data is written even when null; null fields inside it are left out
        JsonElement tree = data == null ? JsonNull.INSTANCE
                : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
        envelope.add("data", tree);
        extra.forEach((name, value) -> envelope.add(name, GSON.toJsonTree(value)));
        return WITH_NULLS.toJson(envelope);
    }
}
