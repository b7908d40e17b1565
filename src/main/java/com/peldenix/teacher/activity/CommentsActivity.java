/*
 * Shows the comments of one article in a pull-to-refresh list and lets the user post, like, copy
 * or delete comments. Every server call is a form POST through OkHttpUtils with this activity as
 * the callback, so onResponse and onFailure tell replies apart by comparing the request URL with
 * each endpoint from ServiceHostUtils. Those callbacks run off the UI thread, so they parse JSON
 * with Gson and hand results to mHandler, which touches views and the adapter on the thread that
 * created the activity. Paging is tracked by pageNo and loadEnd: a refresh resets both, load-more
 * advances pageNo, and a failed page load steps it back. The adapter is built by the first list
 * reply, and later list replies, clicks and check changes all work through it.
 */
package com.peldenix.teacher.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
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
import com.peldenix.teacher.adapters.NewsCommentAdapter;
import com.peldenix.teacher.beans.CommentBaseBean;
import com.peldenix.teacher.beans.CommentBean;
import com.peldenix.teacher.beans.LatestCommentBean;
import com.peldenix.teacher.popupwindows.SendCommentPopup;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.KeyboardUtils;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Receives the replies of every request it sends, because each request passes this as its OkHttp
 * Callback.
 */
public class CommentsActivity extends BaseActivity implements Callback {

    private PtrClassicFrameLayout prtCommentFragment;
    private ListView lsvComments;
    /**
     * Stays null until the first list reply reaches mHandler.
     */
    private NewsCommentAdapter mNewsCommentAdapter;
    private Button btnListComment;
    private MyApplication myApp;

    private SendCommentPopup sendCommentPopup;
    /**
     * Falls back to -1 when the launching intent carries no "articleId" extra; the same holds for
     * schoolId with "schoolid".
     */
    private int articleId;
    private View layCommentBar;

    /**
     * Number of the last requested page, starting at 1; it is raised before a load-more request is
     * sent, so it is already the new page while that request is in flight.
     */
    private int pageNo = 1;
    /**
     * These three codes are the Message.what values that onResponse sends to mHandler.
     */
    private final int FirstCommentMsg = 0;
    private final int NewCommentMsg = 1;
    private final int SendComment = 2;
    private int schoolId;

    /**
     * Set from each list reply: a result of 15 or more items makes it true, 14 or fewer or no
     * result makes it false, and it is reset to false before each full reload.
     */
    private boolean loadEnd = false;// 是否可以加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);


        myApp = MyApplication.getApplication();
        // Both ids are sent as form fields, so a missing extra goes to the server as "-1".
        articleId = getIntent().getIntExtra("articleId", -1);
        schoolId = getIntent().getIntExtra("schoolid", -1);
        layCommentBar = findViewById(R.id.layCommentBar);
        // The shared title bar is reused here with its comment and share icons hidden, leaving
        // only the back button and the title.
        layCommentBar.findViewById(R.id.txtBarComment).setVisibility(View.GONE);
        layCommentBar.findViewById(R.id.imgBarShare).setVisibility(View.GONE);
        ((TextView) layCommentBar.findViewById(R.id.txtBarTitle)).setText("评论");
        prtCommentFragment = (PtrClassicFrameLayout) findViewById(R.id.prtCommentFragment);
        prtCommentFragment.disableWhenHorizontalMove(false);
        // The pull-to-refresh library stores its last-update time keyed on this object.
        prtCommentFragment.setLastUpdateTimeRelateObject(this);
        lsvComments = (ListView) findViewById(R.id.lsvComments);
        lsvComments.setDivider(null);
        lsvComments.setDividerHeight(0);
        btnListComment = (Button) findViewById(R.id.btnListComment);

