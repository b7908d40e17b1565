/*
 * Part of the stand-in for the school's API server: login, SMS codes, password and default school
 * of the app's users.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.Map;

final class UserRoutes {
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    UserRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/public/isLogined", this::isLogined);
        server.route("/user/pwdLogin", this::pwdLogin);
        server.route("/user/gcode", this::gcode);
        server.route("/user/mobileLogin", this::mobileLogin);
        server.route("/userinfo/changePassWord", this::changePassWord);
        server.route("/userinfo/setDeflautSchool", this::setDeflautSchool);
    }

    /** data "1" when the "token" header belongs to a user, else "0". */
    Reply isLogined(Req req) {
        return Reply.ok(store.userByToken(req.header("token")) != null ? "1" : "0");
    }

    /** mobile + pwd (md5): the user on success, else data null and a msg. */
    Reply pwdLogin(Req req) {
        Store.User user = store.userByPhone(req.param("mobile"));
        if (user != null && user.password.isEmpty()) {
            return Reply.fail(Reply.FAILED, "该账号尚未设置密码，请用验证码首次登录");
        }
        if (user == null || !user.password.equals(req.param("pwd").toLowerCase())) {
            return Reply.fail(Reply.FAILED, "手机号或密码错误");
        }
        return Reply.ok(store.userJson(user));
    }

    /**
     * Issues a new 6-digit code for the phone (any phone: a new number gets one too) and logs
     * "SMS <mobile> <code>". data.code carries it, as the older CheckPhoneActivity reads it.
     */
    Reply gcode(Req req) {
        String mobile = req.param("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail(Reply.FAILED, "请输入正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.smsCodes.put(mobile, code);
        LocalServer.note("SMS " + mobile + " " + code);
        return Reply.ok(Map.of("code", code));
    }

    private boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(store.smsCodes.get(mobile));
    }

    /** mobile + code: the user when the code issued to that phone matches. The code stays valid
     * for the password that follows. */
    Reply mobileLogin(Req req) {
        String mobile = req.param("mobile");
        if (!codeMatches(mobile, req.param("code"))) {
            return Reply.fail(Reply.FAILED, "验证码错误");
        }
        Store.User user = store.userByPhone(mobile);
        if (user == null) {
            return Reply.fail(Reply.FAILED, "该手机号尚未开通账号");
        }
        return Reply.ok(store.userJson(user));
    }

    /** appuserid, tel, pwd (md5), code: stores the password and answers "10108". */
    Reply changePassWord(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        String tel = req.param("tel");
        if (user == null || !user.telePhone.equals(tel)) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        if (!codeMatches(tel, req.param("code"))) {
            return Reply.fail(Reply.FAILED, "验证码错误");
        }
        String pwd = req.param("pwd").toLowerCase();
        if (!pwd.matches("[0-9a-f]{32}")) {
            return Reply.fail(Reply.FAILED, "密码格式不正确");
        }
        user.password = pwd;
        store.smsCodes.remove(tel);
        return new Reply("10108", "密码设置成功", null);
    }

    /** schoolid, appuserid: the user's default school, returned by the next login. */
    Reply setDeflautSchool(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        Store.School school = store.schoolById(req.intParam("schoolid", 0));
        if (school == null) {
            return Reply.fail(Reply.FAILED, "学校不存在");
        }
        user.defaultSchoolId = String.valueOf(school.ID);
        return Reply.ok(null);
    }
}
