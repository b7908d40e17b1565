/*
 * Lets a user compose a task with typed text or voice clips, photos or one recorded video, and
 * chosen recipient groups, then publish it to the server. Picker screens return their results
 * through onActivityResult under the request codes below. Sending first checks the input and
 * resets the upload counters. It then asks the server for an upload token for images ("1") and one
 * for video and sound ("2"), and uploads each file through the application's upload manager. Each
 * upload result raises UploadCount until it equals TargetUploadCount. At that point mHandler
 * either reports failure or calls taskPostService, whose reply comes back to this class's own
 * Callback methods and ends in SendTaskResultMsg. Recorder, player and network callbacks pass
 * their results to mHandler, so UI changes run on the thread that created the handler.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.SendTaskGroupAdapter;
import com.peldenix.teacher.adapters.SendTaskImageAdapter;
import com.peldenix.teacher.beans.ImageBean;
import com.peldenix.teacher.beans.SoundBean;
import com.peldenix.teacher.beans.TaskSendGroupBean;
import com.peldenix.teacher.popupwindows.BottomListPopupwindow;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.AudioRecorderUtils;
import com.peldenix.teacher.utils.FileUtils;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.AudioDialog;
import com.peldenix.teacher.view.FixedGridView;
import com.peldenix.teacher.view.FixedListView;
import com.peldenix.teacher.view.LoadingDialog;
import com.peldenix.teacher.view.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements the OkHttp Callback so that the publish request in taskPostService reports back
 * through onFailure and onResponse at the bottom. The token requests use their own anonymous
 * callbacks instead.
 */
public class SendTaskActivity extends BaseActivity implements Callback {

    private MyApplication myApp;
    private boolean videoMode = false;
    private ImageView imgSendTaskBack, imgSendTaskVoice, imgToggleText,
            imgTouchTalk; //返回、转语音、转文字、按住说话

    private TextView txtSendTaskTitle, txtSendTaskConfirm, txtChooseSender,
            txtVoiceNullHint; //标题、发送、选人点击、语音空提示信息

    private LinearLayout laySendTaskVoice; //语音布局
    private EditText edtSendTaskContext; //文字编辑框

    private View laySendTaskContext, layVoiceTouchView; //文字框父布局、语音布局

    private FixedGridView gdvSendTaskPics; //添加图片或视频
    private FixedListView lsvSendGroups; //选中发送对象组织架构数据
    private AnimationDrawable animationDrawable; //声音动画
    private MediaPlayer mediaPlayer;


    private final int SelectImageRequest = 1; //选择图片请求code
    private final int RecoderVideoRequest = 2; //录制视频请求code
    private final int ChooseUserRequest = 3; //部门选择人员请求code
    private final int SingleChooseUserRequest = 4; //部门添加人员请求code

    private final int QiniuUploadCompleteMsg = 5;
    private final int QiniuUploadErrorMsg = 6;
    private final int VolumeSizeMsg = 7;
    private final int AddSoundMsg = 8;
    private final int SendTaskResultMsg = 9;

    /**
     * Used as the selection limit for the image adapter and for every ImageSelectActivity launch.
     */
    private int maxCount = 9;//默认可多选次数
    /**
     * Filled by the image picker result. uploadImage writes each bean's http URL and size into it,
     * and the delete button removes beans from it.
     */
    private ArrayList<ImageBean> mCheckedArray; //已选择图片地址
    /**
     * Set from the recorder result and cleared on delete. A non-null value together with the
     * adapter's video mode means a video is attached.
     */
    private String mVideoPath = null; //已选择的视频路径
    /**
     * Both are reset whenever a video is picked or deleted. A non-null videoPicUrl tells
     * uploadImage that the thumbnail from an earlier attempt is already uploaded.
     */
    private String videoUrl, videoPicUrl; //已上传的视频地址，视频截图地址,
    private long fileSize; //文件大小

    /**
     * Parallel to mColors. Position 0 is photo, 1 is video and 2 is cancel, and the lsvPopuType
     * branch of onItemClick acts on positions 0 and 1 only.
     */
    private String[] strType = {"照片", "视频", "取消"};
    private int[] mColors = {Color.parseColor("#f87b3d"), Color.parseColor("#f87b3d"), Color.parseColor("#333333")};
    private BottomListPopupwindow mBottomListPopupwindow;

    /**
     * Holds the chooser's full group list, including groups with nothing checked. It is sent back
     * to the chooser and saved across recreation, while the on-screen adapter gets only the
     * checked groups.
     */
    private ArrayList<TaskSendGroupBean> mListData; //发送对象列表数据
    private SendTaskImageAdapter sendTaskImageAdapter;
    private SendTaskGroupAdapter sendTaskGroupAdapter;


    private AudioRecorderUtils mAudioRecorderUtils; //录音工具类
    /**
     * Recording i is shown at child i+1 of laySendTaskVoice, because the first child of that
     * layout is not a recording row. The tags on each row's buttons hold this index.
     */
    private ArrayList<SoundBean> soundFils = new ArrayList<>(); //录好的声音文件
    private AudioDialog mAudioDialog; //录音显示框Dialog
    private LoadingDialog mDialog;

