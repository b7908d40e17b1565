/*
 * Drives the homework details screen, and the screens it starts, against the running test server.
 * Each test logs in a seeded user through TaskTabTest.login and builds TaskDetailsActivity with a
 * task id and a sender flag. It then waits with TestServer.await until the server's reply has
 * filled the list. Rows are rendered straight from the list adapter and read through texts, whose
 * bracketed output lets assertions match exact neighbouring strings. Screens the details start are
 * checked by class and built from the started intent with open, and their results are handed back
 * with receiveResult so the details reload.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A homework's details, who read it, replies, evaluations and flowers (seed: stubs/server/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {

	@BeforeClass
	public static void serverUp() {
		// Every test here talks to the server, so the class does not start until it answers.
		TestServer.awaitUp();
	}

	@Before
	public void loggedOut() {
		// Clearing the stored user before each test keeps one test's login from leaking into the
		// next; TaskTabTest.login then always logs in afresh.
		MyApplication.getApplication().setUserInfo(null);
	}

	/** The visible texts under the view, each in [brackets]. */
	static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		// A view adds its text only when it is itself VISIBLE, so GONE and INVISIBLE text views
		// are skipped.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			texts.append('[').append(((TextView) view).getText()).append(']');
		}
		// Children are visited only under a visible group, so anything inside a hidden group is
		// left out even if the children are visible. Example: a visible layout holding visible
		// text views "A" and "B" yields "[A][B]".
		if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/** The details as the lists open them, once the server's reply is shown. */
	static TaskDetailsActivity details(String phone, int taskid, boolean isSend) {
		// Login must come before the screen is built; it is skipped when that phone is already the
		// stored user.
		TaskTabTest.login(phone);
		// These are the two extras the task lists put on their intents: the task id, and whether
		// the user opens it as sender (true) or receiver (false).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class)
				.putExtra("taskid", taskid).putExtra("isSend", isSend);
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and are attached.
		TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
		// A set adapter is taken as the sign that the server's reply is shown, so callers may
		// render rows right after.
		TestServer.await(() -> list(details).getAdapter() != null);
		return details;
	}

	static ListView list(Activity details) {
		return (ListView) details.findViewById(R.id.lsvTaskDetails);
	}

	static View row(Activity details, int position) {
		ListView list = list(details);
		// A null convertView makes the adapter inflate a fresh row on every call. The tests use
		// position 0 as the homework header and later positions as replies.
		return list.getAdapter().getView(position, null, list);
	}

	static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Fails before building when the intent targets another screen. An intent with no
		// component makes getComponent() return null, and this line throws.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void theSenderSeesTheHomeworkItsReplyWithItsEvaluationAndWhoHasReadIt() {
		TaskDetailsActivity details = details("13800006001", 6201, true);
		// The sender gets no comment bar; a receiver does.
		assertEquals(View.GONE, details.findViewById(R.id.layTaskDetailsComment).getVisibility());
		View header = row(details, 0);
		assertTrue(texts(header).contains("[陈静][初一(1)班]"));
		assertTrue(texts(header).contains("[完成课本第12页的练习，拍照上传。]"));
		// One of the three receivers has read the homework.
		assertTrue(texts(header).contains("[1/3 已读]"));
		String reply = texts(row(details, 1));
		// A reply row carries the reply text together with the sender's evaluation of it.
		assertTrue(reply, reply.contains("[刘小雨]") && reply.contains("[已完成，请老师检查。]") && reply.contains("[字迹工整，很好！]"));

		// Tapping the read count starts the who-read-it screen, which is then built from that
		// started intent.
		header.findViewById(R.id.txtTaskDetailsConfirmNum).performClick();
		TaskConfirmListActivity confirm = open(shadowOf(details).getNextStartedActivity(), TaskConfirmListActivity.class);
		ExpandableListView people = (ExpandableListView) confirm.findViewById(R.id.exlsvTaskConfirm);
		// That screen also loads from the server, so the test waits for its adapter before reading
		// it.
		TestServer.await(() -> people.getExpandableListAdapter() != null);
		// One group holding three people matches the 1/3 in the header. The first child has read
		// the homework and the second has not.
		assertEquals(1, people.getExpandableListAdapter().getGroupCount());
		assertEquals(3, people.getExpandableListAdapter().getChildrenCount(0));
		String first = texts(people.getExpandableListAdapter().getChildView(0, 0, false, null, people));
		assertTrue(first, first.contains("[刘小雨][小雨妈妈]") && first.contains("[已读]"));
		assertTrue(texts(people.getExpandableListAdapter().getChildView(0, 1, false, null, people)).contains("[未读]"));
	}

	@Test
	public void aReceiverSeesHisOwnReplyAndOpensThePictureFullScreen() {
		TaskDetailsActivity details = details("13800006003", 6201, false);
		assertEquals(View.VISIBLE, details.findViewById(R.id.layTaskDetailsComment).getVisibility());
		// The two rows are the header plus this receiver's own reply.
		assertEquals(2, list(details).getAdapter().getCount());
		ViewGroup pics = (ViewGroup) row(details, 0).findViewById(R.id.mpTaskDetailsHeaderPics);
		// The first header picture starts the full-screen viewer, with the picture URLs in the
		// photos extra.
		pics.getChildAt(0).performClick();
		Intent photo = shadowOf(details).getNextStartedActivity();
		assertEquals("http://images.example/task_page12.png", photo.getStringArrayListExtra("photos").get(0));
		// After setup the viewer must still be open rather than finishing at once.
		assertTrue(!open(photo, PhotoDownActivity.class).isFinishing());
	}

	@Test
	public void aReceiverRepliesWithTextAndTheDetailsShowTheReply() {
		TaskDetailsActivity details = details("13800006004", 6202, false);
		// Before the reply there is only the header row.
		assertEquals(1, list(details).getAdapter().getCount());
		details.findViewById(R.id.txtTaskSendComment).performClick();
		Intent toReply = shadowOf(details).getNextStartedActivity();
		TaskFeedbackActivity reply = open(toReply, TaskFeedbackActivity.class);
		((EditText) reply.findViewById(R.id.edtSendTaskContext)).setText("老师，我听完了。");
		reply.findViewById(R.id.txtSendTaskConfirm).performClick();
		// The reply screen finishes once the server accepts the reply, so await polls isFinishing
		// until then.
		TestServer.await(reply::isFinishing);
		assertEquals("回复任务成功", ShadowToast.getTextOfLatestToast());

		// Robolectric does not pass results back by itself. The reply screen's result code goes to
		// the details, which then reload to two rows.
		shadowOf(details).receiveResult(toReply, shadowOf(reply).getResultCode(), null);
		TestServer.await(() -> list(details).getAdapter().getCount() == 2);
		assertTrue(texts(row(details, 1)).contains("[老师，我听完了。]"));
	}

	@Test
	public void theSenderEvaluatesAReplyWithText() {
		TaskDetailsActivity details = details("13800006001", 6203, true);
		row(details, 1).findViewById(R.id.txtTaskDetailsFbRespond).performClick();
		Intent toEvaluate = shadowOf(details).getNextStartedActivity();
		// The evaluation screen is addressed by the reply's submission id, not by the task id.
		assertEquals(6231, toEvaluate.getIntExtra("tasksubmitid", 0));
		TaskFeedbackActivity evaluate = open(toEvaluate, TaskFeedbackActivity.class);
		((EditText) evaluate.findViewById(R.id.edtSendTaskContext)).setText("记录很准确。");
		evaluate.findViewById(R.id.txtSendTaskConfirm).performClick();
		TestServer.await(evaluate::isFinishing);

		shadowOf(details).receiveResult(toEvaluate, shadowOf(evaluate).getResultCode(), null);
		TestServer.await(() -> texts(row(details, 1)).contains("[记录很准确。]"));
		// After evaluation the reply's respond control is hidden.
		assertEquals(View.GONE, row(details, 1).findViewById(R.id.txtTaskDetailsFbRespond).getVisibility());
	}

	@Test
	public void aReceiverGivesFlowersToTheHomeworkAndCannotGiveMoreThanHeHas() {
		TaskDetailsActivity details = details("13800006003", 6201, false);
		row(details, 0).findViewById(R.id.txtTaskDetailsFbAgree).performClick();
		// The flower popup is the latest popup the app showed; its content view is kept and reused
		// below.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View flowers = popup.getContentView();
		// The number of flowers left comes from the server, so the test waits for it: two before
		// giving one, one after.
		TestServer.await(() -> "剩余鲜花：2朵".equals(((TextView) flowers.findViewById(R.id.txtFlowerNumber)).getText().toString()));
		((EditText) flowers.findViewById(R.id.edtFlowerCount)).setText("1");
		flowers.findViewById(R.id.txtSendFlower).performClick();
		TestServer.await(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
		TestServer.await(() -> "剩余鲜花：1朵".equals(((TextView) flowers.findViewById(R.id.txtFlowerNumber)).getText().toString()));

		// The agree control is tapped again, and the same content view is typed into.
		row(details, 0).findViewById(R.id.txtTaskDetailsFbAgree).performClick();
		((EditText) flowers.findViewById(R.id.edtFlowerCount)).setText("5");
		flowers.findViewById(R.id.txtSendFlower).performClick();
		// Five asked with one left is refused at once. The toast is checked synchronously, without
		// waiting on the server.
		assertEquals("鲜花数量不足！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReceiverWhoRepliedRecommendsHisReplyAsAWorkOnce() {
		TaskDetailsActivity details = details("13800006003", 6201, false);
		View recommend = details.findViewById(R.id.txtRecommendations);
		assertEquals(View.VISIBLE, recommend.getVisibility());
		recommend.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm_update).performClick();
		// The control is disabled as soon as the dialog is confirmed, before any server answer
		// arrives.
		assertTrue(!recommend.isEnabled());
		// The recommendation is checked on the server's side: the latest work it logged must carry
		// this task as taskjobid.
		TestServer.await(() -> WorkDreamTest.lastWork() != null && WorkDreamTest.lastWork().get("taskjobid").getAsInt() == 6201);

		TaskDetailsActivity again = details("13800006003", 6201, false);
		// A fresh details screen for the same task no longer offers recommending.
		assertEquals(View.GONE, again.findViewById(R.id.txtRecommendations).getVisibility());
	}

	@Test
	public void withoutNetworkTheDetailsAndARecommendationAreToldAndTheButtonsDoNotBreak() {
		TaskTabTest.login("13800006007");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class)
				.putExtra("taskid", 6250).putExtra("isSend", false);
		// The screen is built while offline, so its first load fails. The comment and recommend
		// controls are then tapped to show they start nothing without details.
		TestServer.offline(() -> {
			TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
			TestServer.await(() -> "连接服务器失败，请检查您的网络！".equals(ShadowToast.getTextOfLatestToast()));
			details.findViewById(R.id.txtTaskSendComment).performClick();
			details.findViewById(R.id.txtRecommendations).performClick();
			assertNull(shadowOf(details).getNextStartedActivity());
		});

		// Back online, the same task loads normally.
		TaskDetailsActivity details = details("13800006007", 6250, false);
		View recommend = details.findViewById(R.id.txtRecommendations);
		recommend.performClick();
		// Clearing the toast means the await below can match only the toast from the failed
		// recommendation.
		ShadowToast.reset();
		TestServer.offline(() -> {
			// The dialog was opened online; only its confirm goes out offline.
			ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm_update).performClick();
			TestServer.await(() -> "连接服务器失败，请检查您的网络！".equals(ShadowToast.getTextOfLatestToast()));
		});
		// After the failure the control is enabled again, so the recommendation can be retried.
		assertTrue(recommend.isEnabled());
	}

	@Test
	public void whoReadItWithoutNetworkIsTold() {
		TestServer.offline(() -> {
			// The who-read-it screen takes its task under the taskjobid extra and is built here
			// directly while offline.
			Robolectric.buildActivity(TaskConfirmListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					TaskConfirmListActivity.class).putExtra("taskjobid", 6201)).setup();
			TestServer.await(() -> "连接服务器失败，请检查您的网络！".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void aTappedVoiceIsPreparedWithoutHoldingTheScreenAndPlaysOnceReady() {
		// This registers the voice URL with Robolectric's fake media player as a 5000 ms clip with
		// no preparation delay, so preparing it succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/voice_6202.amr"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		TaskDetailsActivity details = details("13800006004", 6202, false);
		row(details, 0).findViewById(R.id.imgTaskVoice).performClick();
		// The player is a private field of the activity, read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(details, "player");
		// Right after the tap the player is still PREPARING, which shows preparation did not run
		// synchronously on the main thread.
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
		// Running the main looper delivers the prepared callback, after which playback has
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
	}
}
