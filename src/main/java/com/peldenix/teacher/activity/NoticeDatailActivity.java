/*
 * Shows one notice's details, either as a recipient or as its sender depending on the checkedSend
 * extra, and lets the user confirm a received notice or revoke a sent one. init reads the intent
 * extras and finds the views, setListener attaches one shared click handler, and getData posts the
 * detail request. That request's listener fills the views, sizes the picture grid and, when a
 * remind id was passed, posts a second request. Confirm and revoke replies both go to
 * confirmListener, which reads the requestType field, set just before each request, to decide how
 * to update the status view.
 */
package com.peldenix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.R;
import com.peldenix.teacher.STUBaseActivity;
import com.peldenix.teacher.adapter.NoticePictureAdapter;
import com.peldenix.teacher.bean.NoticeDatailBean;
import com.peldenix.teacher.bean.NoticeDatailResponseBean;
import com.peldenix.teacher.bean.StringResultBean;
import com.peldenix.teacher.http.FastJsonRequest;
import com.peldenix.teacher.utils.ServiceUrlUtil;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.utils.ToastUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NoticeDatailActivity extends STUBaseActivity implements
        Response.ErrorListener {

    private ImageView imgNoticeBack;

    private TextView txtNoticeTitle, txtNoticeStatus, txtNoticeSource,
            txtNoticeTime, txtNoticeContext, txtRevokeNotice;
    private GridView gdvNoticePicture;
    private NoticePictureAdapter mNoticeAdapter;
    private int noticeId = 0;
    private NoticeDatailBean data;

    /**
     * Labels for the status view. Index 1 is shown for a confirmed notice and index 2 for a
     * revoked one, while the recipient branch indexes it directly by the server's status value.
     */
    private String[] noticeStatus;
    /**
     * True selects the sender's view: the sent-notice detail URL, a visible revoke button, a
     * confirmed/total count, and a status tap that opens the confirmation list instead of
     * confirming.
     */
    private boolean checkedSend = false;
    /**
     * The default -1 means no remind request is posted. Any value of 0 or more triggers the
     * find-one-remind request once the details load.
     */
    private int remindId = -1;
    /**
     * Holds the kind of the most recent confirm or revoke request. confirmListener reads it when
     * the reply arrives, not when the request was sent.
     */
    private RequestType requestType;

    @Override
    protected void init() {
        setContentView(R.layout.activity_notice_datail);
        // When the extra is absent, 0 is kept and sent to the server as is.
        noticeId = getIntent().getIntExtra("noticeId", 0);
        remindId = getIntent().getIntExtra("remindId", -1);
        checkedSend = getIntent().getBooleanExtra("checkedSend", false);
        imgNoticeBack = (ImageView) finder.find(R.id.img_notice_datail_back);
        txtNoticeTitle = (TextView) finder.find(R.id.txt_notice_title);
        txtNoticeStatus = (TextView) finder.find(R.id.txt_notice_status);
        txtNoticeTime = (TextView) finder.find(R.id.txt_notice_time);
        txtNoticeSource = (TextView) finder.find(R.id.txt_notice_source);
        txtNoticeContext = (TextView) finder.find(R.id.txt_notice_context);
        gdvNoticePicture = (GridView) finder.find(R.id.gdv_notice_picture);
        gdvNoticePicture.setFocusable(false);
        txtRevokeNotice = (TextView) finder.find(R.id.txt_revoke_notice);

        noticeStatus = getResources()
                .getStringArray(R.array.notice_status_array);
    }

    @Override
    protected void setListener() {
        imgNoticeBack.setOnClickListener(onclick);
        txtNoticeStatus.setOnClickListener(onclick);
        txtRevokeNotice.setOnClickListener(onclick);
    }

    @Override
    protected void getData() {
        // The sender and recipient views fetch details from different endpoints but send the same
        // parameters.
        String url = "";
        if (!checkedSend) {
            url = ServiceUrlUtil.getNoticeDatail();
        } else {
            url = ServiceUrlUtil.getSendNoticeDatail();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("noticeId", String.valueOf(noticeId));
        params.put("appuserId", myApplication.getUserInfo().getId());
        FastJsonRequest<NoticeDatailResponseBean> fastRequest = new FastJsonRequest<NoticeDatailResponseBean>(
                Request.Method.POST, url, NoticeDatailResponseBean.class, params,
                listener, this);
        myApplication.getRequestQueue().add(fastRequest);
    }

    private Response.Listener<NoticeDatailResponseBean> listener = new Response.Listener<NoticeDatailResponseBean>() {

        @Override
        public void onResponse(NoticeDatailResponseBean response) {
            // Only code "200" updates the screen. Any other code leaves every view as the layout
            // defined it.
            if (response.getCode().equals("200")) {
                data = response.getData();
                txtNoticeTitle.setText(data.getTitle());

                txtNoticeSource.setText(data.getShcoolName() + "  "
                        + data.getName());
                txtNoticeTime.setText(TimeUtils.convertDataForTimeMillis(
                        "yyyy-MM-dd HH:mm", data.getCreateTime()));
                txtNoticeContext.setText(data.getContent());

                // A null picture list is replaced with an empty one so the adapter always gets a
                // list. With no pictures the height loop runs zero times and the grid height
                // becomes 0.
                if (data.getPics() == null) {
                    data.setPics(new ArrayList<String>());
                }
                mNoticeAdapter = new NoticePictureAdapter(
                        NoticeDatailActivity.this, data.getPics());
                gdvNoticePicture.setAdapter(mNoticeAdapter);
                // Must follow setAdapter, because the helper returns early when the grid has no
                // adapter.
                setListViewHeightBasedOnChildren(gdvNoticePicture);
                mNoticeAdapter.notifyDataSetChanged();

                // The status view is made visible only here, after a successful load.
                txtNoticeTitle.setFocusable(true);
                txtNoticeStatus.setVisibility(View.VISIBLE);

                if (checkedSend) {
                    txtRevokeNotice.setVisibility(View.VISIBLE);
                    // An isDel value of 1 marks a revoked notice. Disabling both views stops their
                    // taps from reaching onclick, so a revoked notice can be neither revoked again
                    // nor opened.
                    if (data.getIsDel() == 1) {
                        // 撤回的公告
                        txtNoticeStatus.setText(noticeStatus[2]);
                        txtRevokeNotice.setEnabled(false);
                        txtNoticeStatus.setEnabled(false);
                    } else {
                        // For example, 5 confirmations out of 12 recipients display "5/12", two
                        // spaces, then noticeStatus[1], followed by an arrow icon on the right.
                        txtNoticeStatus.setText(data.getIsConfirm() + "/"
                                + data.getTotal() + "  " + noticeStatus[1]);
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.validation_right_icon);
                        // setCompoundDrawables draws a drawable at its own bounds, so without
                        // setBounds the icon would have zero size and not appear.
                        drawable.setBounds(0, 0,
                                drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        txtNoticeStatus.setCompoundDrawables(null, null, drawable, null);
                    }

                } else {
                    // Status 0 shows the validation prompt and leaves the view enabled, so a tap
                    // confirms the notice. Any other status is used directly as an index into
                    // noticeStatus, so it must be below the array's length.
                    if (data.getStatus() == 0) {
                        txtNoticeStatus.setText(getResources().getString(
                                R.string.str_validation));

                    } else {
                        txtNoticeStatus.setText(noticeStatus[data.getStatus()]);
                        txtNoticeStatus.setEnabled(false);
                    }

                }

                // The remind request is sent only after the details load successfully, and only
                // when a remind id of 0 or more was passed.
                if (remindId >= 0) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appuserId", myApplication.getUserInfo().getId());
                    params.put("noticeRemindId", String.valueOf(remindId));
                    String url = ServiceUrlUtil.getFindOneNoticeRemind();
                    FastJsonRequest<StringResultBean> fastRequest = new FastJsonRequest<StringResultBean>(
                            Request.Method.POST, url, StringResultBean.class, params,
                            remindListener, NoticeDatailActivity.this);
                    myApplication.getRequestQueue().add(fastRequest);
                }
            }
        }
    };
    private Response.Listener<StringResultBean> remindListener = new Response.Listener<StringResultBean>() {

        @Override
        public void onResponse(StringResultBean response) {
            if (response.getCode().equals("200")) {
            }

        }
    };
    /**
     * Sets the grid's height to the sum of its row heights so that a fixed-height grid shows every
     * picture.
     */
    @SuppressLint("NewApi")
    public void setListViewHeightBasedOnChildren(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int i = 0;
        int totalHeight = 0;

        // A grid reports its column count only once measured, and the pictures can come before its
        // first layout.
        listView.measure(0, 0);
        int col  = listView.getNumColumns();
        // Measures only the first item of each row, stepping by the column count, so every row is
        // assumed to be as tall as its first item. For example, 7 pictures in 3 columns measure
        // indices 0, 3 and 6, which gives three rows, and getVerticalSpacing() is added once per
        // row.
        for (i = 0; i < listAdapter.getCount(); i += col) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += (listItem.getMeasuredHeight() + listView.getVerticalSpacing());  // 统计所有子项的总高度
        }

        // The cast assumes the grid's parent gives it margin-capable layout params. Otherwise it
        // throws ClassCastException. The margins are 10 pixels on each side.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
        mlp.setMargins(10, 10, 10, 10);
        // Reassigning the params makes the new height and margins take effect in the next layout
        // pass.
        listView.setLayoutParams(params);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_notice_datail_back:
                    finish();
                    break;
                case R.id.txt_notice_status:
                    // A sender's tap opens the list of recipients who confirmed this notice. A
                    // recipient's tap posts a confirmation keyed by noticeConId from the loaded
                    // data.
                    if (checkedSend) {
                        Intent intent = new Intent(NoticeDatailActivity.this,
                                ConfirmNoticeListActivity.class);
                        intent.putExtra("noticeId", noticeId);
                        startActivity(intent);
                    } else {
                        // Set before the request is queued so that it is in place when
                        // confirmListener runs.
                        requestType = RequestType.ConfirmNotice;
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("noticeConId",
                                String.valueOf(data.getNoticeConId()));
                        params.put("appuserId", myApplication.getUserInfo()
                                .getId());
                        String url = ServiceUrlUtil.getConfirmNotice();
                        FastJsonRequest<StringResultBean> fastRequest = new FastJsonRequest<StringResultBean>(
                                Request.Method.POST, url, StringResultBean.class,
                                params, confirmListener, NoticeDatailActivity.this);
                        myApplication.getRequestQueue().add(fastRequest);
                    }
                    break;
                case R.id.txt_revoke_notice:
                    revokeNotice();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts a revoke keyed by noticeId, not by noticeConId. The reply goes to confirmListener,
     * which updates the status view once requestType is RevokeNotice.
     */
    private void revokeNotice() {
        requestType = RequestType.RevokeNotice;
        Map<String, String> params = new HashMap<String, String>();
        params.put("noticeId", String.valueOf(noticeId));
        params.put("appuserId", myApplication.getUserInfo().getId());
        FastJsonRequest<StringResultBean> fastRequest = new FastJsonRequest<StringResultBean>(
                Request.Method.POST, ServiceUrlUtil.getRevokeNotice(), StringResultBean.class,
                params, confirmListener, NoticeDatailActivity.this);
        myApplication.getRequestQueue().add(fastRequest);
    }
    private Response.Listener<StringResultBean> confirmListener = new Response.Listener<StringResultBean>() {

        @Override
        public void onResponse(StringResultBean response) {
            if (response.getCode().equals("200")) {
                ToastUtil.TextToast(mContext, response.getMsg(), Toast.LENGTH_LONG);
                // After a confirm, the status switches to the confirmed label and is disabled so
                // the user can't confirm twice. A broadcast then carries noticeId and noticeConId
                // so any listening receiver can update that notice's status.
                if (requestType == RequestType.ConfirmNotice) {
                    txtNoticeStatus.setText(noticeStatus[1]);

                    txtNoticeStatus.setEnabled(false);
                    // 发送广播修改页面公告状态
                    Intent intent = new Intent();
                    intent.setAction("com.peldenix.teacher.changeNoticeStatus");
                    intent.putExtra("noticeId", noticeId);
                    intent.putExtra("noticeConId", data.getNoticeConId());
                    myApplication.sendBroadcast(intent);
                }else {
                    txtNoticeStatus.setText(noticeStatus[2]);
                    txtNoticeStatus.setEnabled(false);
                    txtNoticeStatus.setCompoundDrawables(null, null, null, null);
                    txtRevokeNotice.setEnabled(false);
                }

            }
        }
    };
    /**
     * Distinguishes the two requests that share confirmListener.
     */
    private enum RequestType {
        ConfirmNotice, RevokeNotice;
    }
}
