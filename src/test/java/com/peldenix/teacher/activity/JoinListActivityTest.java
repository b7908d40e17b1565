/*
 * Covers the school-space application flow. The list shows the user's applications, and a row
 * opens JoinDetailsActivity with the login name and password of a passed one. The edit button
 * opens ApplyPageActivity, whose result makes the list reload with the new application first. For
 * a user with no applications, the list finishes itself and opens the form directly. form and
 * pickLevel share the form's setup: the notice dialog is dismissed first, then the fields are
 * filled, then a level is picked from a grid that loads from the server.
 */
package com.peldenix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** School-space applications (seed: user 801 has a passed and a refused one, 802 none). */
@RunWith(RobolectricTestRunner.class)
public class JoinListActivityTest {

	@BeforeClass
	public static void serverUp() {
		TestServer.awaitUp();
	}

	/** The school names the rows show. */
	static List<String> schools(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.lsvSideslip);
		List<String> names = new ArrayList<>();
		// Only laid-out children are read; a child without the title view fails the null check and
		// is skipped.
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView name = (TextView) view.getChildAt(i).findViewById(R.id.txt_list_news_examine_title);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the form, passes its notice and fills the required fields. */
	static ApplyPageActivity form(Intent intent, String school) {
		ApplyPageActivity apply = Robolectric.buildActivity(ApplyPageActivity.class, intent).setup().get();
		// The notice dialog shown when the form opens is dismissed through send_dialog_no before
		// any field is filled.
		ShadowDialog.getLatestDialog().findViewById(R.id.send_dialog_no).performClick();
		((EditText) apply.findViewById(R.id.edt_apply_school_name)).setText(school);
		((EditText) apply.findViewById(R.id.edt_apply_user_name)).setText("周平");
		((EditText) apply.findViewById(R.id.edt_apply_user_tel)).setText("13800000802");
		return apply;
	}

	static void pickLevel(ApplyPageActivity apply, int index) {
		GridView levels = (GridView) apply.findViewById(R.id.gdv_apply_level);
		// The level grid fills from the server, so the test waits until a child exists at index;
		// the tap goes to that cell's first inner view, not to the cell itself.
		TestServer.await(() -> levels.getChildCount() > index);
		((ViewGroup) levels.getChildAt(index)).getChildAt(0).performClick();
	}

	@Test
	public void theListOpensDetailsAndASentApplicationIsListedAfterwards() {
		MineTests.login("801");
		JoinListActivity list = Robolectric.buildActivity(JoinListActivity.class).setup().get();
		TestServer.await(() -> schools(list).contains("临江市新城小学"));
		assertTrue(schools(list).contains("临江市新城幼儿园"));
		// the refresh header has finished
		TestServer.await(() -> text(list, R.id.txtSideslipTitle).equals("入驻申请")
				&& ((TextView) ((ViewGroup) list.findViewById(R.id.prtSideListFragment)).getChildAt(0))
						.getText().toString().startsWith("下拉刷新"));

		// MineTests.click scrolls to the row and performs the item click that opens the details
		// for 临江市新城小学.
		MineTests.click((ListView) list.findViewById(R.id.lsvSideslip), schools(list).indexOf("临江市新城小学"));
		JoinDetailsActivity details = Robolectric.buildActivity(JoinDetailsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// endsWith allows for label text ahead of the seeded login values xinchengxx and xc2026.
		assertTrue(text(details, R.id.txt_join_login_name).endsWith("xinchengxx"));
		assertTrue(text(details, R.id.txt_join_login_psw).endsWith("xc2026"));

		list.findViewById(R.id.txtSideslipEdit).performClick();
		Intent applyIntent = shadowOf(list).getNextStartedActivity();
		ApplyPageActivity apply = form(applyIntent, "临江市新城中学");
		pickLevel(apply, 2);
		apply.findViewById(R.id.txt_apply_send).performClick();
		TestServer.await(apply::isFinishing);
		// The apply intent is returned with the form's result code and no data. The list then
		// reloads, and the new 临江市新城中学 becomes its first row.
		shadowOf(list).receiveResult(applyIntent, shadowOf(apply).getResultCode(), null);
		TestServer.await(() -> schools(list).contains("临江市新城中学"));
		assertEquals("临江市新城中学", schools(list).get(0));
	}

	@Test
	public void withoutApplicationsTheFormOpensAndRefusesAnEmptyField() {
		MineTests.login("802");
		JoinListActivity list = Robolectric.buildActivity(JoinListActivity.class).setup().get();
		// With no applications, the list finishes itself and starts ApplyPageActivity, whose
		// intent the test then uses to drive the form.
		TestServer.await(list::isFinishing);
		Intent applyIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(ApplyPageActivity.class.getName(), applyIntent.getComponent().getClassName());

		// An empty school name, with the name and phone filled, must be refused with the field
		// toast and leave the form open.
		ApplyPageActivity apply = form(applyIntent, "");
		pickLevel(apply, 0);
		apply.findViewById(R.id.txt_apply_send).performClick();
		assertEquals("请填写学校名称、申请人和电话", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());

		((EditText) apply.findViewById(R.id.edt_apply_school_name)).setText("临江市新城小学");
		// Tapping level 0 a second time leaves no type chosen, so the send is now refused for the
		// missing type even though every field is filled.
		pickLevel(apply, 0);
		apply.findViewById(R.id.txt_apply_send).performClick();
		assertEquals("请选择学校类型", ShadowToast.getTextOfLatestToast());
		// The send button stays enabled after a refused attempt, so the user can send again.
		assertTrue(apply.findViewById(R.id.txt_apply_send).isEnabled());
	}
}
