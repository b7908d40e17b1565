package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My flowers and my points (seed user 801: flowers +3 +5 -2, points +5 +2 +1). */
@RunWith(RobolectricTestRunner.class)
public class MyFlowerMainActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	static String page(Activity activity, int webView) throws Exception {
		return MineTests.fetch(shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl());
	}

	/** Opens the rules from the main page and taps the rules' close-all: both screens close. */
	static <T extends Activity> String rulesThenCloseAll(Activity main, Class<T> rulesClass) throws Exception {
		main.findViewById(R.id.flowerrule_detail).performClick();
		Intent rulesIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(rulesClass.getName(), rulesIntent.getComponent().getClassName());
		Activity rules = Robolectric.buildActivity(rulesClass, rulesIntent).setup().get();
		String rulesPage = page(rules, R.id.flowerruledetail_webview);
		rules.findViewById(R.id.flowerruledetail_allback).performClick();
		assertTrue(rules.isFinishing());
		shadowOf(main).receiveResult(rulesIntent, shadowOf(rules).getResultCode(), null);
		assertTrue(main.isFinishing());
		return rulesPage;
	}

	@Test
	public void myFlowersShowsTheStoredFlowersAndTheRulesCloseBothScreens() throws Exception {
		MineTests.login("801");
		MyFlowerMainActivity main = Robolectric.buildActivity(MyFlowerMainActivity.class).setup().get();

		String flowers = page(main, R.id.flowerrule_webview);
		assertTrue(flowers, flowers.contains("我的鲜花：6朵"));
		assertTrue(flowers, flowers.contains("点评获赠鲜花 +5朵"));
		assertTrue(rulesThenCloseAll(main, MyFlowerRuleActivity.class).contains("鲜花规则"));
	}

	@Test
	public void myPointsShowsTheStoredPointsAndTheRulesCloseBothScreens() throws Exception {
		MineTests.login("801");
		MyjifenMainActivity main = Robolectric.buildActivity(MyjifenMainActivity.class).setup().get();

		String points = page(main, R.id.flowerrule_webview);
		assertTrue(points, points.contains("我的积分：8分"));
		assertTrue(points.indexOf("分享资讯") < points.indexOf("发布资讯"));
		assertTrue(rulesThenCloseAll(main, MyjifenRuleActivity.class).contains("积分规则"));
	}

}
