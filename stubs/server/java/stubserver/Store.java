/*
 * Part of the stand-in for the school's API server: the data it keeps in memory, loaded from
 * seed.json at start and changed by the requests (nothing is written back).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Store {

    /** A province {id,name,city}, city {id,name,town} or town {id,name}; id 0 means "any". */
    static final class Area {
        int id;
        String name;
        List<Area> city;
        List<Area> town;
    }

    static final class School {
        int ID;
        String shcoolName;
        String logoUrl;
        /** 1..8 in the order of SearchSchoolActivity's type boxes. */
        int type;
        int province;
        int city;
        int town;
        boolean hot;
    }

    /** The fields of the app's UserInfo bean, plus the md5 password and the followed schools. */
    static final class User {
        String id;
        String telePhone;
        /** Lower-case hex md5 of the UTF-8 text; "" until the user sets one. */
        String password;
        String nickName;
        String name;
        String headUrl;
        String sex;
        String token;
        String birthday;
        String address;
        String eMailAddress;
        String defaultIdentityId;
        String defaultSchoolId;
        String isShowTel;
        String defaultOrganization;
        List<Integer> follows;
        /** 我的 tab: true for a user who reviews news and comments (审核). */
        boolean reviewer;
    }

    // from seed.json
    String appVersion;
    String minVersion;
    int areaconfig;
    List<String> advertisements = new ArrayList<>();
    List<Area> areas = new ArrayList<>();
    List<School> schools = new ArrayList<>();
    List<User> users = new ArrayList<>();
    /** Seeded images: key to a colour ("#RRGGBB"), made into small PNGs at load. */
    private Map<String, String> images = new HashMap<>();

    // state
    /** Stored files by key, served by every file host. */
    final transient Map<String, byte[]> files = new HashMap<>();
    /** The last SMS code issued to each phone. */
    final transient Map<String, String> smsCodes = new HashMap<>();

    // 我的 tab (MineRoutes): feedback sent from the settings, the app's about page (HTML, asked
    // for as school 999) and the help and agreement pages (file name to HTML)
    static final class Feedback {
        String appuserId;
        String content;
        long time;
    }

    String appAbout = "";
    Map<String, String> pages = new HashMap<>();
    final transient List<Feedback> feedbacks = new ArrayList<>();

    // uploads (UploadRoutes)
    /** The blocks of chunked uploads by their ctx, until mkfile joins them into a file. */
    final transient Map<String, ByteArrayOutputStream> uploadBlocks = new HashMap<>();

    static Store load(Path seed) throws IOException {
        Store store;
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            store = Reply.GSON.fromJson(in, Store.class);
        }
        for (User user : store.users) {
            // the app dereferences these without a null check
            user.nickName = orEmpty(user.nickName);
            user.headUrl = orEmpty(user.headUrl);
            user.isShowTel = user.isShowTel == null ? "false" : user.isShowTel;
            user.token = user.token == null || user.token.isEmpty() ? UUID.randomUUID().toString() : user.token;
            user.password = orEmpty(user.password).toLowerCase();
            user.defaultSchoolId = orEmpty(user.defaultSchoolId);
            user.defaultIdentityId = orEmpty(user.defaultIdentityId);
            user.follows = user.follows == null ? new ArrayList<>() : new ArrayList<>(user.follows);
        }
        store.loadMine();
        store.loadNews();
        for (Map.Entry<String, String> image : store.images.entrySet()) {
            store.files.put(image.getKey(), solidPng(Color.decode(image.getValue())));
        }
        store.loadTasks();
        store.loadIdentitiesAndNotices();
        return store;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static byte[] solidPng(Color color) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    User userById(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    User userByPhone(String phone) {
        for (User user : users) {
            if (user.telePhone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    User userByToken(String token) {
        for (User user : users) {
            if (!token.isEmpty() && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    School schoolById(int id) {
        for (School school : schools) {
            if (school.ID == id) {
                return school;
            }
        }
        return null;
    }

    /** The user as the app's UserInfoBean reads it: no password, plus the default school's name. */
    JsonObject userJson(User user) {
        JsonObject json = Reply.GSON.toJsonTree(user).getAsJsonObject();
        json.remove("password");
        json.remove("follows");
        School school = user.defaultSchoolId.isEmpty() ? null : schoolById(Integer.parseInt(user.defaultSchoolId));
        json.addProperty("defaultSchool", school == null ? "" : school.shcoolName);
        return json;
    }

    /** The school as the app's SchoolBean reads it. */
    Map<String, Object> schoolJson(School school) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ID", school.ID);
        json.put("schoolId", school.ID);
        json.put("shcoolName", school.shcoolName);
        json.put("logoUrl", school.logoUrl);
        return json;
    }

    /** How many users follow the school. */
    int followers(School school) {
        int count = 0;
        for (User user : users) {
            if (user.follows.contains(school.ID)) {
                count++;
            }
        }
        return count;
    }

    // ---- classes, homework, flowers, works and dreams (the class tab) ----

    /** A class of a school: its creator (appuserid) and its people. */
    static final class TaskGroup {
        int id;
        String name;
        int schoolId;
        /** The creator's user id. */
        int appuserid;
        List<GroupUser> users = new ArrayList<>();
        /** How many people with an account the class's dream tree needs before it is activated. */
        int activatedCount;
    }

    /**
     * One person of a class, as TaskSendUserBean reads it. appuserid is the user's id; a person
     * added by phone who has no account gets an id of his own that no user holds (yet).
     */
    static final class GroupUser {
        /** The taskgroupuser id. */
        int id;
        int appuserid;
        /** 1 teacher, 2 member. */
        int type;
        /** The remark name in this class. */
        String name;
        String nickName;
        String tel;
        String headUrl;
        /** 1 when this person gets the class's push messages, 0 when switched off. */
        int issendPush = 1;
    }

    /** A voice clip: its URL and length in seconds. */
    static final class Sound {
        String url;
        int size;
    }

    /** The content of a homework, a reply or an evaluation. */
    static class Post {
        int id;
        int appuserid;
        long addtime;
        String content = "";
        List<Sound> sounds = new ArrayList<>();
        List<String> pics = new ArrayList<>();
        String videourl = "";
        String videopic = "";
    }

    /** A homework sent by appuserid to people of classes. */
    static final class TaskJob extends Post {
        List<Receiver> receivers = new ArrayList<>();
        List<Submit> submits = new ArrayList<>();
        int encourageNum;
    }

    /** One receiver of a homework, through one class; readstatus 0 unread, 1 read (as the app reads it). */
    static final class Receiver {
        int taskgroupid;
        int appuserid;
        int type;
        int readstatus;
    }

    /** A receiver's reply to a homework, with the sender's evaluation once given. */
    static final class Submit extends Post {
        int encourageNum;
        Evaluate dp;
    }

    static final class Evaluate extends Post {
        int thanksNum;
    }

    /** A virtual commodity (the flower); TaskSendFlowerBean adds the user's count as flowernum. */
    static final class Commodity {
        int id;
        String commodityName;
        int price;
        String picUrl;
        int status = 1;
    }

    /** A published work (作品) with the codes the work screens send. */
    static final class Work {
        int id;
        int appuserid;
        /** The homework whose reply was recommended as this work; 0 for a work published as such. */
        int taskjobid;
        int taskgroupid;
        int schoolid;
        String content;
        String classname;
        String author;
        List<String> pics = new ArrayList<>();
        String membertype;
        String schooltype;
        String opustype;
        long addtime;
    }

    /** A dream posted to a class's dream tree. */
    static final class Dream {
        int id;
        int appuserid;
        int taskgroupid;
        String content;
        String picurl;
        long addtime;
    }

    List<TaskGroup> taskGroups = new ArrayList<>();
    List<TaskJob> taskJobs = new ArrayList<>();
    List<Commodity> commodities = new ArrayList<>();
    List<Work> works = new ArrayList<>();
    List<Dream> dreams = new ArrayList<>();
    /** The last id handed out to a class, person, homework, post, work or dream. */
    private transient int lastTaskId = 100000;

    /** A new id for a class, person, homework, post, work or dream. */
    int nextTaskId() {
        return ++lastTaskId;
    }

    TaskGroup taskGroupById(int id) {
        for (TaskGroup group : taskGroups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    /** The user's places in the class (he may be both teacher and member); empty when none. */
    List<GroupUser> groupUsersOf(TaskGroup group, int appuserid) {
        List<GroupUser> found = new ArrayList<>();
        for (GroupUser user : group.users) {
            if (user.appuserid == appuserid) {
                found.add(user);
            }
        }
        return found;
    }

    /** The classes the user is in, as teacher or member, in stored order. */
    List<TaskGroup> taskGroupsOf(int appuserid) {
        List<TaskGroup> found = new ArrayList<>();
        for (TaskGroup group : taskGroups) {
            if (group.appuserid == appuserid || !groupUsersOf(group, appuserid).isEmpty()) {
                found.add(group);
            }
        }
        return found;
    }

    /** The person as TaskSendUserBean (and the contacts book) reads him. */
    Map<String, Object> groupUserJson(GroupUser user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("appuserid", user.appuserid);
        json.put("type", user.type);
        json.put("name", user.name);
        json.put("nickName", user.nickName);
        json.put("tel", user.tel);
        json.put("headUrl", user.headUrl);
        return json;
    }

    TaskJob taskJobById(int id) {
        for (TaskJob job : taskJobs) {
            if (job.id == id) {
                return job;
            }
        }
        return null;
    }

    /** The user's flowers: the sum of his flower records; 0 when he has none. */
    int flowersOf(String appuserid) {
        int sum = 0;
        for (Record record : flowers) {
            sum += record.userId.equals(appuserid) ? record.num : 0;
        }
        return sum;
    }

    /** Writes num flowers (spent when below 0) to the user's flower records. */
    void addFlowers(String userId, int num, String reason) {
        addRecord(flowers, userId, num, reason);
    }

    private static void addRecord(List<Record> records, String userId, int num, String reason) {
        Record record = new Record();
        record.userId = userId;
        record.num = num;
        record.reason = reason;
        record.time = System.currentTimeMillis();
        records.add(record);
    }

    /** Fills what the seed may leave out, and moves the id counter past every seeded id. */
    private void loadTasks() {
        for (TaskGroup group : taskGroups) {
            lastTaskId = Math.max(lastTaskId, group.id);
            for (GroupUser user : group.users) {
                lastTaskId = Math.max(lastTaskId, Math.max(user.id, user.appuserid));
                user.nickName = orEmpty(user.nickName);
                user.headUrl = orEmpty(user.headUrl);
                user.tel = orEmpty(user.tel);
                user.name = orEmpty(user.name);
            }
        }
        for (TaskJob job : taskJobs) {
            lastTaskId = Math.max(lastTaskId, job.id);
            for (Submit submit : job.submits) {
                lastTaskId = Math.max(lastTaskId, Math.max(submit.id, submit.dp == null ? 0 : submit.dp.id));
            }
        }
        for (Work work : works) {
            lastTaskId = Math.max(lastTaskId, work.id);
        }
        for (Dream dream : dreams) {
            lastTaskId = Math.max(lastTaskId, dream.id);
            dream.picurl = orEmpty(dream.picurl);
        }
    }

    // ---- identities at schools, notices, leave requests and their reminders (older screens) ----

    /** Identity types; a notice's noticeType names the type of its receivers. */
    static final int TEACHER = 1, PARENT = 2, STUDENT = 3;
    /** Reminder types, as WarnBean's noticeType reads them. */
    static final int REMIND_NOTICE = 1, REMIND_LEAVE = 2;
    /** Leave states, indexes into the app's leave status arrays. */
    static final int LEAVE_PENDING = 0, LEAVE_APPROVED = 1, LEAVE_REFUSED = 2, LEAVE_REVOKED = 3;

    /**
     * A user's identity at a school: a teacher (in teacher groups, teaching classes, with a
     * back-office login) or a parent or student of classes. A user's default identity is
     * User.defaultIdentityId, and its school is User.defaultSchoolId.
     */
    static final class Identity {
        int id;
        String userId;
        int schoolId;
        /** TEACHER, PARENT or STUDENT. */
        int type;
        /** Teacher groups (教师组) of a teacher. */
        List<Integer> groups;
        /** Classes a teacher teaches, or the class of a parent's child or of a student. */
        List<Integer> classes;
        /** A teacher's back-office (CMS) login. */
        String userName;
        String passWord;
    }

    /** A teacher group (教师组) of a school. */
    static final class TeacherGroup {
        int id;
        int schoolId;
        String groupName;
    }

    /** A class of a school, as the identities name it. */
    static final class SchoolClass {
        int id;
        int schoolId;
        String name;
    }

    /** One receiver of a notice; id is the app's noticeConId. */
    static final class NoticeReceiver {
        int id;
        String userId;
        boolean confirmed;
    }

    /** A notice sent by a teacher (fromUserId) at a school to receivers of one noticeType. */
    static final class Notice {
        int id;
        String fromUserId;
        int schoolId;
        int noticeType;
        String title;
        String content;
        /** Picture URLs. */
        List<String> pics;
        long createTime;
        /** Revoked by its sender: 1, the app's isDel. */
        int isDel;
        List<NoticeReceiver> receivers;
    }

    /** A leave request from fromUserId to the approving teacher toUserId. */
    static final class Leave {
        int id;
        String fromUserId;
        String toUserId;
        int schoolId;
        /** 1-based index into the app's leave type array. */
        int leaveType;
        long startTime;
        long endTime;
        String content;
        /** LEAVE_PENDING, LEAVE_APPROVED, LEAVE_REFUSED or LEAVE_REVOKED. */
        int status;
        long createTime;
    }

    /** A reminder in a user's list, made when a notice or a leave request reaches the user. */
    static final class Remind {
        int id;
        String userId;
        /** REMIND_NOTICE or REMIND_LEAVE. */
        int type;
        /** The notice's or the leave request's id. */
        int targetId;
        String title;
        long createTime;
        boolean read;
    }

    List<Identity> identities = new ArrayList<>();
    List<TeacherGroup> teacherGroups = new ArrayList<>();
    List<SchoolClass> schoolClasses = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Leave> leaves = new ArrayList<>();
    /** Not seeded: made at load for the seeded notices and leave requests, then as they are sent. */
    final transient List<Remind> reminds = new ArrayList<>();
    /** The last id given out, for new notices, receivers, leave requests and reminders. */
    private transient int lastId = 1000;

    /** Fills what the seed leaves out and makes the reminders of the seeded notices and leaves. */
    private void loadIdentitiesAndNotices() {
        for (Identity identity : identities) {
            identity.groups = identity.groups == null ? new ArrayList<>() : new ArrayList<>(identity.groups);
            identity.classes = identity.classes == null ? new ArrayList<>() : new ArrayList<>(identity.classes);
            identity.userName = orEmpty(identity.userName);
            identity.passWord = orEmpty(identity.passWord);
        }
        for (Notice notice : notices) {
            notice.pics = notice.pics == null ? new ArrayList<>() : new ArrayList<>(notice.pics);
            notice.receivers = notice.receivers == null ? new ArrayList<>() : new ArrayList<>(notice.receivers);
            for (NoticeReceiver receiver : notice.receivers) {
                addRemind(receiver.userId, REMIND_NOTICE, notice.id, notice.title, notice.createTime).read = receiver.confirmed;
            }
        }
        for (Leave leave : leaves) {
            addRemind(leave.toUserId, REMIND_LEAVE, leave.id, leaveTitle(leave), leave.createTime).read = leave.status != LEAVE_PENDING;
        }
    }

    /** A new id, above every seeded one. */
    int nextId() {
        return ++lastId;
    }

    Identity identityById(int id) {
        for (Identity identity : identities) {
            if (identity.id == id) {
                return identity;
            }
        }
        return null;
    }

    /** The user's identities, in seed order; type 0 means any type. */
    List<Identity> identitiesOf(String userId, int type) {
        List<Identity> found = new ArrayList<>();
        for (Identity identity : identities) {
            if (identity.userId.equals(userId) && (type == 0 || identity.type == type)) {
                found.add(identity);
            }
        }
        return found;
    }

    /** The user's identity of that type at the school, or null. */
    Identity identityAt(String userId, int schoolId, int type) {
        for (Identity identity : identitiesOf(userId, type)) {
            if (identity.schoolId == schoolId) {
                return identity;
            }
        }
        return null;
    }

    /** The schools where the user has an identity, each once, in seed order of the identities. */
    List<School> schoolsOf(String userId) {
        List<School> found = new ArrayList<>();
        for (Identity identity : identitiesOf(userId, 0)) {
            School school = schoolById(identity.schoolId);
            if (school != null && !found.contains(school)) {
                found.add(school);
            }
        }
        return found;
    }

    TeacherGroup teacherGroupById(int id) {
        for (TeacherGroup group : teacherGroups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    /** The school's teacher groups. */
    List<TeacherGroup> teacherGroupsOf(int schoolId) {
        List<TeacherGroup> found = new ArrayList<>();
        for (TeacherGroup group : teacherGroups) {
            if (group.schoolId == schoolId) {
                found.add(group);
            }
        }
        return found;
    }

    SchoolClass schoolClassById(int id) {
        for (SchoolClass schoolClass : schoolClasses) {
            if (schoolClass.id == id) {
                return schoolClass;
            }
        }
        return null;
    }

    /** The classes the identity belongs to (taught by a teacher, or a parent's or student's class). */
    List<SchoolClass> classesOf(Identity identity) {
        List<SchoolClass> found = new ArrayList<>();
        for (int id : identity.classes) {
            SchoolClass schoolClass = schoolClassById(id);
            if (schoolClass != null) {
                found.add(schoolClass);
            }
        }
        return found;
    }

    /** The teachers of a teacher group. */
    List<Identity> groupTeachers(int groupId) {
        List<Identity> found = new ArrayList<>();
        for (Identity identity : identities) {
            if (identity.type == TEACHER && identity.groups.contains(groupId)) {
                found.add(identity);
            }
        }
        return found;
    }

    /** The class's identities of that type: its teachers, parents or students. */
    List<Identity> classMembers(int classId, int type) {
        List<Identity> found = new ArrayList<>();
        for (Identity identity : identities) {
            if (identity.type == type && identity.classes.contains(classId)) {
                found.add(identity);
            }
        }
        return found;
    }

    /** The user as the old screens' ContactsBean reads it. */
    Map<String, Object> contactJson(User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("name", user.name == null || user.name.isEmpty() ? user.nickName : user.name);
        json.put("telePhone", user.telePhone);
        json.put("headUrl", user.headUrl);
        json.put("isShowTel", user.isShowTel);
        return json;
    }

    Notice noticeById(int id) {
        for (Notice notice : notices) {
            if (notice.id == id) {
                return notice;
            }
        }
        return null;
    }

    /** The user's receiver entry of the notice, or null when it was not sent to the user. */
    NoticeReceiver receiverOf(Notice notice, String userId) {
        for (NoticeReceiver receiver : notice.receivers) {
            if (receiver.userId.equals(userId)) {
                return receiver;
            }
        }
        return null;
    }

    /** How many receivers have confirmed the notice. */
    int confirmedCount(Notice notice) {
        int count = 0;
        for (NoticeReceiver receiver : notice.receivers) {
            if (receiver.confirmed) {
                count++;
            }
        }
        return count;
    }

    /** Stores a new notice to the users, each with an unconfirmed entry and a reminder. */
    Notice addNotice(String fromUserId, int schoolId, int noticeType, String title, String content,
            List<String> pics, List<String> toUserIds) {
        Notice notice = new Notice();
        notice.id = nextId();
        notice.fromUserId = fromUserId;
        notice.schoolId = schoolId;
        notice.noticeType = noticeType;
        notice.title = title;
        notice.content = content;
        notice.pics = new ArrayList<>(pics);
        notice.createTime = System.currentTimeMillis();
        notice.receivers = new ArrayList<>();
        for (String userId : toUserIds) {
            NoticeReceiver receiver = new NoticeReceiver();
            receiver.id = nextId();
            receiver.userId = userId;
            notice.receivers.add(receiver);
            addRemind(userId, REMIND_NOTICE, notice.id, title, notice.createTime);
        }
        notices.add(notice);
        return notice;
    }

    Leave leaveById(int id) {
        for (Leave leave : leaves) {
            if (leave.id == id) {
                return leave;
            }
        }
        return null;
    }

    /** Stores a new pending leave request and reminds its approver. */
    Leave addLeave(String fromUserId, String toUserId, int schoolId, int leaveType, long startTime,
            long endTime, String content) {
        Leave leave = new Leave();
        leave.id = nextId();
        leave.fromUserId = fromUserId;
        leave.toUserId = toUserId;
        leave.schoolId = schoolId;
        leave.leaveType = leaveType;
        leave.startTime = startTime;
        leave.endTime = endTime;
        leave.content = content;
        leave.status = LEAVE_PENDING;
        leave.createTime = System.currentTimeMillis();
        leaves.add(leave);
        addRemind(toUserId, REMIND_LEAVE, leave.id, leaveTitle(leave), leave.createTime);
        return leave;
    }

    /** A leave reminder's title: "<sender's name>的请假". */
    String leaveTitle(Leave leave) {
        User from = userById(leave.fromUserId);
        return (from == null ? "" : contactJson(from).get("name")) + "的请假";
    }

    /** Adds an unread reminder to the user's list. */
    Remind addRemind(String userId, int type, int targetId, String title, long createTime) {
        Remind remind = new Remind();
        remind.id = nextId();
        remind.userId = userId;
        remind.type = type;
        remind.targetId = targetId;
        remind.title = title;
        remind.createTime = createTime;
        reminds.add(remind);
        return remind;
    }

    /** The user's reminders, the last made first. */
    List<Remind> remindsOf(String userId) {
        List<Remind> found = new ArrayList<>();
        for (Remind remind : reminds) {
            if (remind.userId.equals(userId)) {
                found.add(0, remind);
            }
        }
        return found;
    }

    // older screens: school introductions, by school id
    static final class SchoolAbout {
        /** HTML */
        String about;
        List<String> pics = new ArrayList<>();
    }

    Map<String, SchoolAbout> schoolAbout = new HashMap<>();

    // ---- contacts book and message reminders (chat) ----

    /** Each user's level (等级) as the contact card shows it, by user id; 0 when not seeded. */
    Map<String, Integer> grades = new HashMap<>();

    /** The user's reminder with that id, or null when he has none such. */
    Remind remindOf(String userId, int id) {
        for (Remind remind : reminds) {
            if (remind.id == id && remind.userId.equals(userId)) {
                return remind;
            }
        }
        return null;
    }

    // ---- news: categories, articles and their banners, comments, collections ----

    /** Article states, the 1-based index into the app's examine_status_array. */
    static final int PUBLISHED = 1;
    static final int PENDING = 2;
    static final int REFUSED = 3;
    /** Comment states: shown, waiting for review, refused (examComment's status 1 and 2). */
    static final int COMMENT_SHOWN = 1;
    static final int COMMENT_PENDING = 0;
    static final int COMMENT_REFUSED = 2;
    /** The school whose categories and articles are the headlines (头条). */
    static final int HEADLINES = 999;
    /** Lists page by pageNo (from 1); the app takes a page of more than 14 items as full. */
    static final int NEWS_PAGE = 15;

    /** A news category (catalog) of a school. */
    static final class Category {
        int id;
        int schoolId;
        String name;
    }

    /** One picture of an article: a photo set's page, or an image of a text article. */
    static final class Picture {
        String pic;
        String name;
        String shortContent;
        /** Bytes, when known (an uploaded file). */
        long size;
    }

    static final class Article {
        int id;
        /** 0 text (HTML content, imgs, optional videoUrl), 1 photo set (pics). */
        int type;
        int schoolId;
        int catalogId;
        /** The publishing user's id; "" for the school's own items. */
        String userId;
        /** Shown as 来源. */
        String author;
        String name;
        String shortContent;
        /** The cover (a video's first frame for a video item). */
        String pic;
        String content;
        List<String> imgs;
        String videoUrl;
        long videoSize;
        List<Picture> pics;
        /** The banner picture; set when the article is a banner of its category. */
        String picnav;
        /** Milliseconds. */
        long addtime;
        int readNum;
        int praiseNum;
        int shareNum;
        int isAllowComment;
        /** PUBLISHED, PENDING or REFUSED; PUBLISHED when the seed leaves it out. */
        int state;
        /** Users who liked it (a guest's like counts but is not kept). */
        List<String> praisedBy;
    }

    static final class Comment {
        int id;
        int articleId;
        String userId;
        String content;
        /** Milliseconds. */
        long createtime;
        /** COMMENT_SHOWN, COMMENT_PENDING (0, also when the seed leaves it out) or COMMENT_REFUSED. */
        int state;
        /** Users who liked it; its praise count is their number. */
        List<String> praisedBy;
    }

    List<Category> categories = new ArrayList<>();
    List<Article> articles = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    /** Collected article ids by user id, the latest first. */
    Map<String, List<Integer>> collections = new HashMap<>();

    /** Fills what the seed leaves out. */
    private void loadNews() {
        for (Article article : articles) {
            article.userId = orEmpty(article.userId);
            article.author = orEmpty(article.author);
            article.shortContent = orEmpty(article.shortContent);
            article.pic = orEmpty(article.pic);
            article.content = orEmpty(article.content);
            article.videoUrl = orEmpty(article.videoUrl);
            article.imgs = article.imgs == null ? new ArrayList<>() : new ArrayList<>(article.imgs);
            article.pics = article.pics == null ? new ArrayList<>() : new ArrayList<>(article.pics);
            article.praisedBy = article.praisedBy == null ? new ArrayList<>() : new ArrayList<>(article.praisedBy);
            article.state = article.state == 0 ? PUBLISHED : article.state;
        }
        for (Comment comment : comments) {
            comment.praisedBy = comment.praisedBy == null ? new ArrayList<>() : new ArrayList<>(comment.praisedBy);
        }
        for (Map.Entry<String, List<Integer>> entry : collections.entrySet()) {
            entry.setValue(new ArrayList<>(entry.getValue()));
        }
    }

    /** The school's categories in seed order. */
    List<Category> categoriesOf(int schoolId) {
        List<Category> found = new ArrayList<>();
        for (Category category : categories) {
            if (category.schoolId == schoolId) {
                found.add(category);
            }
        }
        return found;
    }

    Category categoryById(int id) {
        for (Category category : categories) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    Article articleById(int id) {
        for (Article article : articles) {
            if (article.id == id) {
                return article;
            }
        }
        return null;
    }

    /** The published articles of a category, the latest first. */
    List<Article> publishedIn(int catalogId) {
        List<Article> found = new ArrayList<>();
        for (Article article : articles) {
            if (article.catalogId == catalogId && article.state == PUBLISHED) {
                found.add(article);
            }
        }
        found.sort((a, b) -> Long.compare(b.addtime, a.addtime));
        return found;
    }

    /**
     * Adds a user's article (sendArticle, sendVideo) to the school's first category, published
     * at once; type 1 when it has pictures, else 0. Returns it, or null for a school without
     * categories.
     */
    Article addArticle(int schoolId, User user, String title, String content, String author,
            List<Picture> pics, String videoUrl, long videoSize, String cover) {
        List<Category> own = categoriesOf(schoolId);
        if (own.isEmpty()) {
            return null;
        }
        Article article = new Article();
        for (Article other : articles) {
            article.id = Math.max(article.id, other.id);
        }
        article.id++;
        article.schoolId = schoolId;
        article.catalogId = own.get(0).id;
        article.userId = user.id;
        article.author = author.isEmpty() ? user.nickName : author;
        article.name = title;
        article.shortContent = content;
        article.content = content;
        article.pics = new ArrayList<>(pics);
        article.type = pics.isEmpty() ? 0 : 1;
        article.imgs = new ArrayList<>();
        for (Picture picture : pics) {
            article.imgs.add(picture.pic);
        }
        article.pic = !cover.isEmpty() || pics.isEmpty() ? cover : pics.get(0).pic;
        article.videoUrl = videoUrl;
        article.videoSize = videoSize;
        article.addtime = System.currentTimeMillis();
        article.isAllowComment = 1;
        article.state = PUBLISHED;
        article.praisedBy = new ArrayList<>();
        articles.add(article);
        return article;
    }

    Comment commentById(int id) {
        for (Comment comment : comments) {
            if (comment.id == id) {
                return comment;
            }
        }
        return null;
    }

    /** The article's shown comments, the latest first. */
    List<Comment> commentsOf(int articleId) {
        List<Comment> found = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.articleId == articleId && comment.state == COMMENT_SHOWN) {
                found.add(comment);
            }
        }
        found.sort((a, b) -> Long.compare(b.createtime, a.createtime));
        return found;
    }

    /** Adds a shown comment and returns it. */
    Comment addComment(int articleId, User user, String content) {
        Comment comment = new Comment();
        for (Comment other : comments) {
            comment.id = Math.max(comment.id, other.id);
        }
        comment.id++;
        comment.articleId = articleId;
        comment.userId = user.id;
        comment.content = content;
        comment.createtime = System.currentTimeMillis();
        comment.state = COMMENT_SHOWN;
        comment.praisedBy = new ArrayList<>();
        comments.add(comment);
        return comment;
    }

    /** The user's collected article ids, the latest first (a live list). */
    List<Integer> collectionOf(User user) {
        return collections.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    /** Page pageNo (from 1) of a list, NEWS_PAGE items a page. */
    static <T> List<T> page(List<T> list, int pageNo) {
        int from = Math.min(list.size(), (Math.max(1, pageNo) - 1) * NEWS_PAGE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + NEWS_PAGE)));
    }

    /** The article as a list row (the app's NewsBean; articleId and schoolId for collections). */
    Map<String, Object> newsJson(Article article) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", article.id);
        json.put("articleId", article.id);
        json.put("schoolId", article.schoolId);
        json.put("type", article.type);
        json.put("name", article.name);
        json.put("shortContent", article.shortContent);
        json.put("pic", article.pic);
        List<String> pics = new ArrayList<>();
        for (Picture picture : article.pics) {
            pics.add(picture.pic);
        }
        json.put("pics", pics);
        json.put("videoUrl", article.videoUrl);
        json.put("praiseNum", article.praiseNum);
        json.put("readNum", article.readNum);
        return json;
    }

    /**
     * The comment as the app's CommentBean reads it for the viewer (null for a guest): praisestate
     * 0 when the viewer liked it, commentDeleteState 0 when it is the viewer's own; plus its
     * article's name, type and school.
     */
    Map<String, Object> commentJson(Comment comment, User viewer) {
        User writer = userById(comment.userId);
        Article article = articleById(comment.articleId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("commentid", comment.id);
        json.put("content", comment.content);
        json.put("createtime", comment.createtime);
        json.put("appname", writer == null ? "" : writer.nickName);
        json.put("appheadurl", writer == null ? "" : writer.headUrl);
        json.put("proudcount", comment.praisedBy.size());
        json.put("praisestate", viewer != null && comment.praisedBy.contains(viewer.id) ? 0 : 1);
        json.put("commentDeleteState", viewer != null && viewer.id.equals(comment.userId) ? 0 : 1);
        json.put("articleid", comment.articleId);
        json.put("name", article == null ? "" : article.name);
        json.put("type", article == null ? 0 : article.type);
        json.put("schoolId", article == null ? 0 : article.schoolId);
        return json;
    }

    // ---- mine: flowers and points a user got, school-space applications, the news
    // items of the 我的 screens' seed users, an article as my releases and review list it ----

    /** One line of a user's flower or points record: num got (or spent, below 0) and why. */
    static final class Record {
        String userId;
        int num;
        String reason;
        /** Milliseconds. */
        long time;
    }

    /** An application for a school space (the app's JoinBean, plus who sent it and when). */
    static final class Application {
        String appuserid;
        String schoolName;
        /** The school levels asked for, 1..6 comma-separated. */
        String schoolType;
        /** "0" waiting, "1" passed, "2" refused. */
        String examStatus;
        String examDescribe;
        String sysUser;
        String sysPwd;
        String userName;
        String userTel;
        String email;
        String sysName;
        String sysTel;
        String aptitudeImg;
        long addtime;
    }

    List<Record> flowers = new ArrayList<>();
    List<Record> points = new ArrayList<>();
    List<Application> applications = new ArrayList<>();
    /** The rules pages by name (flowers-rule, integral-rule): HTML. */
    Map<String, String> rules = new HashMap<>();
    /** Seeded news items of the 我的 screens' users, added to the news lists at load. */
    private List<Article> mineArticles = new ArrayList<>();
    private List<Comment> mineComments = new ArrayList<>();
    private Map<String, List<Integer>> mineCollections = new HashMap<>();

    private void loadMine() {
        articles.addAll(mineArticles);
        comments.addAll(mineComments);
        collections.putAll(mineCollections);
    }

    /** A page of the app's ExamineNewsBean: an article with its state and pictures. */
    static List<Object> examineJson(List<Article> articles, int pageNo) {
        List<Object> data = new ArrayList<>();
        for (Article article : page(articles, pageNo)) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", article.id);
            json.put("schoolId", article.schoolId);
            json.put("state", article.state);
            json.put("name", article.name);
            json.put("author", article.author);
            json.put("content", article.content);
            json.put("videoUrl", article.videoUrl);
            json.put("pic", article.pic);
            json.put("addtime", article.addtime);
            List<Object> picinfo = new ArrayList<>();
            for (Picture picture : article.pics) {
                picinfo.add(Map.of("pic", picture.pic));
            }
            json.put("picinfo", picinfo);
            data.add(json);
        }
        return data;
    }

    /** Adds to the user's points what the rules page (integral-rule) gives for the named action. */
    void addPoints(User user, String action) {
        Matcher rule = Pattern.compile("<li>" + Pattern.quote(action) + " \\+(\\d+)</li>")
                .matcher(rules.getOrDefault("integral-rule", ""));
        if (rule.find()) {
            addRecord(points, user.id, Integer.parseInt(rule.group(1)), action);
        }
    }

    /** The user's records, the latest first (of two in one millisecond, the one added later). */
    static List<Record> recordsOf(List<Record> records, User user) {
        List<Record> found = new ArrayList<>();
        for (Record record : records) {
            if (record.userId.equals(user.id)) {
                found.add(0, record);
            }
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        return found;
    }
}
