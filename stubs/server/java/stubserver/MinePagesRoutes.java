/*
 * Part of the stand-in for the school's API server: the 我的 pages that need no articles: the
 * followed schools, the flower and points pages with their rules, and the school-space
 * applications.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class MinePagesRoutes {
    /** ConcernSchoolActivity takes a page of more than 14 schools as full and offers the next. */
    static final int PAGE_SIZE = 15;

    private final Store store;

    MinePagesRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/attention/myAttention", this::myAttention);
        server.route("/web/x/myflowers", req -> recordsPage(req, store.flowers, "我的鲜花", "朵"));
        server.route("/web/x/mybonuslist", req -> recordsPage(req, store.points, "我的积分", "分"));
        server.route("/html/flowers-rule.html", req -> rulesPage("flowers-rule"));
        server.route("/html/integral-rule.html", req -> rulesPage("integral-rule"));
        server.route("/examSchool/findExamSchool", this::findExamSchool);
        server.route("/examSchool/sendExamSchool", this::sendExamSchool);
    }

    /** appuserId, pageNo (from 1): a page of the schools the user follows, each with countNo. */
    Reply myAttention(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        int page = Math.max(1, req.intParam("pageNo", 1));
        List<Object> result = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(user.follows.size(), page * PAGE_SIZE); i++) {
            Store.School school = store.schoolById(user.follows.get(i));
            if (school != null) {
                Map<String, Object> json = store.schoolJson(school);
                json.put("countNo", store.followers(school));
                result.add(json);
            }
        }
        return Reply.ok(result);
    }

    /** appuserid (query): an HTML page with the user's total and each record, the latest first. */
    Reply recordsPage(Req req, List<Store.Record> records, String title, String unit) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.page("<html><body><p>请先登录</p></body></html>");
        }
        List<Store.Record> mine = Store.recordsOf(records, user);
        int total = 0;
        StringBuilder rows = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (Store.Record record : mine) {
            total += record.num;
            rows.append("<li>").append(escape(record.reason)).append(" ")
                    .append(record.num > 0 ? "+" : "").append(record.num).append(unit)
                    .append(" <small>").append(format.format(new Date(record.time))).append("</small></li>");
        }
        return Reply.page("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + escape(user.nickName) + "</h3><p class=\"total\">" + title + "：" + total + unit + "</p>"
                + "<ul>" + rows + "</ul></body></html>");
    }

    /** The stored rules page. */
    Reply rulesPage(String name) {
        return Reply.page(store.rules.getOrDefault(name, "<html><body></body></html>"));
    }

    /** appuserid: the user's applications, the latest first (the app's JoinBean). */
    Reply findExamSchool(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        List<Store.Application> found = new ArrayList<>();
        for (Store.Application application : store.applications) {
            if (application.appuserid.equals(user.id)) {
                found.add(application);
            }
        }
        found.sort((a, b) -> Long.compare(b.addtime, a.addtime));
        return Reply.ok(found);
    }

    /**
     * appuserid, schoolName, schoolType (levels 1..6, comma-separated), userName, userTel, email,
     * sysName, sysTel: stores a waiting application. School name, applicant, phone and a level are
     * required.
     */
    Reply sendExamSchool(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        Store.Application application = new Store.Application();
        application.appuserid = user.id;
        application.schoolName = req.param("schoolName");
        application.schoolType = req.param("schoolType");
        application.userName = req.param("userName");
        application.userTel = req.param("userTel");
        if (application.schoolName.isEmpty() || application.userName.isEmpty() || application.userTel.isEmpty()
                || !application.schoolType.matches("[1-6](,[1-6])*")) {
            return Reply.fail(Reply.FAILED, "请填写学校名称、学校类型、申请人和电话");
        }
        application.email = req.param("email");
        application.sysName = req.param("sysName");
        application.sysTel = req.param("sysTel");
        application.examStatus = "0";
        application.examDescribe = "";
        application.sysUser = "";
        application.sysPwd = "";
        application.aptitudeImg = "";
        application.addtime = System.currentTimeMillis();
        store.applications.add(application);
        return Reply.ok(null);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
