/*
 * Lets the user compose a notice with receivers, a title, content and up to five pictures, then
 * post it to the send-notice service. Contacts come back from AddContactsActivity into addContacts
 * and show in the receiver field as image spans. Pictures come from the camera or AlbumActivity
 * into filePaths, which the picture grid's adapter shares. sendNotice builds the form parameters
 * and either uploads the pictures on a worker thread or queues a Volley request without files. A
 * "200" code shows the server message and closes the screen; any other outcome goes to
 * onErrorResponse, which enables the buttons again.
 */
package com.peldenix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.adapter.AlbumAdapter;
import com.peldenix.teacher.bean.ContactsMapBean;
import com.peldenix.teacher.bean.StringResultBean;
import com.peldenix.teacher.contacts.ContactsBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.http.HttpPostRequest;
import com.peldenix.teacher.utils.CaptureUtil;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.peldenix.teacher.popupwindows.SelectPhotoPopupwindow;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SendNoticeActivity extends STUBaseActivity implements
		AlbumAdapter.OnDeleteItemListener, Response.ErrorListener {
	private ImageView imgBackNotice, imgAddReceiver;
	private TextView txtSend;
	private GridView mGdvPicture;
	private EditText editReceiver, editTitle, editContext;
	private AlbumAdapter mCheckAdapter;
	/**
	 * Picture paths shown in the grid; an empty string marks the add cell, which is kept last
	 * while there are fewer than maxSize pictures.
	 */
	private ArrayList<String> filePaths;
	/**
	 * Chosen receivers keyed by contact id; each key is also the text under that contact's span in
	 * editReceiver.
	 */
	private ConcurrentHashMap<String, ContactsBean> addContacts;
	/**
	 * Camera output target; it is kept in the instance state so the result can still be found if
	 * the activity is recreated while the camera runs.
	 */
	private Uri fileUri;
	/**
	 * Raw upload response, written on the worker thread and parsed in the runnable posted back to
	 * mHandler.
	 */
	private String result;
	private final int maxSize = 5;
	private final int REQUEST_CAPTURE_PICTURE = 8;
	private final int REQUEST_ALBUM_PICTURE = 9;
	private final int REQUEST_CONTACTS = 16;
	private StringBuffer strBuffer = new StringBuffer();
	private SelectPhotoPopupwindow mSelectPhotoPopup;
	private int noticeType = 1;
	private int schoolIndex = 0;
	private String schoolId = "";
	/**
	 * Sum of the lengths of all chosen contact ids, used as the receiver field's length limit so
	 * that its text holds only the span texts.
	 */
	private int maxLenght = 0;
	/**
	 * Set by the key listener when delete is pressed, and cleared by the text watcher after each
	 * change.
	 */
	private boolean keyDel = false;

	@Override
	protected void init() {
		setContentView(R.layout.activity_send_notice);

		noticeType = getIntent().getIntExtra("noticeType", 1);

		imgBackNotice = (ImageView) finder.find(R.id.img_back_notice);
		mGdvPicture = (GridView) finder.find(R.id.gdv_picture);
		editReceiver = (EditText) finder.find(R.id.edit_receiver);
		editTitle = (EditText) finder.find(R.id.edit_title);
		editContext = (EditText) finder.find(R.id.edit_context);
		imgAddReceiver = (ImageView) finder.find(R.id.img_add_receiver);
		txtSend = (TextView) finder.find(R.id.txt_send);

		// Sending stays off until at least one receiver is chosen.
		txtSend.setEnabled(false);
		filePaths = new ArrayList<String>();
		// The list starts with only the add cell.
		filePaths.add("");

		addContacts = new ConcurrentHashMap<String, ContactsBean>();

		// The adapter shares filePaths, so every change to the list is followed by
		// notifyDataSetChanged.
		mCheckAdapter = new AlbumAdapter(this, filePaths, null, mGdvPicture,
				this);
		mGdvPicture.setAdapter(mCheckAdapter);
	}

	@Override
	protected void setListener() {
		imgBackNotice.setOnClickListener(onclick);
		txtSend.setOnClickListener(onclick);
		imgAddReceiver.setOnClickListener(onclick);
		editReceiver.addTextChangedListener(textWatcher);
		editReceiver.setOnKeyListener(onKeyListener);
		mGdvPicture.setOnItemClickListener(onItemClick);
	}

	@Override
	protected void getData() {
	}

	private void openPopup() {
		if (mSelectPhotoPopup == null)
			mSelectPhotoPopup = new SelectPhotoPopupwindow(this, onclick);
		// The popup's buttons report to the same onclick listener, which handles btn_open_album
		// and btn_taken.
		mSelectPhotoPopup.showAtLocation(mGdvPicture,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void capturePicture() {
		// The camera writes to this file through EXTRA_OUTPUT, so the result is read back from
		// fileUri rather than from the returned intent.
		fileUri = Uri.fromFile(CaptureUtil.getOutputMediaFile());
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, REQUEST_CAPTURE_PICTURE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fileUri = savedInstanceState.getParcelable("fileUri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAPTURE_PICTURE:
			if (resultCode == RESULT_OK) {
				// A new path goes just before the add cell, e.g. ["a", ""] becomes ["a", "new",
				// ""]; at four pictures plus the cell, a fifth makes six entries and the cell is
				// removed.
				String path = CaptureUtil.getRealFilePath(
						SendNoticeActivity.this, fileUri);
				if (!filePaths.contains(path))
					filePaths.add(filePaths.size() - 1, path);
				if (filePaths.size() > maxSize)
					filePaths.remove("");
				setListViewHeightBasedOnChildren(mGdvPicture);
				mCheckAdapter.notifyDataSetChanged();

				// Asks the media scanner to index the new photo.
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(fileUri);
				sendBroadcast(mediaScanIntent);
			}
			break;
		case REQUEST_ALBUM_PICTURE:
			if (resultCode == RESULT_OK) {
				// The album returns the whole selection, which replaces the list; the add cell is
				// stripped and appended again at the end only if there is room.
				ArrayList<String> checkFiles = data
						.getStringArrayListExtra("checkFiles");
				checkFiles.remove("");
				filePaths.clear();
				filePaths.addAll(checkFiles);
				if (filePaths.size() < maxSize && !filePaths.contains(""))
					filePaths.add("");
				setListViewHeightBasedOnChildren(mGdvPicture);
				mCheckAdapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_CONTACTS:
			if (resultCode == RESULT_OK) {
				// The field is cleared and every span is rebuilt from the merged map, so earlier
				// receivers stay and a returned id already present replaces its entry.
				editReceiver.setText("");
				schoolIndex = data.getIntExtra("schoolIndex", 0);
				schoolId = data.getStringExtra("schoolId");
				ContactsMapBean mapBean = (ContactsMapBean) data
						.getSerializableExtra("contactsMap");
				if (mapBean.getContacts().size() > 0) {
					Iterator<String> it = mapBean.getContacts().keySet()
							.iterator();
					while (it.hasNext()) {
						String strId = it.next();
						addContacts.put(strId, mapBean.getContacts()
								.get(strId));
					}
				}
				Iterator<String> strIt = addContacts.keySet().iterator();
				// For ids "12" and "345" the limit is 5, exactly the length of the text the spans
				// will cover.
				maxLenght = 0;
				while (strIt.hasNext()) {
					maxLenght += strIt.next().length();
				}
				// The new limit is set before the spans are appended, because the filter also
				// applies to appended text and an older, smaller limit would cut it.
				editReceiver
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								maxLenght) });
				strIt = addContacts.keySet().iterator();
				while (strIt.hasNext()) {
					String strId = strIt.next();
					createItemView(addContacts.get(strId).getName(), strId);
				}
				txtSend.setEnabled(addContacts.size() > 0 ? true : false);
			}
			break;
		}
	}

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returns false so the key is still handled normally; it only records that a delete
			// happened.
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				keyDel = true;
			}
			return false;
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (keyDel) {
				// A delete that shortens the text below the limit lowers the limit to the new
				// length. Contacts whose id no longer matches the source of any remaining
				// ImageSpan are dropped from addContacts.
				if (s.length() < maxLenght) {
					maxLenght = s.length();
					editReceiver
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									maxLenght) });
					ImageSpan[] spans = editReceiver.getText().getSpans(0,
							editReceiver.length(), ImageSpan.class);
					// Stale ids are collected first and removed after the scan over the keys.
					ArrayList<String> contactsId = new ArrayList<String>();
					Iterator<String> strIt = addContacts.keySet().iterator();
					while (strIt.hasNext()) {
						String strId = strIt.next();
						boolean isExist = false;
						for (int i = 0; i < spans.length; i++) {
							if (strId.equals(spans[i].getSource())) {
								isExist = true;
								break;
							}
						}
						if (!isExist)
							contactsId.add(strId);
					}
					for (String strId : contactsId) {
						addContacts.remove(strId);
					}
					txtSend.setEnabled(addContacts.size() > 0 ? true : false);
				}
			}
			// Reset so a later change without a delete key press is ignored.
			keyDel = false;
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the add cell, whose path is empty, opens the photo popup; picture cells do
			// nothing here.
			if (StringUtils.isEmpty(filePaths.get(position))) {
				openPopup();
			}
		}

	};

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back_notice:
				SendNoticeActivity.this.finish();
				break;
			case R.id.txt_send:
				if (checkedInput())
					sendNotice();
				break;
			case R.id.img_add_receiver:
				Intent contactsIntent = new Intent(SendNoticeActivity.this,
						AddContactsActivity.class);
				contactsIntent.putExtra("noticeType", noticeType);
				contactsIntent.putExtra("schoolIndex", schoolIndex);
				// The contacts screen gets the notice type, the last returned school index and how
				// many receivers are already chosen.
				contactsIntent.putExtra("contactsSize", addContacts.size());
				startActivityForResult(contactsIntent, REQUEST_CONTACTS);

				break;
			case R.id.btn_open_album:
				// These two ids belong to the popup's buttons, so the popup already exists when
				// they are clicked.
				if (mSelectPhotoPopup != null) {
					mSelectPhotoPopup.dismiss();
					Intent intent = new Intent(SendNoticeActivity.this,
							AlbumActivity.class);
					// The current list, add cell included, is passed on, and the album result
					// handling strips the cell.
					intent.putStringArrayListExtra("checkFiles", filePaths);
					intent.putExtra("maxCount", 5);
					startActivityForResult(intent, REQUEST_ALBUM_PICTURE);
				}
				break;
			case R.id.btn_taken:
				if (mSelectPhotoPopup != null) {
					mSelectPhotoPopup.dismiss();
					capturePicture();
				}
				break;
			}
		}

	};

	/**
	 * Draws a receiver_item TextView off-screen into a bitmap and appends the id to the field,
	 * covered by an ImageSpan whose source is the id. The field shows a chip per contact while its
	 * text stays the concatenated ids. The view is measured unconstrained and laid out at that
	 * size so the drawing cache has a bitmap to return.
	 */
	private void createItemView(String itemName, String id) {
		strBuffer.append(itemName);
		TextView contactItem = (TextView) getLayoutInflater().inflate(
				R.layout.receiver_item, null, false);
		contactItem.setText(itemName);
		contactItem.setDrawingCacheEnabled(true);
		contactItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		contactItem.layout(0, 0, contactItem.getMeasuredWidth(),
				contactItem.getMeasuredHeight());
		Bitmap resultBitmap = contactItem.getDrawingCache();
		Drawable drawable = new BitmapDrawable(getResources(), resultBitmap);
		drawable.setBounds(0, 0, resultBitmap.getWidth(),
				resultBitmap.getHeight());
		ImageSpan imgSpan = new ImageSpan(drawable, id,
				ImageSpan.ALIGN_BASELINE);
		SpannableString spanStr = new SpannableString(id);
		spanStr.setSpan(imgSpan, 0, id.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editReceiver.append(spanStr);
	}

	@SuppressLint("NewApi")
	public void setListViewHeightBasedOnChildren(GridView listView) {
		// 获取listview的适配器
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// A grid reports its column count only once measured, and the pictures can come before its
		// first layout.
		listView.measure(0, 0);
		int col = listView.getNumColumns();
		int totalHeight = 0;
		// Only the first item of each row is measured, so every row is taken to be as tall as its
		// first item.
		for (int i = 0; i < listAdapter.getCount(); i += col) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight()
					+ listView.getVerticalSpacing();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		ViewGroup.MarginLayoutParams marParams = (ViewGroup.MarginLayoutParams) params;
		marParams.setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);
	}

	@Override
	public void deleteItem(int position) {
		filePaths.remove(position);
		if (filePaths.size() < maxSize && !filePaths.contains(""))
			filePaths.add("");
		setListViewHeightBasedOnChildren(mGdvPicture);
		mCheckAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks the receiver field, then the title, then the content; the first empty one shows its
	 * hint and the method returns false.
	 */
	private boolean checkedInput(){
		boolean flag = false;
		if (StringUtils.isEmpty(editReceiver.getText()
				.toString()))
			ToastUtil.TextToast(
					mContext,
					getResources()
							.getString(
									R.string.str_checked_recipient_hint),
					Toast.LENGTH_LONG);
		else if (StringUtils.isEmpty(editTitle.getText()
				.toString()))
			ToastUtil.TextToast(mContext, getResources()
					.getString(
							R.string.str_checked_notice_title_hint),
					Toast.LENGTH_LONG);
		else if (StringUtils.isEmpty(editContext
				.getText().toString()))
			ToastUtil.TextToast(mContext, getResources()
					.getString(
							R.string.str_checked_notice_context_hint),
					Toast.LENGTH_LONG);
		else
			flag = true;
		return flag;
	}
	
	/**
	 * Created while the activity is built on the main thread, so runnables posted to it run there.
	 */
	private Handler mHandler = new Handler();

	public void sendNotice() {
		// Disabled so a second tap cannot submit the notice twice while the request runs, and
		// enabled again when sending fails.
		txtSend.setEnabled(false);
		imgAddReceiver.setEnabled(false);
		// The add cell is not a picture: ["a", "b", ""] gives 2, and five pictures with no cell
		// give 5.
		int sendPicCount = 0;
		if (filePaths.get(filePaths.size() - 1).equals(""))
			sendPicCount = filePaths.size() - 1;
		else
			sendPicCount = filePaths.size();
		// Builds toAppusers as ['id_name','id2_name2']: each entry is quoted and followed by a
		// comma.
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("[");
		Iterator<String> it = addContacts.keySet().iterator();
		while (it.hasNext()) {
			String id = it.next();
			strBuilder.append("'");
			strBuilder.append(id);
			strBuilder.append("_");
			strBuilder.append(addContacts.get(id).getName());
			strBuilder.append("'");
			strBuilder.append(",");
		}
		// Drops the comma after the last entry.
		strBuilder.deleteCharAt(strBuilder.length() - 1);
		strBuilder.append("]");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("fromAppuserId", myApplication.getUserInfo().getId());
		params.put("schoolId", String.valueOf(schoolId));
		params.put("noticeType", String.valueOf(noticeType));
		params.put("title", editTitle.getText().toString());
		params.put("content", editContext.getText().toString());
		params.put("toAppusers", strBuilder.toString());
		if (sendPicCount > 0) {
			// The add cell can only be last, so the first sendPicCount entries are all picture
			// paths.
			final File[] fileArray = new File[sendPicCount];
			for (int i = 0; i < sendPicCount; i++) {
				File file = new File(filePaths.get(i));
				fileArray[i] = file;
			}
			// The upload blocks, so it runs on its own thread; parsing, the toast and finish are
			// posted back to the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					result = HttpPostRequest.getHttpPostRequest().uploadFile(
							fileArray, ServiceUrlUtil.getSendNotice(),
							"pics", params);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							StringResultBean resultBean = JSON.parseObject(
									result, StringResultBean.class);
							// Only code "200" shows the message and closes the screen. A failed
							// upload gives no result.
							if (resultBean != null && resultBean.getCode().equals("200")) {
								ToastUtil.TextToast(mContext,
										resultBean.getMsg(),
										Toast.LENGTH_LONG);
								SendNoticeActivity.this.finish();
							} else {
								onErrorResponse(null);
							}
						}
					});
				}
			}).start();
		} else {
			// With no pictures, the fields go as a plain Volley POST; responses reach
			// stringListener and errors reach this activity's onErrorResponse.
			FastJsonRequest<StringResultBean> noticeRequest = new  FastJsonRequest<StringResultBean>(Request.Method.POST,
					ServiceUrlUtil.getSendNotice(),
					StringResultBean.class, params,
					stringListener, this);
			myApplication.getRequestQueue().add(noticeRequest);
		}
	}

	private Response.Listener<StringResultBean> stringListener = new Response.Listener<StringResultBean>() {

		@Override
		public void onResponse(StringResultBean response) {
			// Any code other than "200" is handled like a network error.
			if (response.getCode().equals("200")) {
				ToastUtil.TextToast(mContext, response.getMsg(),
						Toast.LENGTH_LONG);
				SendNoticeActivity.this.finish();
			} else {
				onErrorResponse(null);
			}
		}
	};

	@Override
	public void onErrorResponse(VolleyError error) {
		// Also called with null for rejected or failed sends, so the user can try again.
		txtSend.setEnabled(true);
		imgAddReceiver.setEnabled(true);
	}
}
