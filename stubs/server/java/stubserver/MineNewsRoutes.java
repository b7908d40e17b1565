/*
 * Part of the stand-in for the school's API server: the 我的 screens' lists of news items: my
 * collections, my comments and my releases (deleting one that is not published).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MineNewsRoutes {
    private final Store store;

    MineNewsRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/articlecol/myArticlecol", this::myArticlecol);
        server.route("/comment/myComentList", this::myComentList);
        server.route("/article/mysendArticle", this::mysendArticle);
        server.route("/article/delSendArticle", this::delSendArticle);
    }

    /** appuserId, pageNo (from 1): a page of the user's collected published articles, the latest first. */
    Reply myArticlecol(Req req) {
        Store.User user = store.userById(req.param("appuserId"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        List<Store.Article> found = new ArrayList<>();
        for (int id : store.collectionOf(user)) {
            Store.Article article = store.articleById(id);
            if (article != null && article.state == Store.PUBLISHED) {
                found.add(article);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Store.Article article : Store.page(found, req.intParam("pageNo", 1))) {
            data.add(store.newsJson(article));
        }
        return Reply.ok(data);
    }

    /** appuserid, pageNo (from 1): {result: a page of the user's comments not refused, the latest first; countData}. */
    Reply myComentList(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        List<Store.Comment> found = new ArrayList<>();
        for (Store.Comment comment : store.comments) {
            if (comment.userId.equals(user.id) && comment.state != Store.COMMENT_REFUSED) {
                found.add(comment);
            }
        }
        found.sort((a, b) -> Long.compare(b.createtime, a.createtime));
        List<Object> result = new ArrayList<>();
        for (Store.Comment comment : Store.page(found, req.intParam("pageNo", 1))) {
            result.add(store.commentJson(comment, user));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", result);
        data.put("countData", found.size());
        return Reply.ok(data);
    }

    /** appuserid, pageno (from 1): a page of the user's articles in every state, the latest first. */
    Reply mysendArticle(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        List<Store.Article> found = new ArrayList<>();
        for (Store.Article article : store.articles) {
            if (article.userId.equals(user.id)) {
                found.add(article);
            }
        }
        found.sort((a, b) -> Long.compare(b.addtime, a.addtime));
        return Reply.ok(Store.examineJson(found, req.intParam("pageno", 1)));
    }

    /**
     * appuserid, articleid (a JSON array of ids, e.g. ["12"]): deletes those of the user's
     * articles that are not published, with their comments; a published one stays.
     */
    Reply delSendArticle(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "用户不存在");
        }
        int deleted = 0;
        Matcher ids = Pattern.compile("\\d+").matcher(req.param("articleid"));
        while (ids.find()) {
            Store.Article article = store.articleById(Integer.parseInt(ids.group()));
            if (article != null && article.userId.equals(user.id) && article.state != Store.PUBLISHED) {
                store.articles.remove(article);
                store.comments.removeIf(comment -> comment.articleId == article.id);
                deleted++;
            }
        }
        return deleted == 0 ? Reply.fail(Reply.FAILED, "已发布的资讯不能删除") : Reply.ok(deleted);
    }
}
