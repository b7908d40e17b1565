/*
 * Part of the stand-in for the school's API server: homework (taskjob) sent to people of classes,
 * their replies and evaluations, flowers (payvirtualcommodity, payvirtualaccount), works and the
 * classes' dream trees. Registers the class routes (TaskGroupRoutes) too.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TaskRoutes {
    private final Store store;
    private final TaskGroupRoutes groups;

    TaskRoutes(Store store) {
        this.store = store;
        groups = new TaskGroupRoutes(store);
    }

    void register(LocalServer server) {
        groups.register(server);
        server.route("/taskjob/tlist", this::tlist);
        server.route("/taskjob/plist", this::plist);
        server.route("/taskjob/tinfo", this::tinfo);
        server.route("/taskjob/pinfo", this::pinfo);
        server.route("/taskjob/peoples", this::peoples);
        server.route("/taskjob/sendTaskjob", this::sendTaskjob);
        server.route("/taskjob/sendTasksubmit", this::sendTasksubmit);
        server.route("/taskjob/sendTaskevaluate", this::sendTaskevaluate);
        server.route("/taskjob/recommendTaskopus", this::recommendTaskopus);
        server.route("/taskjob/sendTaskopus", this::sendTaskopus);
        server.route("/payvirtualcommodity/list", this::commodityList);
        server.route("/payvirtualaccount/givegifts", this::givegifts);
        server.route("/web/dream/sendTaskDreamTree", this::sendTaskDreamTree);
        server.route("/web/dream/index", this::dreamIndex);
        server.route("/web/dream/dreamForest", this::dreamForest);
    }

    /** The user of the request's appuserid; with token true only when the "token" header is his. */
    private Store.User user(Req req, boolean token) {
        Store.User user = store.userById(req.param("appuserid"));
        return user == null || (token && !user.token.equals(req.header("token"))) ? null : user;
    }

    private static int id(Store.User user) {
        return Integer.parseInt(user.id);
    }

    /** The jobs, newest first, that pass the test. */
    private List<Store.TaskJob> jobs(java.util.function.Predicate<Store.TaskJob> test) {
        List<Store.TaskJob> found = new ArrayList<>();
        for (Store.TaskJob job : store.taskJobs) {
            if (test.test(job)) {
                found.add(job);
            }
        }
        found.sort(Comparator.comparingLong((Store.TaskJob job) -> job.addtime).reversed());
        return found;
    }

    private static Store.Receiver receiver(Store.TaskJob job, int appuserid) {
        for (Store.Receiver receiver : job.receivers) {
            if (receiver.appuserid == appuserid) {
                return receiver;
            }
        }
        return null;
    }

    /** The names of the classes the job went to, joined with "、". */
    private String classNames(Store.TaskJob job) {
        Set<String> names = new LinkedHashSet<>();
        for (Store.Receiver receiver : job.receivers) {
            Store.TaskGroup group = store.taskGroupById(receiver.taskgroupid);
            names.add(group == null ? "" : group.name);
        }
        return String.join("、", names);
    }

    /** The sender's remark name in the first class the job went to, else his name. */
    private String senderName(Store.TaskJob job) {
        for (Store.Receiver receiver : job.receivers) {
            Store.TaskGroup group = store.taskGroupById(receiver.taskgroupid);
            for (Store.GroupUser user : group == null ? List.<Store.GroupUser>of() : store.groupUsersOf(group, job.appuserid)) {
                return user.name;
            }
        }
        Store.User user = store.userById(String.valueOf(job.appuserid));
        return user == null ? "" : user.name;
    }

    private int readCount(Store.TaskJob job) {
        int read = 0;
        for (Store.Receiver receiver : job.receivers) {
            read += receiver.readstatus;
        }
        return read;
    }

    /** The fields TaskBean reads in both lists. */
    private Map<String, Object> taskJson(Store.TaskJob job, int readstatus) {
        Store.User sender = store.userById(String.valueOf(job.appuserid));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", job.id);
        json.put("appuserid", job.appuserid);
        json.put("headurl", sender == null ? "" : sender.headUrl);
        json.put("backupname", senderName(job));
        json.put("addtime", job.addtime);
        json.put("classname", classNames(job));
        json.put("content", job.content);
        json.put("pics", job.pics);
        json.put("sound", job.sounds.isEmpty() ? 0 : 1);
        json.put("isHasSound", job.sounds.isEmpty() ? 0 : 1);
        json.put("videourl", job.videourl);
        json.put("videopic", job.videopic);
        json.put("feedbackNum", job.submits.size());
        json.put("readNum", readCount(job));
        json.put("senderNum", job.receivers.size());
        json.put("encourageNum", job.encourageNum);
        json.put("readstatus", readstatus);
        return json;
    }

    /** appuserid, pageNo: a page of the homework the user sent, newest first. */
    Reply tlist(Req req) {
        Store.User user = user(req, false);
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (Store.TaskJob job : TaskGroupRoutes.page(jobs(job -> job.appuserid == id(user)), req.intParam("pageNo", 1))) {
            rows.add(taskJson(job, 1));
        }
        return Reply.ok(rows);
    }

    /** appuserid, pageNo: a page of the homework sent to the user, newest first, with his readstatus. */
    Reply plist(Req req) {
        Store.User user = user(req, false);
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (Store.TaskJob job : TaskGroupRoutes.page(jobs(job -> receiver(job, id(user)) != null), req.intParam("pageNo", 1))) {
            rows.add(taskJson(job, receiver(job, id(user)).readstatus));
        }
        return Reply.ok(rows);
    }

    private static List<Object> soundsJson(List<Store.Sound> sounds) {
        List<Object> json = new ArrayList<>();
        for (Store.Sound sound : sounds) {
            json.add(Map.of("url", sound.url, "size", sound.size));
        }
        return json;
    }

    /** TaskDetailsBean: baseinfo and the replies the viewer may see, each with its evaluation. */
    private Map<String, Object> detailsJson(Store.TaskJob job, int viewer) {
        Map<String, Object> base = new LinkedHashMap<>();
        base.put("id", job.id);
        base.put("appuserid", job.appuserid);
        base.put("name", senderName(job));
        base.put("classname", classNames(job));
        base.put("addtime", job.addtime);
        base.put("readNum", readCount(job));
        base.put("senderNum", job.receivers.size());
        base.put("feedbackNum", job.submits.size());
        base.put("content", job.content);
        base.put("sounds", soundsJson(job.sounds));
        base.put("pics", job.pics);
        base.put("videoPic", job.videopic);
        base.put("videourl", job.videourl);
        base.put("encourageNum", job.encourageNum);
        base.put("opusis", mySubmit(job, viewer) != null && school(job) != null && !recommended(job, viewer) ? 1 : 0);
        base.put("schoolName", school(job) == null ? "" : school(job).shcoolName);
        List<Object> submits = new ArrayList<>();
        for (Store.Submit submit : job.submits) {
            if (viewer != job.appuserid && submit.appuserid != viewer) {
                continue;
            }
            Store.User user = store.userById(String.valueOf(submit.appuserid));
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", submit.id);
            json.put("appuserid", submit.appuserid);
            json.put("headurl", user == null ? "" : user.headUrl);
            json.put("backupname", personName(job, submit.appuserid));
            json.put("addtime", submit.addtime);
            json.put("content", submit.content);
            json.put("sounds", soundsJson(submit.sounds));
            json.put("pics", submit.pics);
            json.put("videopic", submit.videopic);
            json.put("videourl", submit.videourl);
            json.put("encourageNum", submit.encourageNum);
            if (submit.dp != null) {
                Map<String, Object> dp = new LinkedHashMap<>();
                dp.put("id", submit.dp.id);
                dp.put("appuserid", submit.dp.appuserid);
                dp.put("content", submit.dp.content);
                dp.put("sounds", soundsJson(submit.dp.sounds));
                dp.put("pics", submit.dp.pics);
                dp.put("videoPic", submit.dp.videopic);
                dp.put("videourl", submit.dp.videourl);
                dp.put("thanksNum", submit.dp.thanksNum);
                json.put("dp", dp);
            }
            submits.add(json);
        }
        return Map.of("baseinfo", base, "tasksubmit", submits);
    }

    /** The receiver's remark name in the class the job reached him through. */
    private String personName(Store.TaskJob job, int appuserid) {
        Store.Receiver receiver = receiver(job, appuserid);
        Store.TaskGroup group = receiver == null ? null : store.taskGroupById(receiver.taskgroupid);
        for (Store.GroupUser user : group == null ? List.<Store.GroupUser>of() : store.groupUsersOf(group, appuserid)) {
            return user.name;
        }
        return "";
    }

    /** The school of the first class the job went to that has one; else null. */
    private Store.School school(Store.TaskJob job) {
        for (Store.Receiver receiver : job.receivers) {
            Store.TaskGroup group = store.taskGroupById(receiver.taskgroupid);
            if (group != null && store.schoolById(group.schoolId) != null) {
                return store.schoolById(group.schoolId);
            }
        }
        return null;
    }

    private static Store.Submit mySubmit(Store.TaskJob job, int appuserid) {
        Store.Submit mine = null;
        for (Store.Submit submit : job.submits) {
            mine = submit.appuserid == appuserid ? submit : mine;
        }
        return mine;
    }

    private boolean recommended(Store.TaskJob job, int appuserid) {
        for (Store.Work work : store.works) {
            if (work.taskjobid == job.id && work.appuserid == appuserid) {
                return true;
            }
        }
        return false;
    }

    /** taskid, appuserid: the details of a homework the user sent. */
    Reply tinfo(Req req) {
        Store.User user = user(req, false);
        Store.TaskJob job = store.taskJobById(req.intParam("taskid", 0));
        if (user == null || job == null || job.appuserid != id(user)) {
            return Reply.fail(Reply.FAILED, "作业不存在");
        }
        return Reply.ok(detailsJson(job, id(user)));
    }

    /** taskid, appuserid: the details of a homework sent to the user, who has now read it. */
    Reply pinfo(Req req) {
        Store.User user = user(req, false);
        Store.TaskJob job = store.taskJobById(req.intParam("taskid", 0));
        if (user == null || job == null || receiver(job, id(user)) == null) {
            return Reply.fail(Reply.FAILED, "作业不存在");
        }
        for (Store.Receiver receiver : job.receivers) {
            receiver.readstatus = receiver.appuserid == id(user) ? 1 : receiver.readstatus;
        }
        return Reply.ok(detailsJson(job, id(user)));
    }

    /** taskjobid: the receivers per class, ConfirmDataBean {className, peoples[]}. */
    Reply peoples(Req req) {
        Store.TaskJob job = store.taskJobById(req.intParam("taskjobid", 0));
        if (job == null) {
            return Reply.fail(Reply.FAILED, "作业不存在");
        }
        Map<Integer, List<Object>> byClass = new LinkedHashMap<>();
        for (Store.Receiver receiver : job.receivers) {
            Store.TaskGroup group = store.taskGroupById(receiver.taskgroupid);
            for (Store.GroupUser user : group == null ? List.<Store.GroupUser>of() : store.groupUsersOf(group, receiver.appuserid)) {
                if (user.type == receiver.type) {
                    Map<String, Object> person = new LinkedHashMap<>();
                    person.put("headUrl", user.headUrl);
                    person.put("backname", user.name);
                    person.put("nickName", user.nickName);
                    person.put("tel", user.tel);
                    person.put("readstatus", receiver.readstatus);
                    byClass.computeIfAbsent(group.id, id -> new ArrayList<>()).add(person);
                }
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> entry : byClass.entrySet()) {
            rows.add(Map.of("className", store.taskGroupById(entry.getKey()).name, "peoples", entry.getValue()));
        }
        return Reply.ok(rows);
    }

    /** Fills a post from soundurl ([{"soundurl","size"}] or ""), conment, videourl, videoimg, imgurls (["url"] or ""). */
    private static void fill(Store.Post post, Req req) {
        post.addtime = System.currentTimeMillis();
        post.content = req.param("conment");
        if (!req.param("soundurl").isEmpty()) {
            for (JsonElement element : JsonParser.parseString(req.param("soundurl")).getAsJsonArray()) {
                Store.Sound sound = new Store.Sound();
                sound.url = element.getAsJsonObject().get("soundurl").getAsString();
                sound.size = element.getAsJsonObject().get("size").getAsInt();
                post.sounds.add(sound);
            }
        }
        post.pics = strings(req.param("imgurls"));
        post.videourl = req.param("videourl");
        post.videopic = req.param("videoimg");
    }

    private static List<String> strings(String json) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(element.getAsString());
        }
        return list;
    }

    private static boolean empty(Store.Post post) {
        return post.content.isEmpty() && post.sounds.isEmpty() && post.pics.isEmpty() && post.videourl.isEmpty();
    }

    /**
     * appuserid (and his "token" header), groupids ([{"taskgroupid",
     * "taskgroupusers":[{"appuserid","type"}]}], classes he teaches), soundurl, conment, videourl,
     * videoimg, imgurls: sends a homework; data {taskjobid}.
     */
    Reply sendTaskjob(Req req) {
        Store.User user = user(req, true);
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        Store.TaskJob job = new Store.TaskJob();
        fill(job, req);
        job.appuserid = id(user);
        for (JsonElement element : JsonParser.parseString(req.param("groupids")).getAsJsonArray()) {
            JsonObject chosen = element.getAsJsonObject();
            Store.TaskGroup group = store.taskGroupById(chosen.get("taskgroupid").getAsInt());
            if (group == null || !TaskGroupRoutes.isTeacher(group, job.appuserid)) {
                return Reply.fail(Reply.FAILED, "没有发送权限");
            }
            for (JsonElement person : chosen.getAsJsonArray("taskgroupusers")) {
                Store.Receiver receiver = new Store.Receiver();
                receiver.taskgroupid = group.id;
                receiver.appuserid = person.getAsJsonObject().get("appuserid").getAsInt();
                receiver.type = person.getAsJsonObject().get("type").getAsInt();
                if (receiver(job, receiver.appuserid) == null && !store.groupUsersOf(group, receiver.appuserid).isEmpty()) {
                    job.receivers.add(receiver);
                }
            }
        }
        if (job.receivers.isEmpty() || empty(job)) {
            return Reply.fail(Reply.FAILED, job.receivers.isEmpty() ? "请选择接收人" : "请输入内容");
        }
        job.id = store.nextTaskId();
        store.taskJobs.add(job);
        return Reply.ok(Map.of("taskjobid", job.id));
    }

    /** appuserid (and token), taskjobid, tasksubmitid -1, and the content fields: a receiver's reply. */
    Reply sendTasksubmit(Req req) {
        Store.User user = user(req, true);
        Store.TaskJob job = store.taskJobById(req.intParam("taskjobid", 0));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        Store.Submit submit = new Store.Submit();
        fill(submit, req);
        if (job == null || receiver(job, id(user)) == null || empty(submit)) {
            return Reply.fail(Reply.FAILED, job == null || receiver(job, id(user)) == null ? "作业不存在" : "请输入内容");
        }
        submit.id = store.nextTaskId();
        submit.appuserid = id(user);
        receiver(job, id(user)).readstatus = 1;
        job.submits.add(submit);
        return Reply.ok(Map.of("tasksubmitid", submit.id));
    }

    /** appuserid (and token), taskjobid, tasksubmitid, and the content fields: the sender's evaluation of a reply. */
    Reply sendTaskevaluate(Req req) {
        Store.User user = user(req, true);
        Store.TaskJob job = store.taskJobById(req.intParam("taskjobid", 0));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        Store.Evaluate dp = new Store.Evaluate();
        fill(dp, req);
        Store.Submit target = null;
        for (Store.Submit submit : job == null || job.appuserid != id(user) ? List.<Store.Submit>of() : job.submits) {
            target = submit.id == req.intParam("tasksubmitid", 0) ? submit : target;
        }
        if (target == null || empty(dp)) {
            return Reply.fail(Reply.FAILED, target == null ? "回复不存在" : "请输入内容");
        }
        dp.id = store.nextTaskId();
        dp.appuserid = id(user);
        target.dp = dp;
        return Reply.ok(Map.of("tasksubmitid", target.id));
    }

    /** taskjobid, appuserid: the receiver's reply becomes a work of the class's school, logged as "WORK <json>". */
    Reply recommendTaskopus(Req req) {
        Store.User user = user(req, false);
        Store.TaskJob job = store.taskJobById(req.intParam("taskjobid", 0));
        Store.Submit submit = user == null || job == null ? null : mySubmit(job, id(user));
        if (submit == null || school(job) == null || recommended(job, id(user))) {
            return Reply.fail(Reply.FAILED, "不能推荐");
        }
        Store.Work work = new Store.Work();
        work.id = store.nextTaskId();
        work.appuserid = id(user);
        work.taskjobid = job.id;
        work.taskgroupid = receiver(job, id(user)).taskgroupid;
        work.schoolid = school(job).ID;
        work.content = submit.content;
        work.classname = classNames(job);
        work.author = personName(job, id(user));
        work.pics = submit.pics;
        work.addtime = System.currentTimeMillis();
        store.works.add(work);
        LocalServer.note("WORK " + Reply.GSON.toJson(work));
        return Reply.ok(String.valueOf(work.id));
    }

    /**
     * appuserid, groupids ("[<one class>]"), schoolid, conment, classname, author, imgurls
     * (["url"]), membertype (1 学生组, 2 老师组), schooltype (1-3), opustype (1-4): stores a work
     * and logs it as "WORK <json>"; data {opusid}.
     */
    Reply sendTaskopus(Req req) {
        Store.User user = user(req, false);
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        JsonArray chosen = JsonParser.parseString(req.param("groupids")).getAsJsonArray();
        Store.TaskGroup group = chosen.size() != 1 ? null
                : store.taskGroupById(chosen.get(0).getAsJsonObject().get("taskgroupid").getAsInt());
        Store.School school = store.schoolById(req.intParam("schoolid", 0));
        if (group == null || !TaskGroupRoutes.isTeacher(group, id(user)) || school == null || group.schoolId != school.ID) {
            return Reply.fail(Reply.FAILED, "请选择学校的一个班级");
        }
        if (req.param("author").isEmpty() || !req.param("membertype").matches("[12]")
                || !req.param("schooltype").matches("[123]") || !req.param("opustype").matches("[1-4]")) {
            return Reply.fail(Reply.FAILED, "请填写作者和作品类型");
        }
        Store.Work work = new Store.Work();
        work.id = store.nextTaskId();
        work.appuserid = id(user);
        work.taskgroupid = group.id;
        work.schoolid = school.ID;
        work.content = req.param("conment");
        work.classname = req.param("classname");
        work.author = req.param("author");
        work.pics = strings(req.param("imgurls"));
        work.membertype = req.param("membertype");
        work.schooltype = req.param("schooltype");
        work.opustype = req.param("opustype");
        work.addtime = System.currentTimeMillis();
        store.works.add(work);
        // no screen lists works: the log shows what was stored
        LocalServer.note("WORK " + Reply.GSON.toJson(work));
        return Reply.ok(Map.of("opusid", work.id));
    }

    /** appuserid: the commodities with the user's flowers as flowernum (TaskSendFlowerBean). */
    Reply commodityList(Req req) {
        Store.User user = user(req, false);
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (Store.Commodity commodity : store.commodities) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", commodity.id);
            json.put("commodityName", commodity.commodityName);
            json.put("price", commodity.price);
            json.put("picUrl", commodity.picUrl);
            json.put("status", commodity.status);
            json.put("flowernum", store.flowersOf(user.id));
            rows.add(json);
        }
        return Reply.ok(rows);
    }

    /**
     * appuserid, commodityId, toappuserid, sid, type (3 a homework, 2 a reply, 1 an evaluation),
     * num: gives flowers to the author of that item; data {msg} in every case.
     */
    Reply givegifts(Req req) {
        Store.User user = user(req, false);
        int num = req.intParam("num", 0);
        int to = req.intParam("toappuserid", 0);
        int sid = req.intParam("sid", 0);
        int type = req.intParam("type", 0);
        if (user == null) {
            return new Reply(Reply.NOT_LOGGED_IN, "请先登录", Map.of("msg", "请先登录"));
        }
        if (num <= 0 || store.flowersOf(user.id) < num) {
            return new Reply(Reply.FAILED, "鲜花数量不足", Map.of("msg", "鲜花数量不足"));
        }
        boolean found = false;
        for (Store.TaskJob job : store.taskJobs) {
            if (type == 3 && job.id == sid && job.appuserid == to) {
                job.encourageNum += num;
                found = true;
            }
            for (Store.Submit submit : job.submits) {
                if (type == 2 && submit.id == sid && submit.appuserid == to) {
                    submit.encourageNum += num;
                    found = true;
                } else if (type == 1 && submit.dp != null && submit.dp.id == sid && submit.dp.appuserid == to) {
                    submit.dp.thanksNum += num;
                    found = true;
                }
            }
        }
        if (!found || to == id(user)) {
            return new Reply(Reply.FAILED, "不能赠送", Map.of("msg", "不能赠送"));
        }
        store.addFlowers(user.id, -num, "赠送鲜花");
        store.addFlowers(String.valueOf(to), num, "获赠鲜花");
        return Reply.ok(Map.of("msg", "赠送成功"));
    }

    /** appuserid (and token), taskgroupid, content, picurl: posts a dream to a class the user is in. */
    Reply sendTaskDreamTree(Req req) {
        Store.User user = user(req, true);
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        Store.TaskGroup group = store.taskGroupById(req.intParam("taskgroupid", 0));
        if (group == null || store.groupUsersOf(group, id(user)).isEmpty() || req.param("content").isEmpty()) {
            return Reply.fail(Reply.FAILED, group == null ? "班级不存在" : "请输入梦想");
        }
        Store.Dream dream = new Store.Dream();
        dream.id = store.nextTaskId();
        dream.appuserid = id(user);
        dream.taskgroupid = group.id;
        dream.content = req.param("content");
        dream.picurl = req.param("picurl");
        dream.addtime = System.currentTimeMillis();
        store.dreams.add(dream);
        return Reply.ok(String.valueOf(dream.id));
    }

    /** GET appuserid, taskgroupid with the user's "token" header: the class's dream tree page. */
    Reply dreamIndex(Req req) {
        Store.TaskGroup group = store.taskGroupById(req.intParam("taskgroupid", 0));
        Store.User user = store.userByToken(req.header("token"));
        if (group == null || user == null) {
            return Reply.page(html("梦想树", "<p>请先登录</p>"));
        }
        return Reply.page(html(group.name + "的梦想树", dreams(List.of(group.id))));
    }

    /** GET appuserid, taskgroupid with the "token" header: the dreams of every class of the class's school. */
    Reply dreamForest(Req req) {
        Store.TaskGroup group = store.taskGroupById(req.intParam("taskgroupid", 0));
        if (group == null || store.userByToken(req.header("token")) == null) {
            return Reply.page(html("梦想森林", "<p>请先登录</p>"));
        }
        List<Integer> ids = new ArrayList<>();
        for (Store.TaskGroup other : store.taskGroups) {
            if (other.schoolId == group.schoolId) {
                ids.add(other.id);
            }
        }
        Store.School school = store.schoolById(group.schoolId);
        return Reply.page(html((school == null ? "" : school.shcoolName) + "的梦想森林", dreams(ids)));
    }

    private String dreams(List<Integer> groupIds) {
        StringBuilder body = new StringBuilder();
        for (Store.Dream dream : store.dreams) {
            if (groupIds.contains(dream.taskgroupid)) {
                Store.User user = store.userById(String.valueOf(dream.appuserid));
                body.append("<div class=\"dream\"><b>").append(escape(user == null ? "" : user.name)).append("</b> ")
                        .append(escape(dream.content));
                if (!dream.picurl.isEmpty()) {
                    body.append("<br><img src=\"").append(escape(dream.picurl)).append("\" width=\"120\">");
                }
                body.append("</div>\n");
            }
        }
        return body.length() == 0 ? "<p>还没有梦想</p>" : body.toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3>\n" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
