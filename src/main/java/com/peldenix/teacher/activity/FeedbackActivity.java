/*
 * Shows an about page and sends user feedback. On start it posts a request with a fixed school id
 * of 999 and renders the returned "about" HTML in a WebView. The send button is enabled only while
 * the text box holds at least one character, and sending posts that text with the user id. Both
 * replies arrive through onResponse, which packs the result into a Message with code AboutPageMsg
 * or FeedbackSentMsg. mHandler then applies it on the main thread.
 */
package com.peldenix.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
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
import com.peldenix.teacher.beans.SchoolIntroduceBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.ToastUtil;

import java.io.IOException;

/**
 * 关于我们，意见反馈
 * */
public class FeedbackActivity extends BaseActivity implements Callback{

	private ImageView imgBackFeedback;
	private TextView txtSendFeedback;
	//反馈内容控件
	private EditText editFeedbackContext;
	
	private WebView webView;
	//反馈
    private final int AboutPageMsg = 8;
    private final int FeedbackSentMsg = 9;
    MyApplication application;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		application =MyApplication.getApplication();
		
		imgBackFeedback = (ImageView) findViewById(R.id.img_back_feedback);
		txtSendFeedback = (TextView) findViewById(R.id.txt_send_feedback);
		editFeedbackContext = (EditText) findViewById(R.id.edit_feedback_context);
		webView=(WebView) findViewById(R.id.web_feedback);
		webView.setFocusable(false);
		// Starts disabled, since the box is empty until afterTextChanged sees a non-zero length.
		txtSendFeedback.setEnabled(false);
		setListener();
		getData();
	}
	
	protected void setListener() {
		imgBackFeedback.setOnClickListener(onclick);
		txtSendFeedback.setOnClickListener(onclick);
		editFeedbackContext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				txtSendFeedback.setEnabled(s.length()>0);
			}
		});
	}

	protected void getData() {
		RequestBody requestBody = new FormEncodingBuilder()
		.add("schoolId", String.valueOf(999))
		.add("appuserId",  (application.getUserInfo()!=null)?application.getUserInfo().getId():"")
		.build();
		OkHttpUtils.simplePost(ServiceHostUtils.getSchoolIntroduce(), requestBody, this);
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back_feedback:
				finish();
				break;
			case R.id.txt_send_feedback:
				sendFeedback();
				break;

			default:
				break;
			}
		}
	};
	
	private void sendFeedback(){
		// The text is sent as typed. The enabled-state check only guarantees it is at least one
		// character long.
		RequestBody requestBody = new FormEncodingBuilder()
		.add("appuserId", (application.getUserInfo()!=null)?application.getUserInfo().getId():"")
		.add("content", editFeedbackContext.getText().toString())
		.build();
		OkHttpUtils.simplePost(ServiceHostUtils.getAddFeedback(), requestBody, this);
	}
	
	@Override
	public void onFailure(Request request, IOException e) {
	}

	@Override
	public void onResponse(Response response) throws IOException {
		if(response.isSuccessful()){
			Gson gson = new Gson();
			String strUrl = response.request().httpUrl().toString();
			final String strData = response.body().string();
			if(strUrl.equals(ServiceHostUtils.getSchoolIntroduce())){
                // Only a "200" code forwards the about HTML. Any other code leaves the WebView
                // empty.
                RequestBean<SchoolIntroduceBean> data = gson.fromJson(strData,new TypeToken<RequestBean<SchoolIntroduceBean>>() {}.getType());
                if (data.getCode().equals("200")) {
                	Message msg=mHandler.obtainMessage();
    				msg.what = AboutPageMsg;
    				msg.obj=data.getData().getAbout();
    				mHandler.sendMessage(msg);				
    			}
			}else if(strUrl.equals(ServiceHostUtils.getAddFeedback())){
				Message msg=mHandler.obtainMessage();
				msg.what = FeedbackSentMsg;
				// Parsed as a raw RequestBean, because only its code and message are read later.
				msg.obj = gson.fromJson(strData, RequestBean.class);
				mHandler.sendMessage(msg);
			}
	   } else {
			response.body().close();
	   }
	}

    /**
     * Built in a field initializer on the activity's thread. handleMessage therefore runs there
     * and may update the views.
     */
    private Handler mHandler = new Handler() {
    	 @Override
         public void handleMessage(Message msg) {
    	        switch (msg.what) {
				case AboutPageMsg:
					        String data=(String) msg.obj;
					        Log.d("FeedbackActivity", data);
                            // Loads the HTML string with an empty base URL and history URL.
                            webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
                     break;
				case FeedbackSentMsg:
					RequestBean<?> result = (RequestBean<?>) msg.obj;
					// A non-"200" reply shows the server's own message and keeps the screen open
					// for another try.
					if (!"200".equals(result.getCode())) {
						ToastUtil.TextToast(FeedbackActivity.this, result.getMsg(), Toast.LENGTH_LONG);
						break;
					}
					// Only a "200" reply reaches this point, showing a fixed message and then
					// closing the screen.
					ToastUtil.TextToast(FeedbackActivity.this, "\u6211\u4eec\u5df2\u6536\u5230\u60a8\u7684\u53cd\u9988\uff0c\u6b63\u5728\u5feb\u9a6c\u52a0\u97ad\u5730\u89e3\u51b3\u5462~", Toast.LENGTH_LONG);
					finish();
					break;
				default:
					break;
				}
	    	 
         }
    };
	
}
