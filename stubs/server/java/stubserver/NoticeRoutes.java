/*
 * Part of the stand-in for the school's API server: notices a teacher sends to teachers, parents
 * or students, their confirmation and revoking.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class NoticeRoutes {
    static final int PAGE_SIZE = 10;
    /** The host the notices' pictures are served from. */
    static final String PIC_HOST = "http://images.campus-news.example/";

    private final Store store;

    NoticeRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/notice/teacherSendNotice", this::teacherSendNotice);
        server.route("/notice/findMyNotice", this::findMyNotice);
        server.route("/notice/findMySendNotice", this::findMySendNotice);
        server.route("/notice/findMyOneNotice", this::findMyOneNotice);
        server.route("/notice/findMySendOneNotice", this::findMySendOneNotice);
        server.route("/notice/confirmMyNotice", this::confirmMyNotice);
        server.route("/notice/revokeMySendOneNotice", this::revokeMySendOneNotice);
        server.route("/notice/findConfirmNotice", this::findConfirmNotice);
    }

    /**
     * A form, or multipart with the files "pics": fromAppuserId (a teacher at schoolId), schoolId,
     * noticeType (1 teachers, 2 parents, 3 students), title, content, toAppusers
     * "['id_name',...]". The notice reaches each receiver's list and the sender's.
     */
    Reply teacherSendNotice(Req req) {
        Map<String, String> fields = new LinkedHashMap<>(req.params);
        List<byte[]> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        parseMultipart(req, fields, files, names);
        Store.User from = store.userById(fields.getOrDefault("fromAppuserId", "").trim());
        if (from == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        int schoolId = parseInt(fields.get("schoolId"));
        int noticeType = parseInt(fields.get("noticeType"));
        String title = fields.getOrDefault("title", "").trim();
        String content = fields.getOrDefault("content", "").trim();
        List<String> to = new ArrayList<>();
        for (String entry : fields.getOrDefault("toAppusers", "").replaceAll("^\\s*\\[|\\]\\s*$", "").split(",")) {
            String id = entry.trim().replaceAll("^'|'$", "").replaceFirst("_.*$", "");
            if (store.identityAt(id, schoolId, noticeType) != null && !to.contains(id)) {
                to.add(id);
            }
        }
        if (store.identityAt(from.id, schoolId, Store.TEACHER) == null) {
            return Reply.fail(Reply.FAILED, "不是该校教师");
        } else if (title.isEmpty() || content.isEmpty()) {
            return Reply.fail(Reply.FAILED, "请填写标题和内容");
        } else if (to.isEmpty()) {
            return Reply.fail(Reply.FAILED, "请选择收件人");
        }
        List<String> pics = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            String name = names.get(i).toLowerCase(Locale.ROOT);
            String key = "notice/" + store.nextId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            store.files.put(key, files.get(i));
            pics.add(PIC_HOST + key);
        }
        store.addNotice(from.id, schoolId, noticeType, title, content, pics, to);
        return new Reply(Reply.OK, "发送成功", null);
    }

    /** appuserId, pageNo (from 1): a page of the notices sent to the user, newest first. */
    Reply findMyNotice(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        List<Object> rows = new ArrayList<>();
        for (Store.Notice notice : newestFirst()) {
            Store.NoticeReceiver receiver = store.receiverOf(notice, user.id);
            if (receiver != null) {
                rows.add(rowJson(notice, receiver.id, status(notice, receiver)));
            }
        }
        return Reply.ok(page(rows, req.intParam("pageNo", 1)));
    }

    /** appuserId, pageNo (from 1): a page of the notices the user sent, newest first. */
    Reply findMySendNotice(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        List<Object> rows = new ArrayList<>();
        for (Store.Notice notice : newestFirst()) {
            if (notice.fromUserId.equals(user.id)) {
                rows.add(rowJson(notice, 0, notice.isDel == 1 ? 2 : 0));
            }
        }
        return Reply.ok(page(rows, req.intParam("pageNo", 1)));
    }

    /** noticeId, appuserId (a receiver): the notice with the user's state and noticeConId. */
    Reply findMyOneNotice(Req req) {
        Store.Notice notice = store.noticeById(req.intParam("noticeId", 0));
        Store.NoticeReceiver receiver = notice == null ? null : store.receiverOf(notice, req.param("appuserId"));
        if (receiver == null) {
            return Reply.fail(Reply.FAILED, "通知不存在");
        }
        return Reply.ok(detailJson(notice, receiver.id, status(notice, receiver)));
    }

    /** noticeId, appuserId (its sender): the notice with its confirmed and total counts. */
    Reply findMySendOneNotice(Req req) {
        Store.Notice notice = sentBy(req);
        if (notice == null) {
            return Reply.fail(Reply.FAILED, "通知不存在");
        }
        return Reply.ok(detailJson(notice, 0, notice.isDel == 1 ? 2 : 0));
    }

    /** noticeConId, appuserId (that receiver): confirms the notice unless it was revoked. */
    Reply confirmMyNotice(Req req) {
        int conId = req.intParam("noticeConId", 0);
        for (Store.Notice notice : store.notices) {
            Store.NoticeReceiver receiver = store.receiverOf(notice, req.param("appuserId"));
            if (receiver != null && receiver.id == conId) {
                if (notice.isDel == 1) {
                    return Reply.fail(Reply.FAILED, "通知已撤回");
                }
                receiver.confirmed = true;
                return new Reply(Reply.OK, "确认成功", null);
            }
        }
        return Reply.fail(Reply.FAILED, "通知不存在");
    }

    /** noticeId, appuserId (its sender): revokes the notice for everyone. */
    Reply revokeMySendOneNotice(Req req) {
        Store.Notice notice = sentBy(req);
        if (notice == null) {
            return Reply.fail(Reply.FAILED, "通知不存在");
        }
        notice.isDel = 1;
        return new Reply(Reply.OK, "撤回成功", null);
    }

    /** appuserId (the sender), noticeId: {isConfirm, total, persons [{headUrl, toUserName, status}]}. */
    Reply findConfirmNotice(Req req) {
        Store.Notice notice = sentBy(req);
        if (notice == null) {
            return Reply.fail(Reply.FAILED, "通知不存在");
        }
        List<Object> persons = new ArrayList<>();
        for (Store.NoticeReceiver receiver : notice.receivers) {
            Map<String, Object> contact = store.contactJson(store.userById(receiver.userId));
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("headUrl", contact.get("headUrl"));
            json.put("toUserName", contact.get("name"));
            json.put("status", status(notice, receiver));
            persons.add(json);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isConfirm", store.confirmedCount(notice));
        data.put("total", notice.receivers.size());
        data.put("persons", persons);
        return Reply.ok(data);
    }

    /** The notice of noticeId when appuserId sent it, else null. */
    private Store.Notice sentBy(Req req) {
        Store.Notice notice = store.noticeById(req.intParam("noticeId", 0));
        return notice != null && notice.fromUserId.equals(req.param("appuserId")) ? notice : null;
    }

    /** A receiver's state as an index into the app's notice status array: 0 open, 1 confirmed, 2 revoked. */
    private static int status(Store.Notice notice, Store.NoticeReceiver receiver) {
        return notice.isDel == 1 ? 2 : receiver.confirmed ? 1 : 0;
    }

    private List<Store.Notice> newestFirst() {
        List<Store.Notice> sorted = new ArrayList<>(store.notices);
        sorted.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return sorted;
    }

    static List<Object> page(List<Object> rows, int pageNo) {
        int from = Math.max(0, (pageNo - 1) * PAGE_SIZE);
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size())));
    }

    /** A row as NoticeBean reads it. */
    private Map<String, Object> rowJson(Store.Notice notice, int conId, int status) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("noticeId", notice.id);
        json.put("noticeConId", conId);
        json.put("title", notice.title);
        json.put("name", store.contactJson(store.userById(notice.fromUserId)).get("name"));
        json.put("createTime", notice.createTime);
        json.put("status", status);
        return json;
    }

    /** The notice as NoticeDatailBean reads it. */
    private Map<String, Object> detailJson(Store.Notice notice, int conId, int status) {
        Store.School school = store.schoolById(notice.schoolId);
        Map<String, Object> json = rowJson(notice, conId, status);
        json.put("shcoolName", school == null ? "" : school.shcoolName);
        json.put("content", notice.content);
        json.put("pics", notice.pics);
        json.put("isDel", notice.isDel);
        json.put("isConfirm", store.confirmedCount(notice));
        json.put("total", notice.receivers.size());
        return json;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Adds the fields of a multipart/form-data body to fields, and each file part's bytes and
     * file name to files and names. Does nothing for another body.
     */
    static void parseMultipart(Req req, Map<String, String> fields, List<byte[]> files, List<String> names) {
        String type = req.header("Content-Type");
        int at = type.indexOf("boundary=");
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || at < 0) {
            return;
        }
        // ISO-8859-1 keeps one char per byte, so the parts can be cut as text and read back as bytes
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(at + 9).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4);
            value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                files.add(bytes);
                names.add(file.group(1));
            } else {
                fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
