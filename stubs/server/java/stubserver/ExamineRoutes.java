/*
 * Part of the stand-in for the school's API server: review (审核) of the news items and comments
 * waiting in a reviewer's school (the reviewer's default school).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lets a reviewer list and decide on the pending articles and comments of the school their
 * defaultSchoolId names. Each handler first resolves appuserid to a user with the reviewer flag,
 * then filters the shared Store lists by pending state and by school. Comments belong to a school
 * through their article. Decisions change state fields on the Store objects in place, so a decided
 * item drops out of later list calls.
 */
final class ExamineRoutes {
    private final Store store;

    ExamineRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/article/findExamArticleList", this::findExamArticleList);
        server.route("/article/examArticle", this::examArticle);
        server.route("/article/findExamCommentList", this::findExamCommentList);
        server.route("/article/examComment", this::examComment);
        server.route("/article/examComments", this::examComments);
    }

    /** The reviewing user of appuserid, or null. */
    private Store.User reviewer(Req req) {
        Store.User user = store.userById(req.param("appuserid"));
        return user != null && user.reviewer ? user : null;
    }

    /**
     * The school ids are compared as strings because defaultSchoolId is a String. A null article
     * gives false, so an unknown articleid, or a comment whose article is gone, counts as outside
     * the reviewer's school.
     */
    private boolean reviews(Store.User reviewer, Store.Article article) {
        return article != null && String.valueOf(article.schoolId).equals(reviewer.defaultSchoolId);
    }

    /** appuserid, pageno (from 1): a page of the school's waiting articles, the latest first. */
    Reply findExamArticleList(Req req) {
        Store.User reviewer = reviewer(req);
        if (reviewer == null) {
            return Reply.fail(Reply.FAILED, "没有审核权限");
        }
        List<Store.Article> found = new ArrayList<>();
        for (Store.Article article : store.articles) {
            if (article.state == Store.PENDING && reviews(reviewer, article)) {
                found.add(article);
            }
        }
        // The list is sorted by addtime, descending, before paging, so page 1 holds the latest
        // articles.
        found.sort((a, b) -> Long.compare(b.addtime, a.addtime));
        return Reply.ok(Store.examineJson(found, req.intParam("pageno", 1)));
    }

    /**
     * appuserid, articleid, status (1 publish in catalogid, a category of the article's school;
     * 3 refuse): the waiting article's new state.
     */
    Reply examArticle(Req req) {
        Store.User reviewer = reviewer(req);
        Store.Article article = store.articleById(req.intParam("articleid", 0));
        // Both an unknown article and no permission give this reply, because reviews is false for
        // null. Past this check, article is never null.
        if (reviewer == null || !reviews(reviewer, article)) {
            return Reply.fail(Reply.FAILED, "没有审核权限");
        }
        if (article.state != Store.PENDING) {
            return Reply.fail(Reply.FAILED, "该资讯已审核");
        }
        int status = req.intParam("status", 0);
        // Publishing needs a category of the article's own school, and that category becomes the
        // article's catalog. Any status besides published or refused is rejected, including 0 when
        // the parameter is missing.
        if (status == Store.PUBLISHED) {
            Store.Category category = store.categoryById(req.intParam("catalogid", 0));
            if (category == null || category.schoolId != article.schoolId) {
                return Reply.fail(Reply.FAILED, "请选择栏目");
            }
            article.catalogId = category.id;
        } else if (status != Store.REFUSED) {
            return Reply.fail(Reply.FAILED, "审核状态不正确");
        }
        // The reply's data is the status just stored.
        article.state = status;
        return Reply.ok(status);
    }

    /** appuserid, pageno (from 1): a page of the comments waiting on the school's articles, the latest first. */
    Reply findExamCommentList(Req req) {
        Store.User reviewer = reviewer(req);
        if (reviewer == null) {
            return Reply.fail(Reply.FAILED, "没有审核权限");
        }
        List<Store.Comment> found = new ArrayList<>();
        for (Store.Comment comment : store.comments) {
            if (comment.state == Store.COMMENT_PENDING && reviews(reviewer, store.articleById(comment.articleId))) {
                found.add(comment);
            }
        }
        // The sort comes before Store.page so that paging counts from the newest comment. A
        // comment whose writer is unknown is shown with an empty userName.
        found.sort((a, b) -> Long.compare(b.createtime, a.createtime));
        List<Object> data = new ArrayList<>();
        for (Store.Comment comment : Store.page(found, req.intParam("pageno", 1))) {
            Store.User writer = store.userById(comment.userId);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("commentId", comment.id);
            json.put("userName", writer == null ? "" : writer.nickName);
            json.put("createtime", comment.createtime);
            json.put("content", comment.content);
            data.add(json);
        }
        return Reply.ok(data);
    }

    /** appuserid, commentid, status (1 show, 2 refuse): the waiting comment's new state. */
    Reply examComment(Req req) {
        return examine(req, req.param("commentid"));
    }

    /** appuserid, commentids (e.g. "[3,7,9]"), status (1 show, 2 refuse): the number of comments reviewed. */
    Reply examComments(Req req) {
        return examine(req, req.param("commentids"));
    }

    /**
     * Serves both the single and the batch endpoint. Every run of digits in ids is taken as one
     * id, so "7" and "[3,7,9]" both work. A duplicate such as "[3,3]" is counted once, because the
     * second pass finds the comment no longer pending.
     */
    private Reply examine(Req req, String ids) {
        Store.User reviewer = reviewer(req);
        int status = req.intParam("status", 0);
        if (reviewer == null) {
            return Reply.fail(Reply.FAILED, "没有审核权限");
        }
        // The status is checked before any id is read, so an invalid status changes no comment.
        if (status != Store.COMMENT_SHOWN && status != Store.COMMENT_REFUSED) {
            return Reply.fail(Reply.FAILED, "审核状态不正确");
        }
        int done = 0;
        Matcher id = Pattern.compile("\\d+").matcher(ids);
        while (id.find()) {
            Store.Comment comment = store.commentById(Integer.parseInt(id.group()));
            if (comment != null && comment.state == Store.COMMENT_PENDING
                    && reviews(reviewer, store.articleById(comment.articleId))) {
                comment.state = status;
                done++;
            }
        }
        // The data is the count of comments changed, for both endpoints. For "[3,7,9]" where only
        // 7 is pending in the reviewer's school, the reply is ok with 1. If none qualifies, the
        // call fails.
        return done == 0 ? Reply.fail(Reply.FAILED, "没有待审核的评论") : Reply.ok(done);
    }
}
