/*
 * Collects the teachers and other members of a new class, then posts them with the class details
 * to the add-class-group endpoint. Contacts reach the two lists from the import screen through
 * onActivityResult, or from one add/edit dialog shared by both groups. checkedExist keeps phone
 * numbers unique across both lists whenever contacts are added or imported. Confirm disables
 * itself and createClass turns both lists into JSON strings. The OkHttp callbacks then pass the
 * parsed reply to mHandler, which closes the screen on code 200 and otherwise re-enables confirm.
 */
package com.peldenix.teacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.CreateClassUserAdapter;
import com.peldenix.teacher.beans.ContactBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Acts as its own OkHttp Callback, so onFailure and onResponse run off the main thread and must
 * reach the views through mHandler.
 */
public class CreateClassUserActivity extends BaseActivity implements
		Callback {
	
	private ImageView imgClassUserBack;
	private TextView txtClassUserConfirm;
	private ExpandableListView exlsvNewClassUser;

	private String className;
	private String myRemark;
	private int schoolId;
	private String schoolName;
	private CreateClassUserAdapter createClassUserAdapter;
	/**
	 * Both lists are handed to the adapter by reference, so every add, remove or in-place edit
	 * here must be followed by notifyDataSetChanged to show up.
	 */
	private ArrayList<ContactBean> mClassTeacher;
	private ArrayList<ContactBean> mClassOther;
	
	/**
	 * editContact, isEdit and type carry the dialog's mode from the click that opens it to the
	 * confirm click; type 1 is teacher, 2 is other member, and type is read only when isEdit is
	 * false.
	 */
	private ContactBean editContact;
	private boolean isEdit;
	private int type;
	/**
	 * ImportTeacherMsg and ImportOtherMsg serve as startActivityForResult request codes, while
	 * CreateGroupMsg is a Handler message code.
	 */
	private final int ImportTeacherMsg = 1;
	private final int ImportOtherMsg = 2;
	private final int CreateGroupMsg = 3;
	/**
	 * One listener serves the header buttons, the adapter's row and group buttons and the dialog
	 * buttons, told apart by view id; row views carry their ContactBean, and group buttons their
	 * group index, as the view tag.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.imgClassUserBack:
				finish();
				break;
			case R.id.txtClassUserConfirm:
				// Stays disabled until a reply arrives, so repeated taps cannot post the class
				// twice; only the failure paths turn it back on.
				txtClassUserConfirm.setEnabled(false);
				createClass();
				break;
			case R.id.imgEditClassUser:
				//编辑老师或成员信息
				editContact = (ContactBean) view.getTag();
				// Editing changes the tagged bean in place, so the list holding it reflects the
				// new name and phone without re-adding.
				isEdit = true;
				showDialog();
				break;
			case R.id.imgDelClassUser:
				//删除老师或成员信息
				ContactBean delContact = (ContactBean) view.getTag();
				// The tag does not say which group the row belongs to, so the bean is removed from
				// whichever list holds it.
				if(mClassTeacher.contains(delContact)) {
					mClassTeacher.remove(delContact);
				}
				if(mClassOther.contains(delContact)) {
					mClassOther.remove(delContact);
				}
				createClassUserAdapter.notifyDataSetChanged();
				break;
			case R.id.txtImportUser:
				//导入老师或成员
				int groupIndex = (Integer) view.getTag();
				// Group index 0 is the teacher group; the request code chosen here tells
				// onActivityResult which list to fill.
				Intent importUser = new Intent(CreateClassUserActivity.this, ImportContactsActivity.class);
				startActivityForResult(importUser, groupIndex == 0 ? ImportTeacherMsg : ImportOtherMsg);
				break;
			case R.id.txtHandAddUser:
				//手动添加老师或成员
				int index = (Integer) view.getTag();
				// Group 0 gives type 1 (teacher), any other group gives type 2 (member).
				if(index  == 0) {
					type = 1;
				} else {
					type = 2;
				}
				isEdit = false;
				showDialog();
				break;
			case R.id.txtCancelEdit:
				mDialog.dismiss();
				break;
			case R.id.txtConfirmEdit:
				// When checkedInput fails the dialog stays open with its hint labels visible, so
				// the user can correct the input.
				if(checkedInput()) {
					if(isEdit) {
						editContact.setName(edtClassUserName.getText().toString());
						editContact.setPhone(edtClassUserPhone.getText().toString());
						createClassUserAdapter.notifyDataSetChanged();
					} else {
						ContactBean contact = new ContactBean();
						contact.setName(edtClassUserName.getText().toString());
						contact.setPhone(edtClassUserPhone.getText().toString());
						// A phone already present in either list is dropped without notice, and
						// the dialog still closes.
						if(!checkedExist(contact)) {
							if(type == 1) {
								mClassTeacher.add(contact);
							} else {
								mClassOther.add(contact);
							}
							createClassUserAdapter.notifyDataSetChanged();
						}
					}
					mDialog.dismiss();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_class_user);
		imgClassUserBack = (ImageView) findViewById(R.id.imgClassUserBack);
		txtClassUserConfirm = (TextView) findViewById(R.id.txtClassUserConfirm);
		exlsvNewClassUser = (ExpandableListView) findViewById(R.id.exlsvNewClassUser);

		// schoolId falls back to 0 when the extra is missing, and is then sent to the server as
		// "0".
		className = getIntent().getStringExtra("className");
		myRemark =  getIntent().getStringExtra("myRemark");
		schoolName = getIntent().getStringExtra("schoolName");
		schoolId = getIntent().getIntExtra("schoolId", 0);
		Log.d("CreateClassUserActivity", "schoolId " + schoolId);
		mClassTeacher = new ArrayList<ContactBean>();
		mClassOther = new ArrayList<ContactBean>();

		createClassUserAdapter = new CreateClassUserAdapter(this,
				mClassTeacher, mClassOther, onClick);
		exlsvNewClassUser.setAdapter(createClassUserAdapter);
		// Every group is expanded up front, and the group click handler below keeps them open.
		for (int i = 0; i < createClassUserAdapter.getGroupCount(); i++) {
			exlsvNewClassUser.expandGroup(i);
		}

		initListener();
	}
	
	private void initListener() {
		imgClassUserBack.setOnClickListener(onClick);
		txtClassUserConfirm.setOnClickListener(onClick);
		
		exlsvNewClassUser.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so the groups cannot be collapsed.
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK carries the checkedContacts list; a cancelled import leaves both lists
		// unchanged.
		if(requestCode == ImportTeacherMsg && resultCode == RESULT_OK) {
			ArrayList<ContactBean> checkData = data.getParcelableArrayListExtra("checkedContacts");
			for(int i=0 ; i< checkData.size() ; i++) {
				// Each imported contact is checked against both lists, including contacts added
				// earlier in this loop, so an import of A, B, A adds only A and B.
				if(!checkedExist(checkData.get(i))) {
					mClassTeacher.add(checkData.get(i));
				}
			}
			createClassUserAdapter.notifyDataSetChanged();
		} else if(requestCode == ImportOtherMsg && resultCode == RESULT_OK) {
			ArrayList<ContactBean> checkData = data.getParcelableArrayListExtra("checkedContacts");
			for(int i=0 ; i< checkData.size() ; i++) {
				if(!checkedExist(checkData.get(i))) {
					mClassOther.add(checkData.get(i));
				}
			}
			createClassUserAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns true when any contact in either list has exactly the same phone string, so numbers
	 * written with and without spaces count as different; each listed contact needs a non-null
	 * phone, since getPhone().equals is called on it.
	 */
	private boolean checkedExist(ContactBean contactBean) {
		boolean exist = false;
		for(int i=0 ; i<mClassTeacher.size() ; i++) {
			if(mClassTeacher.get(i).getPhone().equals(contactBean.getPhone())) {
				exist = true;
				break;
			}
		}
		if(!exist) {
			for(int i=0 ; i<mClassOther.size() ; i++) {
				if(mClassOther.get(i).getPhone().equals(contactBean.getPhone())) {
					exist = true;
					break;
				}
			}
		}
		return exist;
	}
	
	/**
	 * The dialog views are built on the first showDialog call and reused afterwards; they stay
	 * null until then, and the confirm case and checkedInput depend on them.
	 */
	private Dialog mDialog;
	private EditText edtClassUserName;
	private EditText edtClassUserPhone;
	private TextView txtDialogTitle;
	private TextView txtConfirmEdit;
	private TextView txtCancelEdit;
	private TextView txtClassUserNameHint;
	private TextView txtClassUserPhoneHint;
	private void showDialog() {
		// On the first call the dialog is shown before its window content is set, and the custom
		// layout then replaces the AlertDialog's own content.
		if (mDialog == null) {
			View view = ((LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.layout_add_member_dialog, null);
			mDialog = new AlertDialog.Builder(this).create();
			mDialog.show();
			Window window = mDialog.getWindow();
			window.setContentView(view);

			WindowManager.LayoutParams params = window.getAttributes();
			// Keeps the keyboard up for the two fields and dims the activity behind; assigning
			// flags replaces any flags the window already had.
			params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
			params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(params);
			
			txtDialogTitle = (TextView) view.findViewById(R.id.txtDialogTitle);
			edtClassUserName = (EditText) view.findViewById(R.id.edtClassUserName);
			txtClassUserNameHint = (TextView) view.findViewById(R.id.txtClassUserNameHint);
			edtClassUserPhone = (EditText) view.findViewById(R.id.edtClassUserPhone);
			txtClassUserPhoneHint = (TextView) view.findViewById(R.id.txtClassUserPhoneHint);
			txtConfirmEdit = (TextView) view.findViewById(R.id.txtConfirmEdit);
			txtConfirmEdit.setOnClickListener(onClick);
			txtCancelEdit = (TextView) view.findViewById(R.id.txtCancelEdit);
			txtCancelEdit.setOnClickListener(onClick);
		} else if (!mDialog.isShowing()) {
			mDialog.show();
		}
		
		// The same views serve both modes, so they are refilled on each call: edit fills them from
		// editContact, add clears them.
		if(isEdit) {
			txtDialogTitle.setText("修改信息");
			txtConfirmEdit.setText("修改");
			edtClassUserName.setText(editContact.getName());
			edtClassUserPhone.setText(editContact.getPhone());
		} else {
			edtClassUserName.setText("");
			edtClassUserPhone.setText("");
			txtConfirmEdit.setText("添加");
			if(type == 1) {
				txtDialogTitle.setText("添加老师");
			} else {
				txtDialogTitle.setText("添加成员");
			}
		}
	}
	
	/**
	 * Checks the name first and the phone only when a name is present, so the phone hint is
	 * updated only in that case; the result is true only when the name is non-empty and
	 * StringUtils.isChinaPhone accepts the phone.
	 */
	private boolean checkedInput() {
		boolean result = false;
		if (StringUtils.isEmpty(edtClassUserName.getText().toString())) {
			txtClassUserNameHint.setVisibility(View.VISIBLE);
		} else {
			txtClassUserNameHint.setVisibility(View.INVISIBLE);
			if (!StringUtils.isChinaPhone(edtClassUserPhone.getText().toString())) {
				txtClassUserPhoneHint.setVisibility(View.VISIBLE);
				// Select-all on focus lets the next entry replace the rejected number.
				edtClassUserPhone.setSelectAllOnFocus(true);
			} else {
				txtClassUserPhoneHint.setVisibility(View.INVISIBLE);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Builds each list by hand as a JSON array of tel/name objects: the bracket opens at index 0
	 * and closes at the last index, so two teachers give
	 * [{"tel":"1","name":"a"},{"tel":"2","name":"b"}], and an empty list gives an empty string
	 * rather than [].
	 */
	private void createClass() {
		StringBuilder teacherBuilder = new StringBuilder();
		for(int i=0 ; i<mClassTeacher.size() ; i++) {
			if(i == 0) {
				teacherBuilder.append("[");
			} 
			teacherBuilder.append("{\"tel\":\"");
			teacherBuilder.append(mClassTeacher.get(i).getPhone());
			teacherBuilder.append("\",\"name\":\"");
			teacherBuilder.append(escapeJson(mClassTeacher.get(i).getName()));
			teacherBuilder.append("\"}");
			if(i < mClassTeacher.size()-1) {
				teacherBuilder.append(",");
			} else{
				teacherBuilder.append("]");
			}
		}
		
		StringBuilder userBuilder = new StringBuilder();
		for(int i=0 ; i<mClassOther.size() ; i++) {
			if(i == 0) {
				userBuilder.append("[");
			} 
			userBuilder.append("{\"tel\":\"");
			userBuilder.append(mClassOther.get(i).getPhone());
			userBuilder.append("\",\"name\":\"");
			userBuilder.append(escapeJson(mClassOther.get(i).getName()));
			userBuilder.append("\"}");
			if(i < mClassOther.size()-1) {
				userBuilder.append(",");
			} else{
				userBuilder.append("]");
			}
		}
		
		// The user id and phone come from the application's stored user info, and the class name,
		// remark and school id come from the launching intent.
		FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder()
			.add("appuserid", MyApplication.getApplication().getUserInfo().getId())
			.add("mygroupname", myRemark)
			.add("groupname", className)
			.add("mytel", MyApplication.getApplication().getUserInfo().getTelePhone())
			.add("schoolId", String.valueOf(schoolId))
			.add("groupteacher", teacherBuilder.toString())
			.add("groupmember", userBuilder.toString());
		RequestBody requestBody = formEncodingBuilder.build();
		// The reply arrives through this activity's onFailure or onResponse.
		OkHttpUtils.simplePost(ServiceHostUtils.getAddClassGroup(), requestBody, this);
	}
	
	/**
	 * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled
	 * again: a"b becomes a\"b and a\b becomes a\\b. Null stays null.
	 */
	private static String escapeJson(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * Created while the activity is being built on the main thread, so handleMessage may touch
	 * views and call finish.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CreateGroupMsg:
				RequestBean<String> data = (RequestBean<String>)msg.obj;
				// Only code "200" counts as success: the caller gets RESULT_OK and the screen
				// closes. Any other code shows the server's msg and makes confirm usable again.
				if(data.getCode().equals("200")) {
					MyToast.makeText(CreateClassUserActivity.this, "新建班级成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else {
					txtClassUserConfirm.setEnabled(true);
					MyToast.makeText(CreateClassUserActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onFailure(Request request, IOException e) {
		// Failures of any other URL are ignored; for the add-class request, the button and toast
		// are handled on the main thread via post.
		if(request.httpUrl().toString().equals(ServiceHostUtils.getAddClassGroup())) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					txtClassUserConfirm.setEnabled(true);
					MyToast.makeText(CreateClassUserActivity.this, "服务器链接失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	@Override
	public void onResponse(Response response) throws IOException {
		// A reply that is not successful re-enables confirm for the add-class request.
		if (response.isSuccessful()) {
			Gson gson = new Gson();
			String strUrl = response.request().httpUrl().toString();
			// The body is read here on the callback thread; string() consumes it, so it can be
			// read only once.
			String strData = response.body().string();
			if (strUrl.equals(ServiceHostUtils.getAddClassGroup())) {
				Type type = new TypeToken<RequestBean<String>>() {
				}.getType();
				RequestBean<String> data = gson.fromJson(strData, type);
				Message msg = mHandler.obtainMessage();
				msg.what = CreateGroupMsg;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		} else if (response.request().httpUrl().toString().equals(ServiceHostUtils.getAddClassGroup())) {
			// The body is closed because it will not be read.
			response.body().close();
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					txtClassUserConfirm.setEnabled(true);
					MyToast.makeText(CreateClassUserActivity.this, "服务器链接失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
