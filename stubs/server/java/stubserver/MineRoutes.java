/*
 * Part of the stand-in for the school's API server: the 我的 tab's profile, phone and settings
 * (avatar, name, sex, email, password, phone, reviewer flag, feedback, the app's about page, the
 * help and agreement pages) and an operator route that sets the app versions the update check
 * compares with.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

final class MineRoutes {
    /** The host the uploaded avatars are served from (one of LocalServer.FILE_HOSTS). */
    private static final String IMAGE_HOST = "http://images.campus-news.example/";

    private final Store store;

    MineRoutes(Store store) {
        this.store = store;
        // the help and agreement pages, served by their host as stored files
        for (Map.Entry<String, String> page : store.pages.entrySet()) {
            store.files.put(page.getKey(), page.getValue().getBytes(StandardCharsets.UTF_8));
        }
    }

    void register(LocalServer server) {
        server.route("/user/getSysUserIsExam", this::getSysUserIsExam);
        server.route("/user/changeUserHeadUrl", this::changeUserHeadUrl);
        server.route("/userinfo/changeUserName", this::changeUserName);
        server.route("/userinfo/changeUserSex", this::changeUserSex);
        server.route("/userinfo/changeUserEmail", this::changeUserEmail);
        server.route("/userinfo/updatePassWord", this::updatePassWord);
        server.route("/userinfo/changeUserTel", this::changeUserTel);
        server.route("/userSysSet/addFeedback", this::addFeedback);
        server.route("/operator/setVersion", this::setVersion);
    }

    /** appuserid: data "1" when the user reviews news and comments, else "0". */
    Reply getSysUserIsExam(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        return Reply.ok(user.reviewer ? "1" : "0");
    }

    /**
     * Multipart appuserid + headimg (the picture): stores the picture and answers with its URL,
     * which becomes the user's headUrl.
     */
    Reply changeUserHeadUrl(Req req) {
        String boundary = req.header("Content-Type").replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        Store.User user = null;
        byte[] image = null;
        String raw = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split).toLowerCase(Locale.ROOT);
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            if (head.contains("name=\"appuserid\"")) {
                user = store.userById(content.trim());
            } else if (head.contains("name=\"headimg\"")) {
                image = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (user == null || !user.token.equals(req.header("token"))) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        if (image == null || image.length == 0) {
            return Reply.fail(Reply.FAILED, "请选择图片");
        }
        String key = "head/" + user.id + "-" + System.nanoTime() + ".png";
        store.files.put(key, image);
        user.headUrl = IMAGE_HOST + key;
        return Reply.ok(user.headUrl);
    }

    /** appuserid, nickName: the new nickname. */
    Reply changeUserName(Req req) {
        return change(req, "nickName", (user, value) -> user.nickName = value);
    }

    /** appuserid, sex ("男" or "女"). */
    Reply changeUserSex(Req req) {
        if (!req.param("sex").matches("男|女")) {
            return Reply.fail(Reply.FAILED, "性别有误");
        }
        return change(req, "sex", (user, value) -> user.sex = value);
    }

    /** appuserid, eMailAddress. */
    Reply changeUserEmail(Req req) {
        if (!req.param("eMailAddress").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.fail(Reply.FAILED, "邮箱格式有误");
        }
        return change(req, "eMailAddress", (user, value) -> user.eMailAddress = value);
    }

    private Reply change(Req req, String field, BiConsumer<Store.User, String> setter) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        if (req.param(field).isEmpty()) {
            return Reply.fail(Reply.FAILED, "不能为空");
        }
        setter.accept(user, req.param(field));
        return Reply.ok(null);
    }

    /** appuserid, pwd (md5), the user's token in the "token" header: the new password. */
    Reply updatePassWord(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null || !user.token.equals(req.header("token"))) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请重新登录");
        }
        String pwd = req.param("pwd").toLowerCase(Locale.ROOT);
        if (!pwd.matches("[0-9a-f]{32}")) {
            return Reply.fail(Reply.FAILED, "密码格式不正确");
        }
        user.password = pwd;
        return Reply.ok(null);
    }

    /**
     * appuserid, telePhone (the new number), code (the SMS code issued to it): the user's phone.
     * msg "成功" on success, which is what the app checks.
     */
    Reply changeUserTel(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        String phone = req.param("telePhone");
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        String code = store.smsCodes.get(phone);
        if (code == null || !code.equals(req.param("code"))) {
            return Reply.fail(Reply.FAILED, "验证码错误");
        }
        if (store.userByPhone(phone) != null) {
            return Reply.fail(Reply.FAILED, "该手机号已被使用");
        }
        user.telePhone = phone;
        store.smsCodes.remove(phone);
        return Reply.ok(null);
    }

    /** appuserId, content: stores the feedback; an empty text is refused. */
    Reply addFeedback(Req req) {
        if (store.userById(req.param("appuserId")) == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        if (req.param("content").isEmpty()) {
            return Reply.fail(Reply.FAILED, "反馈内容不能为空");
        }
        Store.Feedback feedback = new Store.Feedback();
        feedback.appuserId = req.param("appuserId");
        feedback.content = req.param("content");
        feedback.time = System.currentTimeMillis();
        store.feedbacks.add(feedback);
        LocalServer.note("FEEDBACK " + feedback.appuserId + " " + feedback.content);
        return Reply.ok(null);
    }

    /**
     * Operator route, not called by the app: appVersion and/or minVersion set the versions the
     * update check compares the app's version header with. Answers the versions now held.
     */
    Reply setVersion(Req req) {
        if (!req.param("appVersion").isEmpty()) {
            store.appVersion = req.param("appVersion");
        }
        if (!req.param("minVersion").isEmpty()) {
            store.minVersion = req.param("minVersion");
        }
        return Reply.ok(Map.of("appVersion", store.appVersion, "minVersion", store.minVersion));
    }
}
