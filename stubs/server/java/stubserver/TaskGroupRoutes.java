/*
 * Part of the stand-in for the school's API server: classes (task groups), their teachers and
 * members, the schools a class can belong to and the chooser of a homework's receivers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TaskGroupRoutes {
    /** Every paged list of this area holds 15 rows; a shorter page is the last. */
    static final int PAGE_SIZE = 15;

    private final Store store;

    TaskGroupRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/taskgroup/groupuserschool", this::groupuserschool);
        server.route("/taskgroup/listTaskGroup", this::listTaskGroup);
        server.route("/taskgroup/listTaskGroupUser", this::listTaskGroupUser);
        server.route("/taskgroup/listSendTaskGroup", this::listSendTaskGroup);
        server.route("/taskgroup/addTaskGroup", this::addTaskGroup);
        server.route("/taskgroup/addTaskGroupMember", this::addTaskGroupMember);
        server.route("/taskgroup/updTaskGrouprName", this::updTaskGrouprName);
        server.route("/taskgroup/updTaskGroupMemberName", this::updTaskGroupMemberName);
        server.route("/taskgroup/delTaskGroupMember", this::delTaskGroupMember);
        server.route("/taskgroup/sendPush", this::sendPush);
        server.route("/taskgroup/updGroupSchool", this::updGroupSchool);
        server.route("/taskgroup/delTaskGroup", this::delTaskGroup);
        server.route("/taskgroup/exitTaskGroup", this::exitTaskGroup);
    }

    /** The rows of page pageNo (from 1) of the list. */
    static <T> List<T> page(List<T> all, int pageNo) {
        int from = Math.max(0, (Math.max(1, pageNo) - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
    }

    /** The user's id as the class data holds it; -1 for an unknown user. */
    private int userId(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        return user == null ? -1 : Integer.parseInt(user.id);
    }

    /**
     * appuserid: the schools the user can put a class in, [{id, shcoolName}]: his default school,
     * then the schools of the classes he teaches.
     */
    Reply groupuserschool(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        Set<Integer> ids = new LinkedHashSet<>();
        if (!user.defaultSchoolId.isEmpty()) {
            ids.add(Integer.parseInt(user.defaultSchoolId));
        }
        for (Store.TaskGroup group : store.taskGroupsOf(Integer.parseInt(user.id))) {
            if (isTeacher(group, Integer.parseInt(user.id))) {
                ids.add(group.schoolId);
            }
        }
        List<Object> schools = new ArrayList<>();
        for (int id : ids) {
            Store.School school = store.schoolById(id);
            if (school != null) {
                schools.add(Map.of("id", school.ID, "shcoolName", school.shcoolName));
            }
        }
        return Reply.ok(schools);
    }

    /** appuserid, pageNo: a page of the user's classes as TaskClassGroupBean reads them. */
    Reply listTaskGroup(Req req) {
        int me = userId(req);
        if (me < 0) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (Store.TaskGroup group : page(store.taskGroupsOf(me), req.intParam("pageNo", 1))) {
            rows.add(groupJson(group, me));
        }
        return Reply.ok(rows);
    }

    /** The class as TaskClassGroupBean reads it, seen by the user me. */
    Map<String, Object> groupJson(Store.TaskGroup group, int me) {
        int teachers = 0;
        int push = 1;
        for (Store.GroupUser user : group.users) {
            teachers += user.type == 1 ? 1 : 0;
            push = user.appuserid == me ? user.issendPush : push;
        }
        Store.School school = store.schoolById(group.schoolId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", group.id);
        json.put("name", group.name);
        json.put("appuserid", group.appuserid);
        json.put("school_id", String.valueOf(group.schoolId));
        json.put("shcoolName", school == null ? "" : school.shcoolName);
        json.put("issendPush", push);
        json.put("istaskmember", isTeacher(group, me) ? 1 : 0);
        json.put("taskteachercount", teachers);
        json.put("taskgroupercount", group.users.size() - teachers);
        json.put("userActiveCount", activeCount(group));
        json.put("activatedCount", group.activatedCount);
        return json;
    }

    /** How many people of the class have an account with a password. */
    private int activeCount(Store.TaskGroup group) {
        Set<Integer> active = new LinkedHashSet<>();
        for (Store.GroupUser person : group.users) {
            Store.User user = store.userById(String.valueOf(person.appuserid));
            if (user != null && !user.password.isEmpty()) {
                active.add(person.appuserid);
            }
        }
        return active.size();
    }

    static boolean isTeacher(Store.TaskGroup group, int appuserid) {
        for (Store.GroupUser user : group.users) {
            if (user.appuserid == appuserid && user.type == 1) {
                return true;
            }
        }
        return false;
    }

    /** The class by the request's taskgroupid when the user is in it; else null. */
    private Store.TaskGroup myGroup(Req req) {
        Store.TaskGroup group = store.taskGroupById(req.intParam("taskgroupid", 0));
        int me = userId(req);
        return group == null || me < 0 || (group.appuserid != me && store.groupUsersOf(group, me).isEmpty())
                ? null : group;
    }

    /** The class by the request's taskgroupid when the user created it; else null. */
    private Store.TaskGroup createdGroup(Req req) {
        Store.TaskGroup group = myGroup(req);
        return group != null && group.appuserid == userId(req) ? group : null;
    }

    /** taskgroupid, pageNo, appuserid: all people of a class the user is in (one page). */
    Reply listTaskGroupUser(Req req) {
        Store.TaskGroup group = myGroup(req);
        if (group == null) {
            return Reply.fail(Reply.FAILED, "班级不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (Store.GroupUser user : group.users) {
            rows.add(store.groupUserJson(user));
        }
        return Reply.ok(rows);
    }

    /**
     * appuserid: the classes the user teaches, each with the other people of the class, as
     * TaskSendGroupBean reads them: {id, name, appuserid, school_id, shcoolName, groupuser[]}.
     */
    Reply listSendTaskGroup(Req req) {
        int me = userId(req);
        if (me < 0) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (Store.TaskGroup group : store.taskGroupsOf(me)) {
            if (!isTeacher(group, me)) {
                continue;
            }
            List<Object> people = new ArrayList<>();
            for (Store.GroupUser user : group.users) {
                if (user.appuserid != me) {
                    people.add(store.groupUserJson(user));
                }
            }
            Store.School school = store.schoolById(group.schoolId);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", group.id);
            json.put("name", group.name);
            json.put("appuserid", group.appuserid);
            json.put("school_id", group.schoolId);
            json.put("shcoolName", school == null ? "" : school.shcoolName);
            json.put("groupuser", people);
            rows.add(json);
        }
        return Reply.ok(rows);
    }

    /** The list [{"tel","name"}] the class screens post; "" is none. */
    private static List<String[]> people(String json) {
        List<String[]> people = new ArrayList<>();
        if (json.isEmpty()) {
            return people;
        }
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            String tel = element.getAsJsonObject().get("tel").getAsString().trim();
            JsonElement name = element.getAsJsonObject().get("name");
            people.add(new String[] {tel, name == null ? "" : name.getAsString().trim()});
        }
        return people;
    }

    /**
     * Adds a person by phone: a user with that phone is linked by his id; else the id the phone
     * already has in another class, else a new one.
     */
    private Store.GroupUser addPerson(Store.TaskGroup group, int type, String tel, String name) {
        for (Store.GroupUser user : group.users) {
            if (user.tel.equals(tel) && user.type == type) {
                return null;
            }
        }
        Store.GroupUser person = new Store.GroupUser();
        person.id = store.nextTaskId();
        person.type = type;
        person.tel = tel;
        person.name = name;
        person.nickName = "";
        person.headUrl = "";
        Store.User user = store.userByPhone(tel);
        if (user != null) {
            person.appuserid = Integer.parseInt(user.id);
            person.nickName = user.nickName;
            person.headUrl = user.headUrl;
            person.name = name.isEmpty() ? user.name : name;
        } else {
            for (Store.TaskGroup other : store.taskGroups) {
                for (Store.GroupUser known : other.users) {
                    person.appuserid = known.tel.equals(tel) ? known.appuserid : person.appuserid;
                }
            }
            person.appuserid = person.appuserid == 0 ? store.nextTaskId() : person.appuserid;
        }
        group.users.add(person);
        return person;
    }

    /**
     * appuserid, mygroupname (the creator's name in the class), groupname, mytel, schoolId,
     * groupteacher and groupmember ([{"tel","name"}] or ""): creates the class; data its id.
     */
    Reply addTaskGroup(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        String name = req.param("groupname");
        Store.School school = store.schoolById(req.intParam("schoolId", 0));
        if (name.isEmpty() || school == null) {
            return Reply.fail(Reply.FAILED, name.isEmpty() ? "请输入班级名称" : "请选择学校");
        }
        Store.TaskGroup group = new Store.TaskGroup();
        group.id = store.nextTaskId();
        group.name = name;
        group.schoolId = school.ID;
        group.appuserid = Integer.parseInt(user.id);
        group.activatedCount = 10;
        addPerson(group, 1, user.telePhone, req.param("mygroupname"));
        for (String[] person : people(req.param("groupteacher"))) {
            addPerson(group, 1, person[0], person[1]);
        }
        for (String[] person : people(req.param("groupmember"))) {
            addPerson(group, 2, person[0], person[1]);
        }
        store.taskGroups.add(group);
        return Reply.ok(String.valueOf(group.id));
    }

    /** appuserid, taskgroupid, type (1 teacher, 2 member), groupmember [{"tel","name"}]: creator only. */
    Reply addTaskGroupMember(Req req) {
        Store.TaskGroup group = createdGroup(req);
        if (group == null) {
            return Reply.fail(Reply.FAILED, "没有修改权限");
        }
        int type = req.intParam("type", 2) == 1 ? 1 : 2;
        int added = 0;
        for (String[] person : people(req.param("groupmember"))) {
            added += addPerson(group, type, person[0], person[1]) == null ? 0 : 1;
        }
        return Reply.ok(String.valueOf(added));
    }

    /** taskgroupid, name, appuserid: renames the class; creator only. */
    Reply updTaskGrouprName(Req req) {
        Store.TaskGroup group = createdGroup(req);
        if (group == null || req.param("name").isEmpty()) {
            return Reply.fail(Reply.FAILED, group == null ? "没有修改权限" : "请输入名称");
        }
        group.name = req.param("name");
        return Reply.ok(group.name);
    }

    /** taskgroupid, taskgroupuserid, name, appuserid: a person's remark in the class; creator only. */
    Reply updTaskGroupMemberName(Req req) {
        Store.TaskGroup group = createdGroup(req);
        if (group == null || req.param("name").isEmpty()) {
            return Reply.fail(Reply.FAILED, group == null ? "没有修改权限" : "请输入名称");
        }
        for (Store.GroupUser user : group.users) {
            if (user.id == req.intParam("taskgroupuserid", 0)) {
                user.name = req.param("name");
                return Reply.ok(user.name);
            }
        }
        return Reply.fail(Reply.FAILED, "成员不存在");
    }

    /** taskgroupuserid ("[id,…]"), appuserid, taskgroupid: removes people; creator only, not himself. */
    Reply delTaskGroupMember(Req req) {
        Store.TaskGroup group = createdGroup(req);
        if (group == null) {
            return Reply.fail(Reply.FAILED, "没有删除权限");
        }
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement id : JsonParser.parseString(req.param("taskgroupuserid")).getAsJsonArray()) {
            ids.add(id.getAsInt());
        }
        int before = group.users.size();
        group.users.removeIf(user -> ids.contains(user.id) && user.appuserid != group.appuserid);
        return Reply.ok(String.valueOf(before - group.users.size()));
    }

    /** appuserid, taskgroupid, state (1 receive, 0 off): the user's push switch in the class. */
    Reply sendPush(Req req) {
        Store.TaskGroup group = myGroup(req);
        if (group == null) {
            return Reply.fail(Reply.FAILED, "班级不存在");
        }
        for (Store.GroupUser user : store.groupUsersOf(group, userId(req))) {
            user.issendPush = req.intParam("state", 1) == 0 ? 0 : 1;
        }
        return Reply.ok(req.param("state"));
    }

    /** appuserid, taskgroupid, schoolId: moves the class to another school; creator only. */
    Reply updGroupSchool(Req req) {
        Store.TaskGroup group = createdGroup(req);
        Store.School school = store.schoolById(req.intParam("schoolId", 0));
        if (group == null || school == null) {
            return Reply.fail(Reply.FAILED, group == null ? "没有修改权限" : "学校不存在");
        }
        group.schoolId = school.ID;
        return Reply.ok(school.shcoolName);
    }

    /** appuserid, taskgroupid: dissolves the class; creator only. */
    Reply delTaskGroup(Req req) {
        Store.TaskGroup group = createdGroup(req);
        if (group == null) {
            return Reply.fail(Reply.FAILED, "没有删除权限");
        }
        store.taskGroups.remove(group);
        return Reply.ok("解散成功");
    }

    /** appuserid, taskgroupid: the user leaves the class; the creator cannot. */
    Reply exitTaskGroup(Req req) {
        Store.TaskGroup group = myGroup(req);
        int me = userId(req);
        if (group == null || group.appuserid == me) {
            return Reply.fail(Reply.FAILED, group == null ? "班级不存在" : "创建者不能退出班级");
        }
        group.users.removeIf(user -> user.appuserid == me);
        return Reply.ok("退出成功");
    }
}
