/*
 * Part of the stand-in for the school's API server: the contacts book (a user's classes with
 * their people) and the message tab's reminders of notices and leave requests.
 */
package stubserver;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ChatRoutes {
    private final Store store;

    ChatRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/addressList/getmyaddresslist", this::getmyaddresslist);
        server.route("/noticeRemind/findNoticeRemind", this::findNoticeRemind);
        server.route("/noticeRemind/findOneNoticeRemind", this::findOneNoticeRemind);
    }

    /**
     * appuserid: the classes the user is in, as [{name, list: [{appuserid, name, nickName,
     * telePhone, headUrl, grade}]}], each class's people sorted by the pinyin of their names.
     */
    Reply getmyaddresslist(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        Collator pinyin = Collator.getInstance(Locale.CHINA);
        List<Object> classes = new ArrayList<>();
        for (Store.TaskGroup group : store.taskGroupsOf(Integer.parseInt(user.id))) {
            List<Store.GroupUser> people = new ArrayList<>(group.users);
            people.sort(Comparator.comparing((Store.GroupUser person) -> person.name, pinyin));
            List<Object> list = new ArrayList<>();
            for (Store.GroupUser person : people) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("appuserid", String.valueOf(person.appuserid));
                json.put("name", person.name);
                json.put("nickName", person.nickName);
                json.put("telePhone", person.tel);
                json.put("headUrl", person.headUrl);
                json.put("grade", String.valueOf(store.grades.getOrDefault(String.valueOf(person.appuserid), 0)));
                list.add(json);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("name", group.name);
            json.put("list", list);
            classes.add(json);
        }
        return Reply.ok(classes);
    }

    /**
     * appuserId, pageNo (from 1): a page of the user's reminders, the newest first, as WarnBean
     * reads them: {id, noticeId, noticeType "1" notice / "2" leave, typeName, title, createTime
     * (ms), status "1" read / "0" unread}.
     */
    Reply findNoticeRemind(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        List<Object> rows = new ArrayList<>();
        for (Store.Remind remind : store.remindsOf(user.id)) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", String.valueOf(remind.id));
            json.put("noticeId", String.valueOf(remind.targetId));
            json.put("noticeType", String.valueOf(remind.type));
            json.put("typeName", remind.type == Store.REMIND_NOTICE ? "通知" : "请假");
            json.put("title", remind.title);
            json.put("createTime", String.valueOf(remind.createTime));
            json.put("status", remind.read ? "1" : "0");
            rows.add(json);
        }
        return Reply.ok(NoticeRoutes.page(rows, req.intParam("pageNo", 1)));
    }

    /** appuserId, noticeRemindId: marks the user's reminder read. */
    Reply findOneNoticeRemind(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        Store.Remind remind = store.remindOf(user.id, req.intParam("noticeRemindId", 0));
        if (remind == null) {
            return Reply.fail(Reply.FAILED, "提醒不存在");
        }
        remind.read = true;
        return new Reply(Reply.OK, "成功", null);
    }
}
