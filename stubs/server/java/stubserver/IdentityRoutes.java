/*
 * Part of the stand-in for the school's API server: the user's identities at schools as the older
 * screens read them (the address book of groups, classes and their people; my schools and the
 * default school).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class IdentityRoutes {
    private final Store store;

    IdentityRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/mailList/findUserSchool", this::findUserSchool);
        server.route("/mailList/findTSchoolGroup", this::findTSchoolGroup);
        server.route("/mailList/findTTeacherClass", this::findTTeacherClass);
        server.route("/mailList/findTSchoolGroupTeacher", this::findTSchoolGroupTeacher);
        server.route("/mailList/findTClassParent", req -> classMembers(req, Store.PARENT));
        server.route("/mailList/findTClassStudent", req -> classMembers(req, Store.STUDENT));
        server.route("/school/mySchool", this::mySchool);
        server.route("/school/setDefaultSchool", this::setDefaultSchool);
    }

    /** appuserId, orgType (the identity type, 0 = any): the schools where the user has such an identity. */
    Reply findUserSchool(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        int type = req.intParam("orgType", 0);
        List<Object> data = new ArrayList<>();
        for (Store.School school : store.schoolsOf(user.id)) {
            if (type == 0 || store.identityAt(user.id, school.ID, type) != null) {
                Map<String, Object> json = store.schoolJson(school);
                json.put("id", school.ID);
                data.add(json);
            }
        }
        return Reply.ok(data);
    }

    /** schoolid, teacherAppuserId (a teacher there): the school's teacher groups {id, groupName}. */
    Reply findTSchoolGroup(Req req) {
        int schoolId = req.intParam("schoolid", 0);
        if (store.identityAt(req.param("teacherAppuserId"), schoolId, Store.TEACHER) == null) {
            return Reply.fail(Reply.FAILED, "不是该校教师");
        }
        List<Object> data = new ArrayList<>();
        for (Store.TeacherGroup group : store.teacherGroupsOf(schoolId)) {
            data.add(groupJson(String.valueOf(group.id), group.groupName, 0));
        }
        return Reply.ok(data);
    }

    /** schoolId, teacherAppuserId: the classes the teacher teaches at the school {id, name}. */
    Reply findTTeacherClass(Req req) {
        Store.Identity teacher = store.identityAt(req.param("teacherAppuserId"), req.intParam("schoolId", 0),
                Store.TEACHER);
        if (teacher == null) {
            return Reply.fail(Reply.FAILED, "不是该校教师");
        }
        List<Object> data = new ArrayList<>();
        for (Store.SchoolClass schoolClass : store.classesOf(teacher)) {
            data.add(groupJson(String.valueOf(schoolClass.id), schoolClass.name, schoolClass.id));
        }
        return Reply.ok(data);
    }

    /** schoolGroupId, teacherAppuserId, schoolId: the group's teachers but the asking one, as contacts. */
    Reply findTSchoolGroupTeacher(Req req) {
        Store.TeacherGroup group = store.teacherGroupById(req.intParam("schoolGroupId", 0));
        if (group == null || group.schoolId != req.intParam("schoolId", 0)) {
            return Reply.fail(Reply.FAILED, "教师组不存在");
        }
        List<Object> data = new ArrayList<>();
        for (Store.Identity teacher : store.groupTeachers(group.id)) {
            if (!teacher.userId.equals(req.param("teacherAppuserId"))) {
                data.add(store.contactJson(store.userById(teacher.userId)));
            }
        }
        return Reply.ok(data);
    }

    /** classId, schoolId: the class's parents or students, as contacts. */
    Reply classMembers(Req req, int type) {
        Store.SchoolClass schoolClass = store.schoolClassById(req.intParam("classId", 0));
        if (schoolClass == null || schoolClass.schoolId != req.intParam("schoolId", 0)) {
            return Reply.fail(Reply.FAILED, "班级不存在");
        }
        List<Object> data = new ArrayList<>();
        for (Store.Identity member : store.classMembers(schoolClass.id, type)) {
            data.add(store.contactJson(store.userById(member.userId)));
        }
        return Reply.ok(data);
    }

    /**
     * appuserId: one row per school where the user has an identity {schoolId, id (the identity:
     * the default one when it is at that school, else the first), defaultSchool 1 or 0, logoUrl,
     * shcoolName}.
     */
    Reply mySchool(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        List<Object> data = new ArrayList<>();
        for (Store.School school : store.schoolsOf(user.id)) {
            Store.Identity identity = null;
            for (Store.Identity candidate : store.identitiesOf(user.id, 0)) {
                if (candidate.schoolId == school.ID && (identity == null
                        || String.valueOf(candidate.id).equals(user.defaultIdentityId))) {
                    identity = candidate;
                }
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("schoolId", school.ID);
            json.put("id", identity.id);
            json.put("defaultSchool", String.valueOf(school.ID).equals(user.defaultSchoolId) ? 1 : 0);
            json.put("logoUrl", school.logoUrl);
            json.put("shcoolName", school.shcoolName);
            data.add(json);
        }
        return Reply.ok(data);
    }

    /** appuserId, setIdentityId (one of the user's identities): it and its school become the defaults. */
    Reply setDefaultSchool(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请登录");
        }
        Store.Identity identity = store.identityById(req.intParam("setIdentityId", 0));
        if (identity == null || !identity.userId.equals(user.id)) {
            return Reply.fail(Reply.FAILED, "身份不存在");
        }
        user.defaultIdentityId = String.valueOf(identity.id);
        user.defaultSchoolId = String.valueOf(identity.schoolId);
        return Reply.ok(null);
    }

    /** A teacher group or class as NoticeGroupBean, TeacherGroupBean and ClassBean read it. */
    private static Map<String, Object> groupJson(String id, String name, int classId) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        json.put("groupName", name);
        json.put("name", name);
        json.put("classid", classId);
        return json;
    }
}
