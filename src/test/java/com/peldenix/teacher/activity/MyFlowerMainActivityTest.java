/*
 * Tests the flower and points pages, whose content is shown in a WebView. page() fetches from the
 * server the URL the view last loaded, so assertions run on the served markup. rulesThenCloseAll
 * opens the rules screen from either main page and hands its result code back, showing that its
 * close-all button finishes both screens. One test earns points for user 804, who starts with
 * none: it publishes an article, posts a comment through the comment box, and posts an empty
 * comment straight to the server.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;
import com.peldenix.teacher.utils.ServiceHostUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My flowers and my points (seed user 801: flowers +3 +5 -2, points +5 +2 +1; user 804 none). */
@RunWith(RobolectricTestRunner.class)
public class MyFlowerMainActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	/**
	 * Robolectric's WebView records the URL it was given without rendering it, so the same URL is
	 * fetched again to get the page text.
	 */
	static String page(Activity activity, int webView) throws Exception {
		return MineTests.fetch(shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl());
	}

	/** Opens the rules from the main page and taps the rules' close-all: both screens close. */
	static <T extends Activity> String rulesThenCloseAll(Activity main, Class<T> rulesClass) throws Exception {
		main.findViewById(R.id.flowerrule_detail).performClick();
		// The intent the main page started is checked and then reused to build the rules screen
		// with the same extras.
		Intent rulesIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(rulesClass.getName(), rulesIntent.getComponent().getClassName());
		Activity rules = Robolectric.buildActivity(rulesClass, rulesIntent).setup().get();
		String rulesPage = page(rules, R.id.flowerruledetail_webview);
		rules.findViewById(R.id.flowerruledetail_allback).performClick();
		assertTrue(rules.isFinishing());
		// Robolectric does not route results between activities, so the rules screen's result code
		// is delivered to the main page by hand; the main page then finishing is what close-all
		// means.
		shadowOf(main).receiveResult(rulesIntent, shadowOf(rules).getResultCode(), null);
		assertTrue(main.isFinishing());
		return rulesPage;
	}

	@Test
	public void myFlowersShowsTheStoredFlowersAndTheRulesCloseBothScreens() throws Exception {
		MineTests.login("801");
		MyFlowerMainActivity main = Robolectric.buildActivity(MyFlowerMainActivity.class).setup().get();

		String flowers = page(main, R.id.flowerrule_webview);
		// The seeded flowers for 801 add up to 6: 3 + 5 − 2.
		assertTrue(flowers, flowers.contains("我的鲜花：6朵"));
		assertTrue(flowers, flowers.contains("点评获赠鲜花 +5朵"));
		assertTrue(rulesThenCloseAll(main, MyFlowerRuleActivity.class).contains("鲜花规则"));
	}

	@Test
	public void aPublishAndACommentEarnTheRulesPointsAndARefusedCommentNone() throws Exception {
		MineTests.login("804");
		// The new article's id comes back under data.articleId and is the target of both comments
		// below.
		JSONObject published = TestServer.post(ServiceHostUtils.getSendArticle(), "schoolid", "24", "appuserid", "804",
				"title", "秋季运动会", "content", "", "author", "", "jsonpic", "[]");
		int articleId = published.getJSONObject("data").getIntValue("articleId");
		CommentsActivity comments = CommentsTest.comments(articleId);
		PopupWindow box = CommentsTest.writeBox(comments);
		((EditText) box.getContentView().findViewById(R.id.edtComment)).setText("比赛很精彩");
		box.getContentView().findViewById(R.id.txtSendComment).performClick();
		// The typed comment went through the app's own send path; waiting for it in the list makes
		// sure the server stored it before the next post.
		TestServer.await(() -> CommentsTest.find(comments, "比赛很精彩") >= 0);
		// This comment with empty content is the refused one that should earn no points.
		TestServer.post(ServiceHostUtils.getAddComment(), "appuserid", "804", "articleid", String.valueOf(articleId),
				"content", "", "schoolid", "24");

		MyjifenMainActivity main = Robolectric.buildActivity(MyjifenMainActivity.class).setup().get();
		String points = page(main, R.id.flowerrule_webview);
		// 5 for publishing plus 2 for the accepted comment gives 7; the refused comment adds
		// nothing.
		assertTrue(points, points.contains("我的积分：7分"));
		// The comment, earned after the publish, must appear above it in the page.
		assertTrue(points, points.indexOf("发表评论 +2分") < points.indexOf("发布资讯 +5分"));
	}

	@Test
	public void myPointsShowsTheStoredPointsAndTheRulesCloseBothScreens() throws Exception {
		MineTests.login("801");
		MyjifenMainActivity main = Robolectric.buildActivity(MyjifenMainActivity.class).setup().get();

		String points = page(main, R.id.flowerrule_webview);
		// The seeded points for 801 add up to 8: 5 + 2 + 1.
		assertTrue(points, points.contains("我的积分：8分"));
		assertTrue(points.indexOf("分享资讯") < points.indexOf("发布资讯"));
		assertTrue(rulesThenCloseAll(main, MyjifenRuleActivity.class).contains("积分规则"));
	}

}