    /**
     * Together with defaultWidth this sets the length of a voice bar, scaled linearly by the
     * clip's seconds out of 60 in the AddSoundMsg case.
     */
    private int mWidth = 0; //语音条最大宽度
    private int defaultWidth = 0; //默认宽度

    /**
     * The three counters are zeroed in checkedInput for each send attempt. They are raised by
     * upload completion handlers and by postSkippedUpload, and the send finishes when UploadCount
     * reaches TargetUploadCount.
     */
    private int UploadCount = 0; //已上传文件数
    private int TargetUploadCount = 0; //等待上传文件总数
    private int ErrorUploadCount = 0; //上传错误次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_task);
        myApp = MyApplication.getApplication();
        imgSendTaskBack = (ImageView) findViewById(R.id.imgSendTaskBack);
        imgSendTaskVoice = (ImageView) findViewById(R.id.imgSendTaskVoice);
        txtSendTaskTitle = (TextView) findViewById(R.id.txtSendTaskTitle);
        txtSendTaskConfirm = (TextView) findViewById(R.id.txtSendTaskConfirm);
        txtChooseSender = (TextView) findViewById(R.id.txtChooseSender);
        laySendTaskVoice = (LinearLayout) findViewById(R.id.laySendTaskVoice);
        txtVoiceNullHint = (TextView) findViewById(R.id.txtVoiceNullHint);
        laySendTaskContext = findViewById(R.id.laySendTaskContext);
        edtSendTaskContext = (EditText) findViewById(R.id.edtSendTaskContext);
        gdvSendTaskPics = (FixedGridView) findViewById(R.id.gdvSendTaskPics);
        lsvSendGroups = (FixedListView) findViewById(R.id.lsvSendGroups);


        layVoiceTouchView = findViewById(R.id.layVoiceTouchView);
        imgToggleText = (ImageView) findViewById(R.id.imgToggleText);
        imgTouchTalk = (ImageView) findViewById(R.id.imgTouchTalk);

        // The adapter gets the shared onClick, so the delete buttons inside grid cells
        // (imgDeleteSendPicture) are handled by this activity.
        sendTaskImageAdapter = new SendTaskImageAdapter(this, maxCount, onClick);
        gdvSendTaskPics.setAdapter(sendTaskImageAdapter);

        initListener(); //初始化监听器