        initListener();
        // Starts the first load by calling onRefreshBegin, because the handler set in initListener
        // refuses pull-down gestures.
        prtCommentFragment.autoRefresh();
    }

    private void initListener() {
        layCommentBar.findViewById(R.id.imgBarBack).setOnClickListener(onClick);
        btnListComment.setOnClickListener(onClick);
        lsvComments.setOnItemLongClickListener(onItemLongClickListener);
        lsvComments.setOnItemClickListener(onItemClickListener);
        prtCommentFragment.setPtrHandler(new PtrDefaultHandler2() {


            @Override
            public void onRefreshBegin(PtrFrameLayout in) {
                // Resets paging before the request, so a reply to a full reload is always treated
                // as page one.
                pageNo = 1;
                loadEnd = false;
                firstCommentList();
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Advances the page before the request; onFailure and a failed onResponse
                // decrement it again, so after pageNo 2 becomes 3 and fails, the next load-more
                // asks for page 3 again.
                pageNo++;
                newstPageCommentList();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Load-more is allowed only while the last list reply held 15 or more items and
                // the list itself, passed here instead of the content argument, is scrolled to its
                // end.
                return loadEnd && super.checkCanDoLoadMore(frame, lsvComments, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false blocks pull-down refresh gestures; full reloads come from
                // autoRefresh and from a successful post.
                return false;
            }


        });
    }

    /**
     * Asks for the article's first comment list with no page number; its reply is parsed as
     * CommentBaseBean and rebuilds the adapter.
     */
    private void firstCommentList() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("articleid", String.valueOf(articleId))
                .add("appuserid", myApp.getUserInfo() == null ? "" : myApp.getUserInfo().getId())//APPUSERID 非必填 只有登录情况下 才有 普通用户的ID 只要未登录 APPUSERID 即为空
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getFirstCommentList(), requestBody, this);

    }

    /**
     * Asks for one further page given by pageNo; its reply is parsed as LatestCommentBean and
     * appended to the adapter.
     */
    private void newstPageCommentList() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("articleid", String.valueOf(articleId))
                .add("pageNo", String.valueOf(pageNo))
                .add("appuserid", myApp.getUserInfo() == null ? "" : myApp.getUserInfo().getId())//APPUSERID 非必填 只有登录情况下 才有 普通用户的ID 只要未登录 APPUSERID 即为空
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getNewstPageCommentList(), requestBody, this);

    }

    /***
     * 点赞
     */
    private void agreeComment(CommentBean commentBean) {
        // When nobody is logged in no request is sent, but the caller has already updated the like
        // count shown in the list.
        if (myApp.getUserInfo() != null) {
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("operate", "A")//A表示点赞
                    .add("commentId", String.valueOf(commentBean.getCommentid()))
                    .add("appuserid", myApp.getUserInfo().getId())
                    .build();
            OkHttpUtils.simplePost(ServiceHostUtils.getCommentAgree(), requestBody, this);
        }
    }

    /***
     * 发评论
     */
    private void sendComment() {
        // Requires a logged-in user, since getUserInfo() is read without a check; the popup that
        // calls this is only created on the logged-in branch of the click handler.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", myApp.getUserInfo().getId())
                .add("articleid", String.valueOf(articleId))
                .add("content", sendCommentPopup.getSendCommentValue())
                .add("schoolid", String.valueOf(schoolId))
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getAddComment(), requestBody, this);
    }

    /***
     * 删除评论
     */
    private void deleteComment(CommentBean commentBean) {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", myApp.getUserInfo().getId())
                .add("commentId", String.valueOf(commentBean.getCommentid()))
                .build();
        // The comment is removed from the adapter right away, without waiting for the server's
        // reply.
        OkHttpUtils.simplePost(ServiceHostUtils.getDeleteComment(), requestBody, this);
        mNewsCommentAdapter.deleteComment(commentBean);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap anywhere in the list clears the long-press selection; -1 means no item is
            // selected.
            if (mNewsCommentAdapter.getLongClickItem() != -1) {
                mNewsCommentAdapter.setLongClickItem(-1);
            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (mNewsCommentAdapter.getItem(position) != null) {
                mNewsCommentAdapter.setLongClickItem(position);
            }
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnListComment:
                    // Without a logged-in user the button opens LoginActivity instead of the input
                    // popup.
                    if (myApp.getUserInfo() == null)
                        startActivity(new Intent(CommentsActivity.this, LoginActivity.class));
                    else {
                        if (sendCommentPopup == null) {
                            // The popup is built once and reused; it gets this same listener, so
                            // its send and cancel buttons arrive at the txtSendComment and
                            // txtCancelSendComment cases below.
                            sendCommentPopup = new SendCommentPopup(CommentsActivity.this, onClick);
                        }
                        sendCommentPopup.showAtLocation(layCommentBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        KeyboardUtils.openKeyboard(CommentsActivity.this, mHandler, 20);
                    }
                    break;

                case R.id.imgBarBack:
                    finish();
                    break;

                case R.id.txtSendComment:
                    // The request is sent before the popup is dismissed because sendComment reads
                    // the typed text from the popup.
                    sendComment();
                    sendCommentPopup.dismiss();
                    break;

                case R.id.txtCancelSendComment:
                    sendCommentPopup.dismiss();
                    break;

                case R.id.txtCommentCopy:
                    // The view's tag carries the comment it belongs to; a delete state of 0 turns
                    // this button into delete, and any other value makes it copy the text.
                    CommentBean commentBean = (CommentBean) v.getTag();
                    if (commentBean.getCommentDeleteState() == 0) {
                        deleteComment(commentBean);
                    } else {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText(null, commentBean.getContent()));
                        // Only the copy branch clears the selection here; the delete branch
                        // changes the adapter's data inside deleteComment.
                        mNewsCommentAdapter.setLongClickItem(-1);
                    }
                    break;
            }
        }
    };


    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.rbCommentAgree:
                    CommentBean commentBean = (CommentBean) buttonView.getTag();
                    if (isChecked) {
                        // A praise state of 1 lets the like through; setting it to 0 makes a
                        // second check on the same comment do nothing, so a count of 5 becomes 6
                        // only once.
                        if (commentBean.getPraisestate() == 1) {
                            commentBean.setProudcount(commentBean.getProudcount() + 1);
                            commentBean.setPraisestate(0);
                            mNewsCommentAdapter.notifyDataSetChanged();
                            agreeComment(commentBean);
                        }
                    }
                    break;
            }
        }
    };


    @Override
    public void onFailure(Request request, IOException e) {
        // Only a failed page request rolls pageNo back; failures of other requests just show the
        // toast and end the refresh.
        final boolean nextPage = request.httpUrl().toString().equals(ServiceHostUtils.getNewstPageCommentList());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MyToast.makeText(CommentsActivity.this, "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
                if (nextPage)
                    pageNo--;
                prtCommentFragment.refreshComplete();
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            String httpUrl = response.request().httpUrl().toString();
            // The body can be read only once, so it is kept as a string and parsed below according
            // to which endpoint was called.
            String strData = response.body().string();
            if (httpUrl.equals(ServiceHostUtils.getFirstCommentList())) {
                Type type = new TypeToken<RequestBean<CommentBaseBean>>() {
                }.getType();
                RequestBean<CommentBaseBean> data = gson.fromJson(strData, type);
                // The threshold of 14 means a first list of 15 or more newest comments enables
                // load-more.
                if (data.getData().getNewestcomment().getResult() != null && data.getData().getNewestcomment().getResult().size() > 14) {
                    // loadEnd is written on the OkHttp thread, before the message is posted, while
                    // the list views are changed only in mHandler.
                    loadEnd = true;
                } else {
                    loadEnd = false;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = FirstCommentMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (httpUrl.equals(ServiceHostUtils.getNewstPageCommentList())) {
                Type type = new TypeToken<RequestBean<LatestCommentBean>>() {
                }.getType();
                RequestBean<LatestCommentBean> data = gson.fromJson(strData, type);
                if (data.getData().getResult() != null && data.getData().getResult().size() > 14) {
                    loadEnd = true;
                } else {
                    loadEnd = false;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = NewCommentMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (httpUrl.equals(ServiceHostUtils.getCommentAgree())) {

            } else if (httpUrl.equals(ServiceHostUtils.getAddComment())) {
                Message msg = mHandler.obtainMessage();
                msg.what = SendComment;
                // Parsed as a raw RequestBean, because only the code and message are read from
                // this reply.
                msg.obj = gson.fromJson(strData, RequestBean.class);
                mHandler.sendMessage(msg);
            }
        } else {
            // An unsuccessful response's body is never read, so it is closed here; the rollback
            // matches onFailure but shows no toast.
            response.body().close();
            final boolean nextPage = response.request().httpUrl().toString().equals(ServiceHostUtils.getNewstPageCommentList());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (nextPage)
                        pageNo--;
                    prtCommentFragment.refreshComplete();
                }
            });
        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper and is the
     * only place where replies reach the list views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FirstCommentMsg:
                    prtCommentFragment.refreshComplete();
                    RequestBean<CommentBaseBean> data = (RequestBean<CommentBaseBean>) msg.obj;
                    if (mNewsCommentAdapter == null) {
                        // The first reply builds the adapter with both listeners, so rows send
                        // like changes and copy or delete taps back to this activity.
                        mNewsCommentAdapter = new NewsCommentAdapter(CommentsActivity.this, data.getData(), onCheckedChangeListener, onClick);
                        lsvComments.setAdapter(mNewsCommentAdapter);
                    } else {
                        mNewsCommentAdapter.changeCommentData(data.getData());
                    }
                    break;
                case NewCommentMsg:
                    prtCommentFragment.refreshComplete();
                    RequestBean<LatestCommentBean> newData = (RequestBean<LatestCommentBean>) msg.obj;
                    // Relies on the adapter already existing; load-more only starts once a list
                    // reply has set loadEnd, and a first-list reply is posted before any page
                    // reply.
                    mNewsCommentAdapter.addCommentData(newData.getData().getResult());
                    break;
                case SendComment:
                    // A refused comment (e.g. on an article closed to comments) shows the server's
                    // message instead.
                    if (!"200".equals(((RequestBean) msg.obj).getCode())) {
                        MyToast.makeText(CommentsActivity.this, ((RequestBean) msg.obj).getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // A successful post resets paging and reloads the first list so the new
                    // comment appears, then opens BonusActivity with a score of 1.
                    pageNo = 1;
                    loadEnd = false;
                    firstCommentList();
                    Intent intent = new Intent(CommentsActivity.this, BonusActivity.class);
                    intent.putExtra("score", 1);
                    startActivity(intent);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
