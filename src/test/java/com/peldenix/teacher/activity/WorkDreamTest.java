/*
 * Covers screens the app itself never opens: publishing a work through its four-step wizard, and
 * the class dream trees shown in a web view, all against the test server. Before each test, state
 * is reset through SendTaskTest and one seeded teacher is logged in. The tests check what the
 * server stored in two ways. lastWork parses the latest WORK line of the server log named by the
 * server.log system property. page fetches the URL the web view was told to load, sending the
 * token header it was given. Nested ClassTest.answer calls act on each screen the previous one
 * starts.
 */
package com.peldenix.teacher.activity;

import static com.peldenix.teacher.activity.ClassTest.answer;
import static com.peldenix.teacher.activity.SendTaskTest.fetch;
import static com.peldenix.teacher.activity.SendTaskTest.pickPictures;
import static com.peldenix.teacher.activity.TaskDetailsTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Works and the classes' dream trees, screens nothing in the app starts (seed: stubs/server/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class WorkDreamTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	@Before
	public void gallery() throws Exception {
		// SendTaskTest's per-test reset runs on a throwaway instance, and then the teacher every
		// test here acts as is logged in.
		new SendTaskTest().loggedOut();
		TaskTabTest.login("13800006001");
	}

	/** Picks, in the bottom list the screen just showed, the row at position. */
	static void popupRow(int position) {
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lsvPopuType)).performItemClick(null, position, 0);
	}

	/** The works the server stored, from its log, the latest last. */
	static JsonObject lastWork() {
		// The log is read in full on every call, and any read failure or missing log gives null.
		// Callers such as TaskDetailsTest poll until a work appears.
		JsonObject work = null;
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("server.log")), StandardCharsets.UTF_8)) {
				// Each WORK line replaces the previous match, so the last one wins, and the JSON
				// is parsed after the five-character prefix. Other lines keep the current value.
				work = line.startsWith("WORK ") ? JsonParser.parseString(line.substring(5)).getAsJsonObject() : work;
			}
		} catch (java.io.IOException e) {
			// nothing logged yet
		}
		return work;
	}

	@Test
	public void aTeacherPublishesAWorkWithPicturesThroughAuthorGroupTypeAndGrade() throws Exception {
		SendWorkActivity send = Robolectric.buildActivity(SendWorkActivity.class).setup().get();
		// Choosing the sender opens the member picker, where the first group's box is checked and
		// confirmed.
		send.findViewById(R.id.txtWorkChooseSender).performClick();
		answer(send, TaskChooseUserActivity.class, choose -> {
			ExpandableListView groups = (ExpandableListView) choose.findViewById(R.id.exlsvTaskConfirm);
			TestServer.await(() -> groups.getExpandableListAdapter() != null);
			((CheckBox) groups.getExpandableListAdapter().getGroupView(0, false, null, groups)
					.findViewById(R.id.chTaskChooseGroup)).performClick();
			choose.findViewById(R.id.txtTaskConfirm).performClick();
		});
		((EditText) send.findViewById(R.id.edtSendWorkContext)).setText("我的书法作品");
		((GridView) send.findViewById(R.id.gdvSendWorkPics)).performItemClick(null, 0, 0);
		// The first grid cell opens the add-picture popup, and its first row leads to the picture
		// picker that SendTaskTest drives.
		popupRow(0);
		pickPictures(send);
		send.findViewById(R.id.txtSendWorkConfirm).performClick();
		// Confirming starts the wizard: author, then member type, work type and grade. Each Next
		// starts the following step.
		answer(send, WorkAuthorActivity.class, author -> {
			((EditText) author.findViewById(R.id.edtWorkAuthor)).setText("陈静");
			author.findViewById(R.id.txtWorkAuthorNext).performClick();
			answer(author, WorkGroupTypeActivity.class, group -> {
				group.findViewById(R.id.rbTeacherGroup).performClick();
				group.findViewById(R.id.txtWorkGroupTypeNext).performClick();
				answer(group, WorkTypeActivity.class, type -> {
					type.findViewById(R.id.rbCalligraphyGroup).performClick();
					type.findViewById(R.id.txtWorkTypeNext).performClick();
					answer(type, WorkGradeTypeActivity.class, grade -> {
						grade.findViewById(R.id.rbJuniorGroup).performClick();
						grade.findViewById(R.id.txtWorkGradeTypeNext).performClick();
					});
				});
			});
		});
		// Success is checked right after the innermost step returns, with the send screen
		// finished.
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing());

		JsonObject work = lastWork();
		assertEquals("陈静", work.get("author").getAsString());
		assertEquals("初一(1)班", work.get("classname").getAsString());
		// The wizard's three choices are stored as codes, next to the class and school the server
		// filled in.
		assertEquals("2", work.get("membertype").getAsString());
		assertEquals("3", work.get("opustype").getAsString());
		assertEquals("2", work.get("schooltype").getAsString());
		assertEquals(1, work.get("schoolid").getAsInt());
		JsonArray pics = work.getAsJsonArray("pics");
		assertEquals(2, pics.size());
		// The first stored picture is fetched from the server and must match the gallery file byte
		// for byte.
		assertArrayEquals(Files.readAllBytes(SendTaskTest.Gallery.pictures[0].toPath()), fetch(pics.get(0).getAsString()));
	}

	/** The page the web view was asked to load, fetched with the headers it was given. */
	static String page(WebView web) throws Exception {
		// Only the token header from the web view's extra headers is copied onto the request, and
		// the body is read as UTF-8.
		URLConnection page = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setRequestProperty("token", shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
		try (InputStream in = page.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aDreamTreeRecreatedByTheSystemShowsItsClassAgain() {
		DreamTreelist list = Robolectric.buildActivity(DreamTreelist.class).setup().get();
		ListView classes = (ListView) list.findViewById(R.id.dreamtreelist_lv);
		TestServer.await(() -> classes.getAdapter() != null && classes.getAdapter().getItem(0) != null);
		classes.performItemClick(null, 0, 0);
		ActivityController<SingleClassTreeActivity> tree =
				Robolectric.buildActivity(SingleClassTreeActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		// recreate() destroys and rebuilds the activity through saved state, as the system does,
		// and the rebuilt screen must load the same class's tree.
		tree.recreate();
		WebView web = (WebView) tree.get().findViewById(R.id.mWebView);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("web/dream/index?appuserid=601&taskgroupid=61"));
	}

	@Test
	public void aClassDreamTreeShowsItsDreamsAndADreamPostedWithAPicture() throws Exception {
		DreamTreelist list = Robolectric.buildActivity(DreamTreelist.class).setup().get();
		ListView classes = (ListView) list.findViewById(R.id.dreamtreelist_lv);
		TestServer.await(() -> classes.getAdapter() != null && classes.getAdapter().getItem(0) != null);
		classes.performItemClick(null, 0, 0);
		SingleClassTreeActivity tree = open(shadowOf(list).getNextStartedActivity(), SingleClassTreeActivity.class);
		WebView web = (WebView) tree.findViewById(R.id.mWebView);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("web/dream/index?appuserid=601&taskgroupid=61"));
		// Robolectric's web view renders nothing, so the page text comes from fetching the loaded
		// URL directly.
		assertTrue(page(web).contains("我想成为一名科学家。"));

		tree.findViewById(R.id.imgSendDreamTree).performClick();
		answer(tree, SendClassDreamActivity.class, dream -> {
			((EditText) dream.findViewById(R.id.edtSendClassDreamContext)).setText("我想当老师。");
			((GridView) dream.findViewById(R.id.gdvSendClassDream)).performItemClick(null, 0, 0);
			popupRow(0);
			pickPictures(dream);
			dream.findViewById(R.id.txtSendClassDreamConfirm).performClick();
		});
		// Fetching again after posting returns the page with the new dream.
		String html = page(web);
		assertTrue(html.contains("我想当老师。"));
		// Takes the src of the last img tag: the text between the last <img src=" (10 characters
		// long) and the last " width.
		String picture = html.substring(html.lastIndexOf("<img src=\"") + 10, html.lastIndexOf("\" width"));
		assertArrayEquals(Files.readAllBytes(SendTaskTest.Gallery.pictures[0].toPath()), fetch(picture));

		// the forest tab shows the dreams of every class of the school
		android.support.v4.app.FragmentTabHost tabs = (android.support.v4.app.FragmentTabHost) tree.findViewById(android.R.id.tabhost);
		// The second tab switches the web view to the school's forest page.
		tabs.getTabWidget().getChildAt(1).performClick();
		TestServer.await(() -> shadowOf((WebView) tree.findViewById(R.id.mWebView)).getLastLoadedUrl().contains("dreamForest"));
		assertTrue(page((WebView) tree.findViewById(R.id.mWebView)).contains("临江市第一中学的梦想森林"));
	}
}