        // Example: a 1080 px wide screen at density 3 gives mWidth = 1080 - 60 = 1020 and
        // defaultWidth = 360.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels - MeasureUtil.dip2px(this, 20f);
        defaultWidth = MeasureUtil.dip2px(this, 120f);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // Both lists share one item listener, which branches on the parent view's id.
        gdvSendTaskPics.setOnItemClickListener(onItemClick);
        lsvSendGroups.setOnItemClickListener(onItemClick);
        txtChooseSender.setOnClickListener(onClick);
        imgSendTaskBack.setOnClickListener(onClick);
        imgSendTaskVoice.setOnClickListener(onClick);
        imgToggleText.setOnClickListener(onClick);
        txtSendTaskConfirm.setOnClickListener(onClick);
        // Press-and-hold recording: pressing starts recording, and releasing, cancelling or
        // dragging above the button stops and saves it.
        imgTouchTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The listener is passed on every press, so the recording outcome always
                        // arrives in audioRecorderListener.
                        mAudioRecorderUtils = AudioRecorderUtils.getInstance(audioRecorderListener);
                        mAudioRecorderUtils.startRecord();
                        showAudioDialog();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Saving stops the recorder. The clip then comes back through
                        // AudioComplete, which dismisses the dialog and adds or discards the clip.
                        mAudioRecorderUtils.stopRecordSave();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A negative y means the finger has moved above the top edge of the
                        // button, which also ends the recording.
                        if (event.getY() < 0) {
                            mAudioRecorderUtils.stopRecordSave();
                        }
                        break;
                }
                // Returning true consumes the DOWN event, so MOVE, UP and CANCEL keep coming to
                // this listener.
                return true;
            }
        });
    }

    /**
     * 显示录音框
     */
    private void showAudioDialog() {
        // The dialog is created on first use and reused after that. The recorder callbacks read it
        // without a null check, which is fine because it is shown before recording starts.
        if (mAudioDialog == null) {
            mAudioDialog = new AudioDialog(this, R.style.ThemeAudioDialog);
        }
        mAudioDialog.show();
    }


    /**
     * 显示Dialog
     */
    private void showLoadingDialog() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(this, R.style.LoadingDialog);
        }
        // The guard keeps a repeated tap on send from showing the dialog again or resetting its
        // text.
        if (!mDialog.isShowing()) {
            mDialog.show();
            mDialog.setTextMsg("正在上传...");
        }
    }

    /**
     * 执行任务发布网路
     */
    private void taskPostService() {
        //拼接发送组及人员信息
        StringBuilder strBuilderGroup = new StringBuilder();
        // Joins each group's toSendJson output into a JSON array with commas only between items.
        // An empty adapter list gives "[]".
        strBuilderGroup.append("[");
        for (int i = 0; i < sendTaskGroupAdapter.getListData().size(); i++) {
            strBuilderGroup.append(sendTaskGroupAdapter.getListData().get(i).toSendJson());
            if (i < sendTaskGroupAdapter.getListData().size() - 1) {
                strBuilderGroup.append(",");
            }
        }
        strBuilderGroup.append("]");

        //拼接发送的声音信息
        StringBuilder strSoundBuilder = new StringBuilder();
        // Sound JSON is built only in voice mode with at least one clip, otherwise the builder
        // stays empty. Example: two clips of 3 s and 12 s give
        // [{"soundurl":"u1","size":3},{"soundurl":"u2","size":12}], using the URLs stored by
        // uploadVideo.
        if (laySendTaskVoice.getVisibility() == View.VISIBLE && soundFils.size() > 0) {
            strSoundBuilder.append("[");
            for (int i = 0; i < soundFils.size(); i++) {
                strSoundBuilder.append("{\"soundurl\":");
                strSoundBuilder.append("\"" + soundFils.get(i).getUrl() + "\",");
                strSoundBuilder.append("\"size\":");
                strSoundBuilder.append(soundFils.get(i).getSize());
                strSoundBuilder.append("}");
                if (i < soundFils.size() - 1) {
                    strSoundBuilder.append(",");
                }
            }
            strSoundBuilder.append("]");
        }

        //拼接发送图片信息
        StringBuilder imageBuilder = new StringBuilder();
        // Image URLs are sent only in photo mode, where uploadImage has filled each bean's http
        // URL before this runs.
        if (!sendTaskImageAdapter.isVideoMode() &&
                sendTaskImageAdapter.getArrayImageBean() != null &&
                sendTaskImageAdapter.getArrayImageBean().size() > 0) {
            imageBuilder.append("[");
            for (int i = 0; i < sendTaskImageAdapter.getArrayImageBean().size(); i++) {
                imageBuilder.append("\"");
                imageBuilder.append(sendTaskImageAdapter.getArrayImageBean().get(i).getHttpUrl());
                imageBuilder.append("\"");
                if (i < sendTaskImageAdapter.getArrayImageBean().size() - 1) {
                    imageBuilder.append(",");
                }
            }
            imageBuilder.append("]");
        }

        // The visibility of the voice panel decides which one of soundurl and conment carries
        // data; the other is sent empty. The video fields are filled only when a video is
        // attached.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", myApp.getUserInfo().getId())
                .add("groupids", strBuilderGroup.toString())
                .add("soundurl", laySendTaskVoice.getVisibility() == View.VISIBLE ? strSoundBuilder.toString() : "")
                .add("conment", laySendTaskVoice.getVisibility() == View.VISIBLE ? "" : edtSendTaskContext.getText().toString())
                .add("videourl", sendTaskImageAdapter.isVideoMode() && mVideoPath != null ? videoUrl : "")
                .add("videoimg", sendTaskImageAdapter.isVideoMode() && mVideoPath != null ? videoPicUrl : "")
                .add("imgurls", imageBuilder.length() > 0 ? imageBuilder.toString() : "")
                .build();
        // Passes this activity as the callback, so the reply is handled by onResponse below, and
        // adds the user's token to the request.
        OkHttpUtils.simplePost(ServiceHostUtils.getSendTaskJob(), requestBody,this, myApp.getUserInfo().getToken());
    }


    /**
     * 添加声音视图
     */
    private View addVoiceView(SoundBean soundBean) {
        // The clip is appended first, so size - 1 is its index for the play and delete tags set
        // below.
        soundFils.add(soundBean);
        txtVoiceNullHint.setVisibility(View.GONE);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_task_voice, null);
        TextView txtVoiceLength = (TextView) view.findViewById(R.id.txtVoiceLength);
        ImageView imgTaskVoice = (ImageView) view.findViewById(R.id.imgTaskVoice);
        TextView txtVoiceDelete = (TextView) view.findViewById(R.id.txtVoiceDelete);
        imgTaskVoice.setTag(soundFils.size() - 1);
        txtVoiceDelete.setTag(soundFils.size() - 1);
        imgTaskVoice.setOnClickListener(onClick);
        txtVoiceDelete.setOnClickListener(onClick);
        txtVoiceDelete.setVisibility(View.VISIBLE);
        // The size is whole seconds shown with a trailing quote mark, for example 7".
        txtVoiceLength.setText(soundBean.getSize() + "\"");
        return view;
    }

    /**
     * 停止语音播放动画
     */
    private void stopPlayAnim(){
        if (animationDrawable != null) {
            animationDrawable.stop();
            // Going back to frame 0 after stopping makes the icon look idle again instead of
            // frozen mid-animation.
            animationDrawable.selectDrawable(0);
        }
    }

    /**
     * 显示图片，视频选择框
     */
    private void showLogoutPopupwindow() {
        // The popup is built once. Taps on its rows arrive in onItemClick under the lsvPopuType
        // id.
        if (mBottomListPopupwindow == null) {
            mBottomListPopupwindow = new BottomListPopupwindow(this,
                    strType, mColors, onItemClick);
        }
        // The back button only supplies a window token; the popup is placed at the bottom centre
        // of the screen.
        mBottomListPopupwindow.showAtLocation(imgSendTaskBack, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the group list is put into the bundle here.
        outState.putParcelableArrayList("groupArray", mListData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rebuilds the on-screen recipients from the saved list, keeping only groups with at least
        // one checked member, the same filter onActivityResult uses.
        mListData = savedInstanceState.getParcelableArrayList("groupArray");
        if (mListData != null) {
            ArrayList<TaskSendGroupBean> checkData = new ArrayList<>();
            for (TaskSendGroupBean group : mListData) {
                if (group.getCheckedCount() > 0)
                    checkData.add(group);
            }
            sendTaskGroupAdapter = new SendTaskGroupAdapter(this, checkData);
            lsvSendGroups.setAdapter(sendTaskGroupAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SelectImageRequest == requestCode && resultCode == RESULT_OK) {
            // The picker returns the whole selection, which replaces the previous one rather than
            // adding to it.
            mCheckedArray = data.getParcelableArrayListExtra("checkedArray");
            sendTaskImageAdapter.setArrayImageBean(mCheckedArray);
        } else if (RecoderVideoRequest == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                // A new video clears both uploaded URLs, so the next send uploads this file and
                // its thumbnail instead of reusing earlier results.
                mVideoPath = data.getStringExtra("videoPath");
                videoUrl = null;
                videoPicUrl = null;
                fileSize = FileUtils.getFileOrFilesSize(mVideoPath);
                // getFrameAtTime() with no time returns a representative frame. It becomes the
                // grid thumbnail and is later compressed to JPEG in uploadImage.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();//实例化MediaMetadataRetriever对象
                mmr.setDataSource(mVideoPath);//视频文件的路径
                Bitmap bitmap = mmr.getFrameAtTime();
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sendTaskImageAdapter.setVideoThumbnail(bitmap);
            }
        } else if (ChooseUserRequest == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                // The full list is kept for the next chooser launch, and only groups with checked
                // members reach the adapter.
                mListData = data.getParcelableArrayListExtra("chooseUser");
                ArrayList<TaskSendGroupBean> checkData = new ArrayList<>();
                for (int i = 0; i < mListData.size(); i++) {
                    if (mListData.get(i).getCheckedCount() > 0) {
                        checkData.add(mListData.get(i));
                    }
                }
                // The adapter is created on the first result and refreshed in place after that.
                if (sendTaskGroupAdapter == null) {
                    sendTaskGroupAdapter = new SendTaskGroupAdapter(this, checkData);
                    lsvSendGroups.setAdapter(sendTaskGroupAdapter);
                } else {
                    sendTaskGroupAdapter.changeData(checkData);
                }
            }
        } else if (SingleChooseUserRequest == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                // Edits one group. The group whose id matches gets the returned members, then the
                // list is filtered again, so a group with every member unchecked drops out of the
                // recipients.
                TaskSendGroupBean taskSendGroupBean = data.getParcelableExtra("singleGroup");
                ArrayList<TaskSendGroupBean> checkData = new ArrayList<>();
                // These rows exist only after a chooser result or a restore has filled mListData,
                // so it is not null here.
                for (int i = 0; i < mListData.size(); i++) {
                    if (mListData.get(i).getId() == taskSendGroupBean.getId()) {
                        mListData.get(i).setGroupuser(taskSendGroupBean.getGroupuser());
                    }
                    if (mListData.get(i).getCheckedCount() > 0) {
                        checkData.add(mListData.get(i));
                    }
                }
                sendTaskGroupAdapter.changeData(checkData);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the toolbar views and the views inside grid cells and voice
            // rows, so the cases switch on the view id.
            switch (v.getId()) {
                case R.id.imgSendTaskBack:
                    finish();
                    break;
                case R.id.txtSendTaskConfirm:
                    sendTask();
                    break;
                case R.id.imgSendTaskVoice:
                    // Switches to voice mode. The visibility of laySendTaskVoice then acts as the
                    // mode flag in checkedInput, sendTask, uploadVideo and taskPostService.
                    laySendTaskVoice.setVisibility(View.VISIBLE);
                    laySendTaskContext.setVisibility(View.GONE);
                    layVoiceTouchView.setVisibility(View.VISIBLE);
                    break;
                case R.id.txtChooseSender:
                    Intent choose = new Intent(SendTaskActivity.this, TaskChooseUserActivity.class);
                    // Passing the earlier result lets the chooser open with the existing checks in
                    // place.
                    if (mListData != null) {
                        choose.putParcelableArrayListExtra("chooseUser", mListData);
                    }
                    startActivityForResult(choose, ChooseUserRequest);
                    break;
                case R.id.imgToggleText:
                    laySendTaskVoice.setVisibility(View.GONE);
                    laySendTaskContext.setVisibility(View.VISIBLE);
                    layVoiceTouchView.setVisibility(View.GONE);
                    break;
                case R.id.imgDeleteSendPicture: //删除选择的图片及视频
                    // In video mode the recorded file is deleted from storage and every video
                    // field is cleared, so nothing stale is sent.
                    if (sendTaskImageAdapter.isVideoMode()) { //视频模式
                        File file = new File(mVideoPath);
                        if (file.exists()) file.delete();
                        sendTaskImageAdapter.setVideoThumbnail(null);
                        mVideoPath = null;
                        videoUrl = null;
                        videoPicUrl = null;
                    } else { //照片模式
                        // In photo mode the tag holds the cell's ImageBean. It is unchecked and
                        // removed from mCheckedArray, and then the grid is redrawn.
                        if (v.getTag() != null) {
                            ImageBean imageBean = (ImageBean) v.getTag();
                            imageBean.setChecked(false);
                            mCheckedArray.remove(imageBean); //移除Bean
                            sendTaskImageAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case R.id.imgTaskVoice:
                    // Stops the animation of any clip that is playing before another one starts.
                    stopPlayAnim();
                    int indexTag = (Integer) v.getTag();
                    // One player is reused. stop and reset put it back into the idle state, which
                    // setDataSource needs.
                    if(mediaPlayer == null){
                        mediaPlayer = new MediaPlayer();
                    }else{
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    // The tapped icon's background is the playback animation. The completion and
                    // error listeners stop it.
                    animationDrawable = (AnimationDrawable) v.getBackground();
                    animationDrawable.start();
                    try {
                        mediaPlayer.setDataSource(soundFils.get(indexTag).getFilePath());
                        //设置播放完成监听器
                        mediaPlayer.setOnCompletionListener(onCompletionListener);
                        //设置播放错误监听器
                        mediaPlayer.setOnErrorListener(onErrorListener);
                        // prepare blocks until the local file is ready, and then playback starts.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.txtVoiceDelete:
                    // Deletes the clip's file, then its list entry and the row at index + 1.
                    int index = (Integer) v.getTag();
                    File delFile = new File(soundFils.get(index).getFilePath());
                    if(delFile.exists()){
                        delFile.delete();
                    }
                    soundFils.remove(index);
                    laySendTaskVoice.removeViewAt(index+1);
                    // Later rows move up one place, so their tags are renumbered.
                    for (int i = index; i < soundFils.size(); i++) {
                        // Example: deleting index 1 out of three clips moves the old third row to
                        // index 1, so both of its tags become 1.
                        laySendTaskVoice.getChildAt(i + 1).findViewById(R.id.imgTaskVoice).setTag(i);
                        laySendTaskVoice.getChildAt(i + 1).findViewById(R.id.txtVoiceDelete).setTag(i);
                    }
                    // When the last clip is gone, the empty hint is shown again.
                    if(soundFils.size() ==0){
                        txtVoiceNullHint.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
       // The player is released here so it does not outlive the screen. Clearing the field keeps a
       // stale player from being reused.
       if(mediaPlayer != null){
           mediaPlayer.stop();
           mediaPlayer.reset();
           mediaPlayer.release();
           mediaPlayer = null;
       }
        stopPlayAnim();
        super.onDestroy();
    }

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // When a clip finishes, its icon goes back to frame 0.
            stopPlayAnim();
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            stopPlayAnim();
            // Returning false makes MediaPlayer also call the completion listener, so the
            // animation is stopped either way.
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.gdvSendTaskPics:
                    // A null item marks the add cell. Taps on real thumbnails do nothing here.
                    if (sendTaskImageAdapter.getItem(position) == null) {
                        // Once photos are chosen, the add cell goes straight to the image picker,
                        // so photos and video are never mixed. With no photos, the photo-or-video
                        // popup is shown.
                        if (!sendTaskImageAdapter.isVideoMode() &&
                                sendTaskImageAdapter.getArrayImageBean() != null &&
                                sendTaskImageAdapter.getArrayImageBean().size() > 0) {
                            Intent intent = new Intent(SendTaskActivity.this, ImageSelectActivity.class);
                            intent.putExtra("maxCount", maxCount);
                            if (mCheckedArray != null) {
                                intent.putParcelableArrayListExtra("checkedArray", mCheckedArray);
                            }
                            startActivityForResult(intent, SelectImageRequest);
                        } else {
                            showLogoutPopupwindow(); //显示图片或视频选择器
                        }
                    }
                    break;
                case R.id.lsvSendGroups: //部门
                    Intent choose = new Intent(SendTaskActivity.this, TaskChooseUserActivity.class);
                    if (mListData != null) {
                        // Sends the tapped checked group alone, so the chooser edits only that
                        // group. Its result comes back under SingleChooseUserRequest.
                        choose.putExtra("singleGroup", (TaskSendGroupBean) sendTaskGroupAdapter.getItem(position));
                    }
                    startActivityForResult(choose, SingleChooseUserRequest);
                    break;
                case R.id.lsvPopuType:
                    // Position 0 opens the image picker with the current selection and 1 opens the
                    // video recorder. Position 2 only closes the popup.
                    if (position == 0) {
                        Intent intent = new Intent(SendTaskActivity.this, ImageSelectActivity.class);
                        intent.putExtra("maxCount", maxCount);
                        if (mCheckedArray != null) {
                            intent.putParcelableArrayListExtra("checkedArray", mCheckedArray);
                        }
                        startActivityForResult(intent, SelectImageRequest);
                    } else if (position == 1) {
                        Intent intent = new Intent(SendTaskActivity.this, MediaRecorderActivity.class);
                        startActivityForResult(intent, RecoderVideoRequest);
                    }
                    mBottomListPopupwindow.dismiss();
                    break;
            }
        }
    };

    private AudioRecorderUtils.AudioRecorderListener audioRecorderListener = new AudioRecorderUtils.AudioRecorderListener() {

        @Override
        public void AudioError(File file) {
            // Closes the dialog and deletes any partial file, so a failed recording leaves nothing
            // behind.
            if (mAudioDialog.isShowing()) {
                mAudioDialog.dismiss();
            }
            if (file != null && file.exists()) {
                file.delete();
            }
        }

        @Override
        public void TimeOut() {
            // Posting to mHandler runs the stop on the handler's thread, the same thread as a stop
            // triggered by touch.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudioRecorderUtils.stopRecordSave();
                }
            });
        }

        @Override
        public void AudioComplete(File file, long length) {
            if (mAudioDialog.isShowing()) {
                mAudioDialog.dismiss();
            }
            // length is in milliseconds, and clips of one second or less are deleted and rejected.
            // Example: 4500 ms is stored as size 4, because the int division drops the fraction.
            if (length > 1000) {
                SoundBean soundBean = new SoundBean();
                soundBean.setFilePath(file.getAbsolutePath());
                soundBean.setFileName(file.getName());
                soundBean.setSize((int) length / 1000);
                Message msg = mHandler.obtainMessage();
                msg.what = AddSoundMsg;
                msg.obj = soundBean;
                // The row is added inside the handler so the view change happens on the handler's
                // thread.
                mHandler.sendMessage(msg);
            } else {
                if (file != null && file.exists()) {
                    file.delete();
                }
                MyToast.makeText(SendTaskActivity.this, "录制时间太短", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void VolumeSize(int size, long useTime) {
            // Packs the volume level and the elapsed whole seconds into one message. Example:
            // useTime 2300 gives arg2 = 2.
            Message msg = mHandler.obtainMessage();
            msg.what = VolumeSizeMsg;
            msg.arg1 = size;
            msg.arg2 = (int) (useTime / 1000);
            mHandler.sendMessage(msg);
        }

    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only when the last counted upload finishes with no errors, so every URL
                // that taskPostService reads is set.
                case QiniuUploadCompleteMsg: //上传完成，执行发布
                    taskPostService();
                    break;
                case QiniuUploadErrorMsg:
                    // Also used for token errors, publish network errors and non-2xx replies, so
                    // every failure closes the loading dialog the same way.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    MyToast.makeText(SendTaskActivity.this, "资讯发布失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
                case VolumeSizeMsg:
                    // Updates arrive only while recording, and the check skips them once the
                    // dialog is closed.
                    if (mAudioDialog.isShowing()) {
                        mAudioDialog.setVolume(msg.arg1);
                        mAudioDialog.setTextMsg(msg.arg2 + "\"");
                    }
                    break;
                case AddSoundMsg:
                    SoundBean soundBean = (SoundBean) msg.obj;
                    // Example: a 30 s clip with mWidth 1020 and defaultWidth 360 gives ratio 0.5,
                    // so the width is (660 × 0.5) + 360 = 690. A 60 s clip fills mWidth.
                    double ratio = soundBean.getSize() / 60.0;
                    int width = (int) ((mWidth - defaultWidth) * ratio) + defaultWidth;
                    laySendTaskVoice.addView(addVoiceView(soundBean), width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    break;
                case SendTaskResultMsg:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // onResponse parses this as RequestBean<Map<String, Integer>>, so the cast
                    // matches what was put in msg.obj.
                    RequestBean<Map<String, Integer>> data = (RequestBean<Map<String, Integer>>) msg.obj;
                    // "200" returns RESULT_OK to the caller and closes the screen. "10010" opens
                    // LoginActivity and leaves this screen open. Any other code shows a failure
                    // toast.
                    if (data.getCode().equals("200")) {
                        MyToast.makeText(SendTaskActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else if (data.getCode().equals("10010")) {
                        startActivity(new Intent(SendTaskActivity.this, LoginActivity.class));
                    } else {
                        MyToast.makeText(SendTaskActivity.this, "发布失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void sendTask() {
        if (checkedInput()) {
            showLoadingDialog();
            // In voice mode typed text is not sent, so only clips, video and photos can need
            // uploading.
            if (laySendTaskVoice.getVisibility() == View.VISIBLE) {
                if ((sendTaskImageAdapter.isVideoMode() && mVideoPath != null) || soundFils.size() > 0) {
                    //发送语音
                    TargetUploadCount += soundFils.size();
                    getVideoToken();
                    if (sendTaskImageAdapter.isVideoMode() && mVideoPath != null) {
                        TargetUploadCount += 2;
                        getImageToken();
                    }
                }
                // Photos in voice mode add one expected result each, through the image token.
                if (!sendTaskImageAdapter.isVideoMode() &&
                        sendTaskImageAdapter.getArrayImageBean() != null &&
                        sendTaskImageAdapter.getArrayImageBean().size() > 0) {
                    TargetUploadCount += mCheckedArray.size();
                    getImageToken();
                }
            } else {
                // Text mode with a video expects two results: the video file and its thumbnail.
                if (sendTaskImageAdapter.isVideoMode() && mVideoPath != null) {
                    //发送视频
                    TargetUploadCount += 2;
                    getVideoToken();
                    getImageToken();
                } else if (!sendTaskImageAdapter.isVideoMode() &&
                        sendTaskImageAdapter.getArrayImageBean() != null &&
                        sendTaskImageAdapter.getArrayImageBean().size() > 0) {
                    //发送图片
                    TargetUploadCount += mCheckedArray.size();
                    // Every checked photo is counted, including ones uploaded in an earlier
                    // attempt, because uploadImage counts those too through postSkippedUpload.
                    getImageToken();
                } else {
                    //仅发送文字
                    taskPostService();
                }
            }
        }
    }

    /**
     * 获取七牛图片token
     */
    private void getImageToken() {
        // Type "1" requests the image token. Its result goes on to uploadImage.
        RequestBody requestBody = new FormEncodingBuilder().add("type", "1").build();
        OkHttpUtils.simplePost(ServiceHostUtils.getQiniuToken(), requestBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                Message msg = mHandler.obtainMessage();
                msg.what = QiniuUploadErrorMsg;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String strData = response.body().string();

                    Type type = new TypeToken<RequestBean<String>>() {}.getType();
                    RequestBean<String> data = gson.fromJson(strData, type);
                    // Any non-"200" code, non-2xx status or network failure sends
                    // QiniuUploadErrorMsg. No upload is counted then, so the send stops with a
                    // failure toast.
                    if (data.getCode().equals("200")) {
                        uploadImage(data.getData());
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = QiniuUploadErrorMsg;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    mHandler.sendEmptyMessage(QiniuUploadErrorMsg);
                }
            }
        });
    }

    /**
     * 执行七牛图片上传
     */
    private void uploadImage(String strToken) {
        // In video mode the only image to send is the video's thumbnail.
        if (sendTaskImageAdapter.isVideoMode() && mVideoPath != null) {
            // The thumbnail was already uploaded in an earlier attempt, so it is counted as done
            // without uploading it again.
            if (videoPicUrl != null) {
                postSkippedUpload();
            } else {
                // The timestamp plus a random UUID keeps keys unique even when several uploads
                // start in the same millisecond.
                String strKey = "AndroidImg_" + System.currentTimeMillis() +
                        "_" + UUID.randomUUID().toString() + ".jpg";
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The frame taken in onActivityResult is compressed to JPEG at quality 100 and
                // uploaded from memory.
                sendTaskImageAdapter.getVideoThumbnail().compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] datas = baos.toByteArray();
                myApp.qiniuUploadManager.put(datas, strKey, strToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        UploadCount++;
                        if (info.isOK()) {
                            // The public URL is a fixed image host prefix followed by the storage
                            // key.
                            videoPicUrl = "http://images.example/" + key;
                        } else {
                            ErrorUploadCount++;
                        }
                        // Whichever result brings the count up to the target sends the final
                        // message, and a single error makes it a failure.
                        if (UploadCount == TargetUploadCount) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, null);
            }
        } else {
            // Photos that already have an http URL are counted without another upload, so a retry
            // after a partial failure only uploads the ones that are missing.
            for (int i = 0; i < mCheckedArray.size(); i++) {
                // A final copy of i lets the completion handler update the bean at the right
                // position.
                final int index = i;
                if (mCheckedArray.get(i).getHttpUrl() != null &&
                        !mCheckedArray.get(i).getHttpUrl().equals("")) {
                    postSkippedUpload();
                } else {
                    String strKey = "AndroidImg_" + System.currentTimeMillis() + "_" +
                            UUID.randomUUID().toString() + "_" + mCheckedArray.get(i).getFileName();
                    myApp.qiniuUploadManager.put(mCheckedArray.get(i).getFilePath(), strKey, strToken,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    UploadCount++;
                                    if (info.isOK()) {
                                        // Stores the URL and the local file size on the bean, and
                                        // taskPostService later reads the URL from it.
                                        mCheckedArray.get(index).setHttpUrl("http://images.example/" + key);
                                        mCheckedArray.get(index).setFileSize(FileUtils.getFileOrFilesSize(mCheckedArray.get(index).getFilePath()));
                                    } else {
                                        ErrorUploadCount++;
                                    }
                                    if (UploadCount == TargetUploadCount) {
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            }, null);
                }
            }
        }
    }

    /**
     * Counts an item skipped as already uploaded on the main thread, where upload results are
     * counted too.
     */
    private void postSkippedUpload() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The pre-increment counts the skipped item and compares it in one step. Example:
                // with target 3 and two results already in, this makes 3 and sends the final
                // message.
                if (++UploadCount == TargetUploadCount) mHandler.sendEmptyMessage(ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg);
            }
        });
    }

    /**
     * 获取七牛视频token
     */
    private void getVideoToken() {
        // Type "2" requests the token used for both the video file and the voice clips.
        RequestBody requestBody = new FormEncodingBuilder().add("type", "2").build();
        OkHttpUtils.simplePost(ServiceHostUtils.getQiniuToken(), requestBody, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                Message msg = mHandler.obtainMessage();
                msg.what = QiniuUploadErrorMsg;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String strData = response.body().string();

                    Type type = new TypeToken<RequestBean<String>>() {}.getType();
                    RequestBean<String> data = gson.fromJson(strData, type);
                    if (data.getCode().equals("200")) {
                        // On a "200" code the token goes on to uploadVideo. Failures are handled
                        // the same way as in getImageToken.
                        uploadVideo(data.getData());
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = QiniuUploadErrorMsg;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    mHandler.sendEmptyMessage(QiniuUploadErrorMsg);
                }
            }
        });
    }

    /**
     * 执行七牛视频上传
     */
    private void uploadVideo(String strToken) {
        // The video upload is skipped unless a video is attached, so in voice mode without a video
        // only the clips use this token.
        if (sendTaskImageAdapter.isVideoMode() && mVideoPath != null) {
            String strKey = "AndroidVideo_" + System.currentTimeMillis() + "_" +
                    UUID.randomUUID().toString() + "_" +
                    mVideoPath.substring(mVideoPath.lastIndexOf('/') + 1, mVideoPath.length());
            myApp.qiniuUploadManager.put(mVideoPath, strKey, strToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    UploadCount++;
                    if (info.isOK()) {
                        videoUrl = "http://media.example/" + key;
                    } else {
                        ErrorUploadCount++;
                    }
                    if (UploadCount == TargetUploadCount) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg;
                        mHandler.sendMessage(msg);
                    }
                }
            }, null);
        }

        // Clips are uploaded only in voice mode. Each successful result stores the clip's public
        // URL on its SoundBean for taskPostService.
        if (laySendTaskVoice.getVisibility() == View.VISIBLE && soundFils.size() > 0) {
            for (int i = 0; i < soundFils.size(); i++) {
                final int index = i;
                String strKey = "AndroidSound_" + System.currentTimeMillis() + "_" +
                        UUID.randomUUID().toString() + "_" + soundFils.get(i).getFileName();
                myApp.qiniuUploadManager.put(soundFils.get(i).getFilePath(), strKey, strToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        UploadCount++;
                        if (info.isOK()) {
                            soundFils.get(index).setUrl("http://media.example/" + key);
                        } else {
                            ErrorUploadCount++;
                        }
                        if (UploadCount == TargetUploadCount) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * 验证提交信息
     */
    private boolean checkedInput() {
        // Zeroing the counters here means counts left over from a failed earlier attempt cannot
        // finish or block this send.
        TargetUploadCount = 0;
        ErrorUploadCount = 0;
        UploadCount = 0;

        // At least one recipient group must be checked before anything else is checked.
        if(sendTaskGroupAdapter == null || sendTaskGroupAdapter.getListData() == null ||
                sendTaskGroupAdapter.getListData().size() == 0){
            MyToast.makeText(this,"请添加发送对象",Toast.LENGTH_SHORT).show();
        }else{
            // Voice mode needs at least one of these: an attached video (in video mode), chosen
            // photos (in photo mode), or a recorded clip.
            if (laySendTaskVoice.getVisibility() == View.VISIBLE) {
                if (sendTaskImageAdapter.isVideoMode() && mVideoPath == null && soundFils.size() == 0) {
                    MyToast.makeText(this, "请至少选择其中一项发送", Toast.LENGTH_SHORT).show();
                }else if (!sendTaskImageAdapter.isVideoMode() && (sendTaskImageAdapter.getArrayImageBean() == null ||
                        sendTaskImageAdapter.getArrayImageBean().size() == 0) && soundFils.size() == 0) {
                    MyToast.makeText(this, "请至少选择其中一项发送", Toast.LENGTH_SHORT).show();
                }else{
                    return true;
                }
            } else {
                // Text mode needs a video, photos or non-empty text. Only an empty string counts
                // as empty here, so text made of spaces passes.
                if (sendTaskImageAdapter.isVideoMode() && mVideoPath == null && edtSendTaskContext.getText().toString().equals("")) {
                    MyToast.makeText(this, "请至少选择其中一项发送", Toast.LENGTH_SHORT).show();
                }else if (!sendTaskImageAdapter.isVideoMode() && (sendTaskImageAdapter.getArrayImageBean() == null ||
                        sendTaskImageAdapter.getArrayImageBean().size() == 0) && edtSendTaskContext.getText().toString().equals("")) {
                    MyToast.makeText(this, "请至少选择其中一项发送", Toast.LENGTH_SHORT).show();
                }else{
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // A network failure on the publish request reuses the upload error message, so it gets the
        // same dialog close and toast.
        Message msg = mHandler.obtainMessage();
        msg.what = QiniuUploadErrorMsg;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if(response.isSuccessful()){
            Gson gson = new Gson();
            // Only a reply from the send endpoint becomes SendTaskResultMsg. Any other successful
            // reply to this callback is read and then dropped.
            String strUrl = response.request().httpUrl().toString();
            String strData = response.body().string();
            if(strUrl.equals(ServiceHostUtils.getSendTaskJob())){
                Type type = new TypeToken<RequestBean<Map<String, Integer>>>() {}.getType();
                RequestBean<Map<String, Integer>> data = gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = SendTaskResultMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        } else {
            // A non-2xx status closes the dialog with the upload error toast.
            mHandler.sendEmptyMessage(QiniuUploadErrorMsg);
        }
    }
}
