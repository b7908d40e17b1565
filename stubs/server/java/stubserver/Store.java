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
        store.loadNews();
        for (Map.Entry<String, String> image : store.images.entrySet()) {
            store.files.put(image.getKey(), solidPng(Color.decode(image.getValue())));
        }
        store.loadTasks();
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

    // ---- news (issue 5): categories, articles and their banners, comments, collections ----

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

    // ---- classes, homework, flowers, works and dreams (issue 6, the class tab) ----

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
    /** Each user's flowers, by user id. */
    Map<String, Integer> flowers = new HashMap<>();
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

    /** The user's flowers; 0 when he has none. */
    int flowersOf(String appuserid) {
        return flowers.getOrDefault(appuserid, 0);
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
}
