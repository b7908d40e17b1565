/*
 * Part of the stand-in for the school's API server: the news tabs (categories, banners, article
 * lists, articles and photo sets, likes, shares and collections), their comments and following a
 * school.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NewsRoutes {
    /** A comment with at least this many likes is a hot one (热门精选). */
    static final int HOT_PRAISES = 2;
    /** At most this many hot comments are listed. */
    static final int HOT_COUNT = 5;

    private final Store store;

    NewsRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/catalog/getSchoolCatalog", this::getSchoolCatalog);
        server.route("/article/listnav", this::listnav);
        server.route("/article/list", this::list);
        server.route("/article/info", this::info);
        server.route("/article/infot", this::infot);
        server.route("/article/articlePraise", this::articlePraise);
        server.route("/article/articleShare", this::articleShare);
        server.route("/articlecol/addSchoolArticlecol", this::addSchoolArticlecol);
        server.route("/articlecol/delMyArticlecol", this::delMyArticlecol);
        server.route("/comment/addCommentList", this::addCommentList);
        server.route("/comment/allCommentList", this::allCommentList);
        server.route("/comment/newestPageCommentList", this::newestPageCommentList);
        server.route("/comment/addOrDeleteMyProudList", this::addOrDeleteMyProudList);
        server.route("/comment/deleteCommentList", this::deleteCommentList);
        server.route("/attention/addSchoolAttention", this::addSchoolAttention);
        server.route("/attention/delMyAttention", this::delMyAttention);
    }

    /** schoolId (999 for the headlines): the school's categories [{id, name}]. */
    Reply getSchoolCatalog(Req req) {
        List<Object> data = new ArrayList<>();
        for (Store.Category category : store.categoriesOf(req.intParam("schoolId", 0))) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", category.id);
            json.put("name", category.name);
            data.add(json);
        }
        return Reply.ok(data);
    }

    /** catalogId: the category's published banners [{id, type, name, shortContent, picnav, praiseNum, readNum}]. */
    Reply listnav(Req req) {
        List<Object> data = new ArrayList<>();
        for (Store.Article article : store.publishedIn(req.intParam("catalogId", 0))) {
            if (article.picnav != null) {
                Map<String, Object> json = store.newsJson(article);
                json.put("picnav", article.picnav);
                data.add(json);
            }
        }
        return Reply.ok(data);
    }

    /** catalogId, pageNo (from 1): a page of the category's published articles, the latest first. */
    Reply list(Req req) {
        List<Object> data = new ArrayList<>();
        for (Store.Article article : Store.page(store.publishedIn(req.intParam("catalogId", 0)), req.intParam("pageNo", 1))) {
            data.add(store.newsJson(article));
        }
        return Reply.ok(data);
    }

    /**
     * articleId, appuserId ("" for a guest): the article, read once more, with iscol for the user
     * and its school's name; commentCount beside data.
     */
    Reply info(Req req) {
        Store.Article article = store.articleById(req.intParam("articleId", 0));
        if (article == null) {
            return Reply.fail(Reply.FAILED, "资讯不存在");
        }
        article.readNum++;
        Store.School school = store.schoolById(article.schoolId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", article.id);
        data.put("name", article.name);
        data.put("pic", article.pic);
        data.put("shortContent", article.shortContent);
        data.put("content", article.content);
        data.put("readNum", article.readNum);
        data.put("praiseNum", article.praiseNum);
        data.put("shareNum", article.shareNum);
        data.put("schoolName", school == null ? article.author : school.shcoolName);
        data.put("addtime", article.addtime);
        data.put("videoUrl", article.videoUrl);
        data.put("iscol", collected(req.param("appuserId"), article));
        data.put("isAllowComment", article.isAllowComment);
        data.put("imgs", article.imgs);
        Reply reply = Reply.ok(data);
        reply.extra.put("commentCount", store.commentsOf(article.id).size());
        return reply;
    }

    /**
     * articleId, appuserId: the photo set's pictures [{pic, name, shortContent}], read once more;
     * beside data its commentCount, readNum, praiseNum, shareNum, author, iscol, isAllowComment.
     */
    Reply infot(Req req) {
        Store.Article article = store.articleById(req.intParam("articleId", 0));
        if (article == null) {
            return Reply.fail(Reply.FAILED, "资讯不存在");
        }
        article.readNum++;
        List<Object> data = new ArrayList<>();
        for (Store.Picture picture : article.pics) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("pic", picture.pic);
            json.put("name", picture.name == null ? article.name : picture.name);
            json.put("shortContent", picture.shortContent == null ? article.shortContent : picture.shortContent);
            data.add(json);
        }
        Reply reply = Reply.ok(data);
        reply.extra.put("commentCount", String.valueOf(store.commentsOf(article.id).size()));
        reply.extra.put("readNum", article.readNum);
        reply.extra.put("praiseNum", article.praiseNum);
        reply.extra.put("shareNum", article.shareNum);
        reply.extra.put("author", article.author);
        reply.extra.put("iscol", collected(req.param("appuserId"), article));
        reply.extra.put("isAllowComment", article.isAllowComment);
        return reply;
    }

    private int collected(String userId, Store.Article article) {
        Store.User user = store.userById(userId);
        return user != null && store.collectionOf(user).contains(article.id) ? 1 : 0;
    }

    /**
     * articleid, appuserid ("" for a guest): one more like; {showScore: 1 the first time a user
     * likes the article, else 0}.
     */
    Reply articlePraise(Req req) {
        Store.Article article = store.articleById(req.intParam("articleid", 0));
        Map<String, Integer> data = new LinkedHashMap<>();
        if (article == null) {
            data.put("showScore", 0);
            return new Reply(Reply.FAILED, "资讯不存在", data);
        }
        article.praiseNum++;
        Store.User user = store.userById(req.param("appuserid"));
        boolean first = user != null && !article.praisedBy.contains(user.id);
        if (first) {
            article.praisedBy.add(user.id);
        }
        data.put("showScore", first ? 1 : 0);
        return Reply.ok(data);
    }

    /** articleid, appuserid: one more share, and the sharing user's points; data the new share count. */
    Reply articleShare(Req req) {
        Store.Article article = store.articleById(req.intParam("articleid", 0));
        if (article == null) {
            return Reply.fail(Reply.FAILED, "资讯不存在");
        }
        article.shareNum++;
        Store.User user = store.userById(req.param("appuserid"));
        if (user != null) {
            store.addPoints(user, "分享资讯");
        }
        return Reply.ok(String.valueOf(article.shareNum));
    }

    /** appuserId, articleId: puts the article first in the user's collection. */
    Reply addSchoolArticlecol(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        Store.Article article = store.articleById(req.intParam("articleId", 0));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        } else if (article == null) {
            return Reply.fail(Reply.FAILED, "资讯不存在");
        }
        List<Integer> collection = store.collectionOf(user);
        collection.remove(Integer.valueOf(article.id));
        collection.add(0, article.id);
        return Reply.ok("收藏成功");
    }

    /** appuserId, articleId: takes the article out of the user's collection. */
    Reply delMyArticlecol(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        } else if (!store.collectionOf(user).remove(Integer.valueOf(req.intParam("articleId", 0)))) {
            return Reply.fail(Reply.FAILED, "未收藏");
        }
        return Reply.ok("取消收藏");
    }

    /** appuserid, articleid, content, schoolid: adds the user's comment, shown at once, and their points. */
    Reply addCommentList(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        Store.Article article = store.articleById(req.intParam("articleid", 0));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        } else if (article == null || req.param("content").isEmpty()) {
            return Reply.fail(Reply.FAILED, "评论不能为空");
        } else if (article.isAllowComment != 1) {
            return Reply.fail(Reply.FAILED, "该资讯不允许评论");
        }
        store.addPoints(user, "发表评论");
        return Reply.ok(String.valueOf(store.addComment(article.id, user, req.param("content")).id));
    }

    /**
     * articleid, appuserid: {hotcomment: the most liked (at least HOT_PRAISES likes, at most
     * HOT_COUNT), newestcomment: the first page of the latest}, as the user sees them.
     */
    Reply allCommentList(Req req) {
        int articleId = req.intParam("articleid", 0);
        Store.User viewer = store.userById(req.param("appuserid"));
        List<Store.Comment> hot = new ArrayList<>();
        for (Store.Comment comment : store.commentsOf(articleId)) {
            if (comment.praisedBy.size() >= HOT_PRAISES) {
                hot.add(comment);
            }
        }
        hot.sort((a, b) -> b.praisedBy.size() - a.praisedBy.size());
        List<Object> hotJson = new ArrayList<>();
        for (Store.Comment comment : hot.subList(0, Math.min(HOT_COUNT, hot.size()))) {
            hotJson.add(store.commentJson(comment, viewer));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hotcomment", hotJson);
        data.put("newestcomment", newest(articleId, 1, viewer));
        return Reply.ok(data);
    }

    /** articleid, pageNo (from 1), appuserid: {result, countData, currPage, pageSize, totalPage}. */
    Reply newestPageCommentList(Req req) {
        Store.User viewer = store.userById(req.param("appuserid"));
        return Reply.ok(newest(req.intParam("articleid", 0), req.intParam("pageNo", 1), viewer));
    }

    private Map<String, Object> newest(int articleId, int page, Store.User viewer) {
        List<Store.Comment> all = store.commentsOf(articleId);
        List<Object> result = new ArrayList<>();
        for (Store.Comment comment : Store.page(all, page)) {
            result.add(store.commentJson(comment, viewer));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", result);
        data.put("countData", all.size());
        data.put("currPage", page);
        data.put("pageSize", Store.NEWS_PAGE);
        data.put("totalPage", (all.size() + Store.NEWS_PAGE - 1) / Store.NEWS_PAGE);
        return data;
    }

    /** operate ("A" like, "D" take back), commentId, appuserid: the comment's new like count. */
    Reply addOrDeleteMyProudList(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        Store.Comment comment = store.commentById(req.intParam("commentId", 0));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        } else if (comment == null) {
            return Reply.fail(Reply.FAILED, "评论不存在");
        }
        comment.praisedBy.remove(user.id);
        if (req.param("operate").equals("A")) {
            comment.praisedBy.add(user.id);
        }
        return Reply.ok(String.valueOf(comment.praisedBy.size()));
    }

    /** appuserid, commentId: deletes the user's own comment. */
    Reply deleteCommentList(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        Store.Comment comment = store.commentById(req.intParam("commentId", 0));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        } else if (comment == null || !comment.userId.equals(user.id)) {
            return Reply.fail(Reply.FAILED, "只能删除自己的评论");
        }
        store.comments.remove(comment);
        return Reply.ok("删除成功");
    }

    /** schoolId, appuserId: the user follows the school; {countNo: its other followers}. */
    Reply addSchoolAttention(Req req) {
        return attention(req, true);
    }

    /** schoolId, appuserId: the user no longer follows the school; {countNo: its other followers}. */
    Reply delMyAttention(Req req) {
        return attention(req, false);
    }

    private Reply attention(Req req, boolean follow) {
        Store.User user = store.userById(req.param("appuserId"));
        Store.School school = store.schoolById(req.intParam("schoolId", 0));
        Map<String, Integer> data = new LinkedHashMap<>();
        // the app reads data.countNo whatever the code
        if (user == null || school == null) {
            return new Reply(user == null ? Reply.NOT_LOGGED_IN : Reply.FAILED, "关注失败", data);
        }
        user.follows.remove(Integer.valueOf(school.ID));
        if (follow) {
            user.follows.add(school.ID);
        }
        data.put("countNo", store.followers(school) - (follow ? 1 : 0));
        return Reply.ok(data);
    }
}
