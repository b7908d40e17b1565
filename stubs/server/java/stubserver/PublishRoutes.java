/*
 * Part of the stand-in for the school's API server: publishing a user's news item, a photo set or
 * a video, whose files the app has uploaded first (UploadRoutes); each earns the user points.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PublishRoutes {
    private final Store store;

    PublishRoutes(Store store) {
        this.store = store;
    }

    void register(LocalServer server) {
        server.route("/article/sendArticle", this::sendArticle);
        server.route("/article/sendVideo", this::sendVideo);
    }

    /**
     * schoolid, appuserid, title, content, author, jsonpic ([{"pic": url, "size": bytes}]): a photo
     * set in the school's first category; data {articleId}. 10010 for an unknown user.
     */
    Reply sendArticle(Req req) {
        List<Store.Picture> pics = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(req.param("jsonpic")).getAsJsonArray()) {
            Store.Picture picture = new Store.Picture();
            picture.pic = element.getAsJsonObject().get("pic").getAsString();
            picture.size = element.getAsJsonObject().get("size").getAsLong();
            pics.add(picture);
        }
        return publish(req, pics, "", 0, "");
    }

    /**
     * schoolid, appuserid, title, content, author, picurl (the cover), videourl, videosize (bytes):
     * a news item with the video in the school's first category; data {articleId}. 10010 for an
     * unknown user.
     */
    Reply sendVideo(Req req) {
        if (req.param("videourl").isEmpty()) {
            return Reply.fail(Reply.FAILED, "没有视频");
        }
        return publish(req, new ArrayList<>(), req.param("videourl"), Long.parseLong(req.param("videosize")),
                req.param("picurl"));
    }

    private Reply publish(Req req, List<Store.Picture> pics, String videoUrl, long videoSize, String cover) {
        Store.User user = store.userById(req.param("appuserid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        if (req.param("title").isEmpty()) {
            return Reply.fail(Reply.FAILED, "请输入标题");
        }
        Store.Article article = store.addArticle(req.intParam("schoolid", 0), user, req.param("title"),
                req.param("content"), req.param("author"), pics, videoUrl, videoSize, cover);
        if (article == null) {
            return Reply.fail(Reply.FAILED, "学校不存在");
        }
        store.addPoints(user, "发布资讯");
        return Reply.ok(Map.of("articleId", article.id));
    }
}
