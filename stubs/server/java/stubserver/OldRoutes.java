/*
 * Part of the stand-in for the school's API server: the endpoints of the older screens that no
 * other *Routes class serves (school introduction, also the app's about page that the main
 * FeedbackActivity reads; the union school picker, privacy, identities and their back-office
 * passwords). The tails they share with the main version are served by the other classes.
 */
package stubserver;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OldRoutes {
    /** The schoolId under which the app asks for its own about page. */
    private static final int APP_ABOUT_ID = 999;

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    OldRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/school/getSchoolInfo", this::getSchoolInfo);
        server.route("/school/getSearchSchoolList", this::getSearchSchoolList);
        server.route("/school/getPySchoolList", this::getPySchoolList);
        server.route("/userSysSet/setIsShowTel", this::setIsShowTel);
        server.route("/myidentity/getTeacherIdentity", this::getTeacherIdentity);
        server.route("/myidentity/resetCMSPassWord", this::resetCMSPassWord);
    }

    /**
     * schoolId, appuserId (optional): {shcoolName, about (HTML), pics}; "" and [] when none is
     * stored. schoolId 999 is the app's own about page (FeedbackActivity): {about}.
     */
    Reply getSchoolInfo(Req req) {
        if (req.intParam("schoolId", 0) == APP_ABOUT_ID) {
            return Reply.ok(Map.of("about", store.appAbout));
        }
        Store.School school = store.schoolById(req.intParam("schoolId", 0));
        if (school == null) {
            return Reply.fail(Reply.FAILED, "学校不存在");
        }
        Store.SchoolAbout about = store.schoolAbout.get(String.valueOf(school.ID));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shcoolName", school.shcoolName);
        data.put("about", about == null ? "" : about.about);
        data.put("pics", about == null ? List.of() : about.pics);
        return Reply.ok(data);
    }

    /** appuserid ("" for a guest): {hotschool: the schools marked hot, myschool: the user's schools}. */
    Reply getSearchSchoolList(Req req) {
        List<Object> hot = new ArrayList<>();
        for (Store.School school : store.schools) {
            if (school.hot) {
                hot.add(store.schoolJson(school));
            }
        }
        List<Object> mine = new ArrayList<>();
        Store.User user = store.userById(req.param("appuserid"));
        if (user != null) {
            for (Store.School school : store.schoolsOf(user.id)) {
                mine.add(store.schoolJson(school));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hotschool", hot);
        data.put("myschool", mine);
        return Reply.ok(data);
    }

    /**
     * schoolName: every school whose name holds that text, or whose name's pinyin or its initials
     * hold it (any case, spaces ignored); an empty text finds none.
     */
    Reply getPySchoolList(Req req) {
        String name = req.param("schoolName");
        String letters = name.replaceAll("\\s", "").toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (Store.School school : store.schools) {
            String[] pinyin = pinyin(school.shcoolName);
            if (!name.isEmpty() && school.shcoolName.contains(name) || !letters.isEmpty()
                    && (pinyin[0].contains(letters) || pinyin[1].contains(letters))) {
                found.add(store.schoolJson(school));
            }
        }
        return Reply.ok(found);
    }

    /** The name's pinyin without tones and its initials, lower case, without spaces; other characters stay. */
    private static String[] pinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder whole = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        for (char c : name.toLowerCase(Locale.ROOT).replaceAll("\\s", "").toCharArray()) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            String syllable = readings == null || readings.length == 0 ? String.valueOf(c) : readings[0];
            whole.append(syllable);
            initials.append(syllable.charAt(0));
        }
        return new String[] {whole.toString(), initials.toString()};
    }

    /** appuserId, showStatus 1/0: the user's isShowTel becomes "true"/"false". */
    Reply setIsShowTel(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        String status = req.param("showStatus");
        if (!status.equals("1") && !status.equals("0")) {
            return Reply.fail(Reply.FAILED, "参数错误");
        }
        user.isShowTel = String.valueOf(status.equals("1"));
        return Reply.ok(null);
    }

    /** appuserid: the user's teacher identities {userName, passWord (the back-office login), schoolName, name, schoolId}. */
    Reply getTeacherIdentity(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        List<Object> data = new ArrayList<>();
        for (Store.Identity identity : store.identitiesOf(user.id, Store.TEACHER)) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("userName", identity.userName);
            json.put("passWord", identity.passWord);
            json.put("schoolName", store.schoolById(identity.schoolId).shcoolName);
            json.put("name", user.name);
            json.put("schoolId", identity.schoolId);
            data.add(json);
        }
        return Reply.ok(data);
    }

    /** appuserid, schoolid (GET): a new 6-digit back-office password for the user's teacher identity there. */
    Reply resetCMSPassWord(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        Store.Identity identity = store.identityAt(user.id, req.intParam("schoolid", 0), Store.TEACHER);
        if (identity == null) {
            return Reply.fail(Reply.FAILED, "您在该学校没有教师身份");
        }
        String password;
        do {
            password = String.format("%06d", random.nextInt(1_000_000));
        } while (password.equals(identity.passWord));
        identity.passWord = password;
        return Reply.ok(null);
    }
}
