/*
 * Lets a user compose either a reply to a task job or, when a tasksubmitid extra of 0 or more is
 * passed, an evaluation of a submission. The content is either typed text or recorded voice clips,
 * plus either up to nine images or one recorded video. On confirm, checkedInput resets the upload
 * counters and validates the input, and sendTask sets TargetUploadCount and requests upload tokens
 * (type 1 for images, type 2 for video and sound). Each upload completion increments UploadCount,
 * and also ErrorUploadCount on failure, and the completion that reaches the target sends a
 * complete or error message to mHandler. The complete message runs taskPostService, whose OkHttp
 * response comes back to this activity's onResponse and then to the handler as SendTaskResultMsg.
 * soundFils, mCheckedArray, videoUrl and videoPicUrl are shared between the upload callbacks and
 * the final form post.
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
import android.view.ViewGroup;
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
 * 回复或点评任务
 */

public class TaskFeedbackActivity extends BaseActivity implements
        Callback {

    private ImageView imgSendTaskBack;
    private ImageView imgSendTaskVoice;
    private TextView txtSendTaskTitle;
    private TextView txtSendTaskConfirm;
    private TextView txtChooseSender;
    /**
     * Its visibility is the mode switch for the whole screen: visible means voice mode, so
     * recorded clips are sent and the typed text is ignored. Hidden means text mode, the reverse.
     * Voice row views start at child index 1 of this layout, so row i of soundFils sits at child i
     * + 1.
     */
    private LinearLayout laySendTaskVoice;
    private TextView txtVoiceNullHint;
    private View laySendTaskContext;
    private EditText edtSendTaskContext;
    private FixedGridView gdvSendTaskPics;
    private FixedListView lsvSendGroups;

    private View layVoiceTouchView;
    private ImageView imgToggleText;
    private ImageView imgTouchTalk;
    private AudioDialog mAudioDialog;

    private AudioRecorderUtils mAudioRecorderUtils;

    private MyApplication myApp;
    private SendTaskImageAdapter sendTaskImageAdapter;
    private ArrayList<ImageBean> mCheckedArray;
    /**
     * Given to the image adapter as its limit; the picker intents pass a literal 9 separately.
     */
    private int maxCount = 9;

    /**
     * Request codes for the image picker and the video recorder, checked again in
     * onActivityResult.
     */
    private final int SelectImageRequest = 1;
    private final int RecoderVideoRequest = 2;
    private LoadingDialog mDialog;
    /**
     * what codes for mHandler; every background callback reports through these instead of touching
     * views.
     */
    private final int QiniuUploadCompleteMsg = 5;
    private final int QiniuUploadErrorMsg = 6;
    private final int VolumeSizeMsg = 7;
    private final int AddSoundMsg = 8;
    private final int SendTaskResultMsg = 9;

    /**
     * Null means no video is attached; many branches require both video mode and a non-null path.
     */
    private String mVideoPath = null;
    private long fileSize;
    private BottomListPopupwindow mBottomListPopupwindow;

    /**
     * Parallel arrays for the bottom popup: position 0 is photo, 1 is video, 2 is cancel. Each
     * entry's colour sits at the same index, and onItemClick's lsvPopuType case acts on those
     * positions.
     */
    private String[] strType = {"照片", "视频", "取消"};
    private int[] mColors = {Color.parseColor("#f87b3d"),
            Color.parseColor("#f87b3d"), Color.parseColor("#333333")};

    private MediaPlayer mediaPlayer;
    /**
     * Server URLs filled in by upload callbacks and read by taskPostService. Both are cleared when
     * a video is recorded or deleted, and a non-null videoPicUrl makes uploadImage skip uploading
     * the thumbnail again.
     */
    private String videoUrl;
    private String videoPicUrl;
    private ArrayList<TaskSendGroupBean> mListData;
    /**
     * Recorded clips in recording order; each row's play and delete tags are its index in this
     * list.
     */
    private ArrayList<SoundBean> soundFils = new ArrayList<>();

    /**
     * Background of the row currently playing, kept so stopPlayAnim can reset it from any
     * listener.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Pixel bounds for voice row widths: mWidth is the row width for a 60-second clip,
     * defaultWidth the width at 0 seconds.
     */
    private int mWidth = 0;
    private int defaultWidth = 0;

    /**
     * Upload bookkeeping: UploadCount counts finished uploads (successful or not) plus reused
     * ones, and TargetUploadCount is the total expected. When they meet, ErrorUploadCount > 0
     * turns the batch into an error.
     */
    private int UploadCount = 0;
    private int TargetUploadCount = 0;
    private int ErrorUploadCount = 0;
    private int mTaskjobid = 0;
    /**
     * -1 (the default when the extra is absent) means a reply; 0 or more selects the evaluate
     * title and endpoint.
     */
    private int mTasksubmitid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view with
        // findViewById.
        setContentView(R.layout.activity_send_task);
        myApp = MyApplication.getApplication();
        initView();
    }

    @Override
    protected void onDestroy() {
        // The single shared player is released here, since onClick only stops and resets it
        // between clips.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void initView() {
        imgSendTaskBack = (ImageView) findViewById(R.id.imgSendTaskBack);
        imgSendTaskVoice = (ImageView) findViewById(R.id.imgSendTaskVoice);
        txtSendTaskTitle = (TextView) findViewById(R.id.txtSendTaskTitle);
        txtSendTaskConfirm = (TextView) findViewById(R.id.txtSendTaskConfirm);
        txtChooseSender = (TextView) findViewById(R.id.txtChooseSender);
        // The sender chooser is hidden on this screen, though it still gets the click listener.
        txtChooseSender.setVisibility(View.GONE);

        laySendTaskVoice = (LinearLayout) findViewById(R.id.laySendTaskVoice);
        txtVoiceNullHint = (TextView) findViewById(R.id.txtVoiceNullHint);
        laySendTaskContext = findViewById(R.id.laySendTaskContext);
        edtSendTaskContext = (EditText) findViewById(R.id.edtSendTaskContext);

        gdvSendTaskPics = (FixedGridView) findViewById(R.id.gdvSendTaskPics);
        lsvSendGroups = (FixedListView) findViewById(R.id.lsvSendGroups);

        layVoiceTouchView = findViewById(R.id.layVoiceTouchView);
        imgToggleText = (ImageView) findViewById(R.id.imgToggleText);
        imgTouchTalk = (ImageView) findViewById(R.id.imgTouchTalk);

        // The adapter receives the shared onClick listener. The imgDeleteSendPicture case of that
        // listener depends on this, because no view with that id is wired anywhere else in this
        // class.
        sendTaskImageAdapter = new SendTaskImageAdapter(TaskFeedbackActivity.this, maxCount, onClick);
        gdvSendTaskPics.setAdapter(sendTaskImageAdapter);
        initListener();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example, assuming dip2px multiplies by a density of 3: a 1080 px wide screen gives
        // mWidth = 1080 - 60 = 1020 and defaultWidth = 360.
        mWidth = dm.widthPixels - MeasureUtil.dip2px(this, 20);
        defaultWidth = MeasureUtil.dip2px(this, 120);

        mTaskjobid = getIntent().getIntExtra("taskjobid", 0);
        mTasksubmitid = getIntent().getIntExtra("tasksubmitid", -1);

        // The same flag picks the endpoint in taskPostService and the branch in onResponse.
        if (mTasksubmitid >= 0) {
            txtSendTaskTitle.setText("点评");
        } else txtSendTaskTitle.setText("回复");
    }

    private void initListener() {
        // The grid and the popup list share one listener, which tells them apart by the parent's
        // id.
        gdvSendTaskPics.setOnItemClickListener(onItemClick);
        lsvSendGroups.setOnItemClickListener(onItemClick);
        txtChooseSender.setOnClickListener(onClick);
        imgSendTaskBack.setOnClickListener(onClick);
        imgSendTaskVoice.setOnClickListener(onClick);
        imgToggleText.setOnClickListener(onClick);
        txtSendTaskConfirm.setOnClickListener(onClick);
        // Press-and-hold recording. DOWN starts a recorder and shows the volume dialog; dragging
        // above the button's top edge (negative y), lifting the finger or a cancel stops and
        // saves. Returning true consumes DOWN, which is what keeps MOVE and UP events arriving at
        // this listener.
        imgTouchTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The recorder is fetched again on each press with this activity's
                        // listener, so MOVE and UP use the instance from the latest DOWN.
                        mAudioRecorderUtils = AudioRecorderUtils.getInstance(audioRecorderListener);
                        mAudioRecorderUtils.startRecord();
                        showAudioDialog();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (event.getY() < 0) {
                            mAudioRecorderUtils.stopRecordSave();
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mAudioRecorderUtils.stopRecordSave();
                        break;
                }
                return true;
            }
        });
    }

    private AudioRecorderUtils.AudioRecorderListener audioRecorderListener = new AudioRecorderUtils.AudioRecorderListener() {
        @Override
        public void AudioError(File file) {
            // On a recording error the dialog is closed and the partial file is deleted, so
            // nothing is added to soundFils.
            if (mAudioDialog.isShowing())
                mAudioDialog.dismiss();
            if (file != null && file.exists()) {
                file.delete();
            }
        }

        @Override
        public void TimeOut() {
            // Stopping is posted to mHandler, created on the main thread, so stopRecordSave runs
            // there like the touch-driven stops do.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAudioRecorderUtils.stopRecordSave();
                }
            });

        }

        @Override
        public void AudioComplete(File mFile, long time) {
            // Clips over 1000 ms are kept, with their length stored in whole seconds: 4500 ms
            // gives a size of 4. Shorter clips are deleted and a too-short toast is shown. The row
            // view is added through AddSoundMsg so that the UI change runs on the handler's
            // thread.
            if (mAudioDialog.isShowing())
                mAudioDialog.dismiss();
            // 更新录音列表
            if (time > 1000) {
                SoundBean soundBean = new SoundBean();
                soundBean.setFilePath(mFile.getAbsolutePath());
                soundBean.setFileName(mFile.getName());
                soundBean.setSize((int) time / 1000);
                Message msg = mHandler.obtainMessage();
                msg.what = AddSoundMsg;
                msg.obj = soundBean;
                mHandler.sendMessage(msg);
            } else {
                if (mFile != null && mFile.exists()) {
                    mFile.delete();
                }
                MyToast.makeText(TaskFeedbackActivity.this, "录制时间太短", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void VolumeSize(int dBSize, long time) {
            // 音量显示
            Message msg = mHandler.obtainMessage();
            // arg1 carries the volume level and arg2 the elapsed whole seconds, shown in the
            // dialog as 12" for 12 seconds.
            msg.what = VolumeSizeMsg;
            msg.arg1 = dBSize;
            msg.arg2 = (int) (time / 1000);
            mHandler.sendMessage(msg);
        }
    };

    private void showAudioDialog() {
        // Created once and reused for every recording.
        if (mAudioDialog == null)
            mAudioDialog = new AudioDialog(this, R.style.ThemeAudioDialog);
        mAudioDialog.show();
    }

    private void showLoadingDialog() {
        if (mDialog == null)
            mDialog = new LoadingDialog(this, R.style.LoadingDialog);
        // Guarded so a second confirm tap while uploading does not show the dialog again or reset
        // its text.
        if (!mDialog.isShowing()) {
            mDialog.show();
            mDialog.setTextMsg("正在上传...");
        }
    }

    private void taskPostService() {

        // Builds the sound JSON by hand, only in voice mode with at least one clip. Two clips give
        // [{"soundurl":"u1","size":4},{"soundurl":"u2","size":7}], and the URLs come from
        // uploadVideo's callbacks.
        StringBuilder strSoundBuilder = new StringBuilder();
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

        // In image mode, each image's uploaded URL is joined into a JSON string array such as
        // ["a","b"]. In video mode the builder stays empty and imgurls is sent as an empty string.
        StringBuilder imageBuilder = new StringBuilder();
        if (!sendTaskImageAdapter.isVideoMode() && sendTaskImageAdapter.getArrayImageBean() != null && sendTaskImageAdapter.getArrayImageBean().size() > 0) {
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

        // Each field is filled only for the active mode and is sent as an empty string otherwise.
        // soundurl is filled in voice mode and conment in text mode, so typed text is dropped in
        // voice mode; videourl and videoimg need video mode and a recorded path. The field name
        // conment is the server's key as written.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("appuserid", myApp.getUserInfo().getId())
                .add("taskjobid", String.valueOf(mTaskjobid))
                .add("tasksubmitid", String.valueOf(mTasksubmitid))
                .add("soundurl", laySendTaskVoice.getVisibility() == View.VISIBLE ? strSoundBuilder.toString() : "")
                .add("conment", laySendTaskVoice.getVisibility() == View.VISIBLE ? "" : edtSendTaskContext.getText().toString())
                .add("videourl", sendTaskImageAdapter.isVideoMode() && mVideoPath != null ? videoUrl : "")
                .add("videoimg", sendTaskImageAdapter.isVideoMode() && mVideoPath != null ? videoPicUrl : "")
                .add("imgurls", imageBuilder.length() > 0 ? imageBuilder.toString() : "")
                .build();
        // This activity is the callback, so the answer arrives in onResponse at the bottom of the
        // class.
        OkHttpUtils.simplePost(mTasksubmitid >= 0 ? ServiceHostUtils.getTaskEvaluate() : ServiceHostUtils.getTaskFeedback(), requestBody, this, myApp.getUserInfo().getToken());
    }

    private View addVoiceView(SoundBean soundBean) {
        // The bean is added first so that size - 1 is its own index: the first clip gets tag 0 on
        // both its play and delete views.
        soundFils.add(soundBean);
        txtVoiceNullHint.setVisibility(View.GONE);
        // Inflated without a parent; the AddSoundMsg case adds it with a width computed from the
        // clip length.
        View view = LayoutInflater.from(TaskFeedbackActivity.this).inflate(R.layout.layout_task_voice, null);
        TextView txtVoiceLength = (TextView) view.findViewById(R.id.txtVoiceLength);
        ImageView imgTaskVoice = (ImageView) view.findViewById(R.id.imgTaskVoice);
        TextView txtVoiceDelete = (TextView) view.findViewById(R.id.txtVoiceDelete);
        imgTaskVoice.setTag(soundFils.size() - 1);
        txtVoiceDelete.setTag(soundFils.size() - 1);
        imgTaskVoice.setOnClickListener(onClick);
        txtVoiceDelete.setOnClickListener(onClick);
        txtVoiceDelete.setVisibility(View.VISIBLE);
        txtVoiceLength.setText(soundBean.getSize() + "\"");
        return view;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Every upload succeeded, so the form is posted. The loading dialog stays up until
                // SendTaskResultMsg arrives.
                case QiniuUploadCompleteMsg:
                    taskPostService();
                    break;

                // Any failed token request, upload or post ends here. Counters are reset on the
                // next confirm, while URLs already stored stay: images that have an httpUrl and a
                // thumbnail that has videoPicUrl are counted without uploading again. The video
                // and the sound clips are uploaded again each time.
                case QiniuUploadErrorMsg:
                    if (mDialog.isShowing())
                        mDialog.dismiss();
                    MyToast.makeText(TaskFeedbackActivity.this, "回复任务，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;

                case VolumeSizeMsg:
                    if (mAudioDialog.isShowing()) {
                        mAudioDialog.setVolume(msg.arg1);
                        mAudioDialog.setTextMsg(msg.arg2 + "\"");
                    }
                    break;

                case AddSoundMsg:
                    SoundBean soundBean = (SoundBean) msg.obj;
                    // The width grows linearly with clip length: a 30-second clip with mWidth 1020
                    // and defaultWidth 360 gives (660 × 0.5) + 360 = 690 px, and a 60-second clip
                    // gives the full 1020.
                    double ratio = soundBean.getSize() / 60.0;
                    int width = (int) ((mWidth - defaultWidth) * ratio) + defaultWidth;
                    laySendTaskVoice.addView(addVoiceView(soundBean), width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case SendTaskResultMsg:
                    if (mDialog.isShowing())
                        mDialog.dismiss();
                    RequestBean<Map<String, Integer>> data = (RequestBean<Map<String, Integer>>) msg.obj;
                    // Code 200 returns RESULT_OK to the caller and closes the screen. Code 10010
                    // opens the login screen and leaves this one open. Any other code only shows a
                    // failure toast.
                    if (data.getCode().equals("200")) {
                        MyToast.makeText(TaskFeedbackActivity.this, "回复任务成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else if (data.getCode().equals("10010")) {
                        startActivity(new Intent(TaskFeedbackActivity.this, LoginActivity.class));
                    } else MyToast.makeText(TaskFeedbackActivity.this, "回复失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgSendTaskBack:
                    finish();
                    break;

                case R.id.txtSendTaskConfirm:
                    sendTask();
                    break;

                // Switches to voice mode: shows the clip list and the talk button and hides the
                // text box. This visibility later decides what checkedInput, sendTask and
                // taskPostService use.
                case R.id.imgSendTaskVoice:
                    laySendTaskVoice.setVisibility(View.VISIBLE);
                    laySendTaskContext.setVisibility(View.GONE);
                    layVoiceTouchView.setVisibility(View.VISIBLE);
                    break;

                // Back to text mode. Recorded clips stay in soundFils but are neither uploaded nor
                // sent while the list is hidden.
                case R.id.imgToggleText:
                    laySendTaskVoice.setVisibility(View.GONE);
                    laySendTaskContext.setVisibility(View.VISIBLE);
                    layVoiceTouchView.setVisibility(View.GONE);
                    break;

                case R.id.imgDeleteSendPicture:
                    // In video mode, the recorded file is deleted and the thumbnail and both
                    // uploaded URLs are cleared, so a new recording starts fresh. Otherwise the
                    // tag carries the ImageBean, which is unchecked and removed from mCheckedArray
                    // before the grid redraws.
                    if (sendTaskImageAdapter.isVideoMode()) {
                        File file = new File(mVideoPath);
                        if (file.exists()) file.delete();
                        sendTaskImageAdapter.setVideoThumbnail(null);
                        mVideoPath = null;
                        videoUrl = null;
                        videoPicUrl = null;
                    } else {
                        if (v.getTag() != null) {
                            ImageBean imageBean = (ImageBean) v.getTag();
                            imageBean.setChecked(false);
                            mCheckedArray.remove(imageBean);
                            sendTaskImageAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case R.id.imgTaskVoice:
                    //播放录音
                    stopPlayAnim();
                    int indexTag = (int) v.getTag();
                    if (mediaPlayer == null)
                        mediaPlayer = new MediaPlayer();
                    else {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }

                    // The tapped icon's background must be an AnimationDrawable; it animates while
                    // the clip plays.
                    animationDrawable = (AnimationDrawable) v.getBackground();
                    animationDrawable.start();
                    try {
                        mediaPlayer.setDataSource(soundFils.get(indexTag).getFilePath());
                        mediaPlayer.setOnCompletionListener(onCompletionListener);
                        mediaPlayer.setOnErrorListener(onErrorListener);
                        // prepare is synchronous, so the file is ready before start. A read
                        // failure lands in the catch, which resets the icon and shows a
                        // play-failed toast.
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                    } catch (IOException e) {
                        e.printStackTrace();
                        stopPlayAnim();
                        MyToast.makeText(TaskFeedbackActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.txtVoiceDelete:
                    // 移除音频
                    int index = (int) v.getTag();
                    File delFile = new File(soundFils.get(index).getFilePath());
                    if (delFile.exists())
                        delFile.delete();
                    soundFils.remove(index);
                    // The +1 skips the child that precedes the voice rows in the layout.
                    laySendTaskVoice.removeViewAt(index + 1);
                    // 后面的录音项位置前移，更新其索引
                    for (int i = index; i < soundFils.size(); i++) {
                        View item = laySendTaskVoice.getChildAt(i + 1);
                        item.findViewById(R.id.imgTaskVoice).setTag(i);
                        item.findViewById(R.id.txtVoiceDelete).setTag(i);
                    }
                    // With the last clip gone, the empty hint is shown again.
                    if (soundFils.size() == 0) {
                        txtVoiceNullHint.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        // Playback finished, so the icon returns to its first frame.
        public void onCompletion(android.media.MediaPlayer arg0) {
            stopPlayAnim();
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            stopPlayAnim();
            // Returning false makes MediaPlayer also call the completion listener; here both paths
            // just reset the animation.
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.gdvSendTaskPics:
                    // Only grid cells for which getItem returns null react. In video mode, or with
                    // no images yet, the photo/video chooser pops up. Once images exist, the
                    // picker opens directly with the current selection so it can be edited.
                    if (sendTaskImageAdapter.getItem(position) == null) {
                        if (sendTaskImageAdapter.isVideoMode() || (sendTaskImageAdapter.getArrayImageBean() == null || sendTaskImageAdapter.getArrayImageBean().size() <= 0))
                            showLogoutPopupwindow();
                        else {
                            Intent intent = new Intent(TaskFeedbackActivity.this, ImageSelectActivity.class);
                            intent.putExtra("maxCount", 9);
                            if (mCheckedArray != null) {
                                intent.putParcelableArrayListExtra("checkedArray", mCheckedArray);
                            }
                            startActivityForResult(intent, SelectImageRequest);
                        }

                    }
                    break;

                case R.id.lsvPopuType:
                    // Position 0 opens the image picker and 1 the video recorder. Position 2
                    // (cancel), like every other position, only dismisses the popup.
                    if (position == 0) {
                        //选择图片
                        Intent intent = new Intent(TaskFeedbackActivity.this, ImageSelectActivity.class);
                        intent.putExtra("maxCount", 9);
                        if (mCheckedArray != null) {
                            intent.putParcelableArrayListExtra("checkedArray", mCheckedArray);
                        }
                        startActivityForResult(intent, SelectImageRequest);
                    } else if (position == 1) {
                        //录制视频
                        Intent intent = new Intent(TaskFeedbackActivity.this, MediaRecorderActivity.class);
                        startActivityForResult(intent, RecoderVideoRequest);
                    }
                    mBottomListPopupwindow.dismiss();
                    break;
            }
        }
    };

    private void showLogoutPopupwindow() {
        // Created once; the popup shares onItemClick, which is why lsvPopuType is handled there.
        if (mBottomListPopupwindow == null)
            mBottomListPopupwindow = new BottomListPopupwindow(this, strType, mColors, onItemClick);
        // The back button only supplies a window token; the popup is placed at the bottom centre.
        mBottomListPopupwindow.showAtLocation(imgSendTaskBack, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SelectImageRequest == requestCode && resultCode == RESULT_OK) {
            // The picker's result replaces the selection as a whole, and both this field and the
            // adapter are set from it.
            mCheckedArray = data.getParcelableArrayListExtra("checkedArray");
            sendTaskImageAdapter.setArrayImageBean(mCheckedArray);

        } else if (RecoderVideoRequest == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                mVideoPath = data.getStringExtra("videoPath");
                // A new recording invalidates any URLs from an earlier video, so both uploads
                // happen again.
                videoUrl = null;
                videoPicUrl = null;
                fileSize = FileUtils.getFileOrFilesSize(mVideoPath);
                Bitmap bitmap = null;
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(mVideoPath);
                // Without a time argument the retriever returns a representative frame, which
                // becomes the grid thumbnail and later the uploaded video image.
                bitmap = mmr.getFrameAtTime();
                // release is declared to throw IOException, hence the try.
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sendTaskImageAdapter.setVideoThumbnail(bitmap);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendTask() {
        //判断输入有效性
        if (checkedInput()) {
            showLoadingDialog();
            if (laySendTaskVoice.getVisibility() != View.VISIBLE) {
                // Text mode with a video: the target is 2, one for the video from uploadVideo and
                // one for the thumbnail from uploadImage.
                if (sendTaskImageAdapter.isVideoMode() && mVideoPath != null) {
                    TargetUploadCount += 2;
                    //上传视频
                    getVideoToken();
                    //上传视频帧图
                    getImageToken();
                } else if (!sendTaskImageAdapter.isVideoMode() && sendTaskImageAdapter.getArrayImageBean() != null && sendTaskImageAdapter.getArrayImageBean().size() > 0) {
                    //上传图片
                    TargetUploadCount += mCheckedArray.size();
                    // The target includes images already uploaded on an earlier attempt;
                    // uploadImage counts them with a posted runnable so the total still reaches
                    // the target.
                    getImageToken();
                } else {
                    // Text only, with nothing to upload, so the form is posted at once.
                    taskPostService();
                }
            } else {
                // The video-token branch uploads the sound clips and the video under one token.
                // Example: 3 clips plus a video give 3 + 2 = 5, made of 3 sounds and the video
                // from uploadVideo and the thumbnail from uploadImage.
                if ((sendTaskImageAdapter.isVideoMode() && mVideoPath != null) || soundFils.size() > 0) {
                    TargetUploadCount += soundFils.size();
                    //上传音频和视频
                    getVideoToken();
                    if (sendTaskImageAdapter.isVideoMode() && mVideoPath != null) {
                        TargetUploadCount += 2;
                        getImageToken();
                    }
                }

                // In image mode the images are added on top, so 2 clips and 4 images give a target
                // of 6.
                if (!sendTaskImageAdapter.isVideoMode() && sendTaskImageAdapter.getArrayImageBean() != null && sendTaskImageAdapter.getArrayImageBean().size() > 0) {
                    //上传图片
                    TargetUploadCount += mCheckedArray.size();
                    getImageToken();
                }
            }
        }
    }

    /**
     * 获取图片Token
     */
    private void getImageToken() {
        // Type 1 asks for an image upload token. The reply is a RequestBean whose data is the
        // token, passed to uploadImage on the callback's thread.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("type", "1")
                .build();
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
                    Type type = new TypeToken<RequestBean<String>>() {
                    }.getType();
                    RequestBean<String> data = gson.fromJson(strData, type);
                    if (data.getCode().equals("200")) {
                        uploadImage(data.getData());
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = QiniuUploadErrorMsg;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    // A non-2xx reply closes the body unread and reports an upload error.
                    response.body().close();
                    mHandler.sendEmptyMessage(QiniuUploadErrorMsg);
                }
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadImage(String strToken) {
        // In video mode only the thumbnail is uploaded. If videoPicUrl survives from an earlier
        // attempt, it is counted on the main thread without uploading again.
        if (sendTaskImageAdapter.isVideoMode() && mVideoPath != null) {
            if (videoPicUrl != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (++UploadCount == TargetUploadCount) mHandler.sendEmptyMessage(ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg);
                    }
                });
            } else {
                // Keys combine the current millis and a random UUID so that repeated sends never
                // collide, for example AndroidImg_<millis>_<uuid>.jpg.
                String strKey = "AndroidImg_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + ".jpg";
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The thumbnail bitmap is compressed to JPEG at quality 100 and uploaded from
                // memory, since it has no file.
                sendTaskImageAdapter.getVideoThumbnail().compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] datas = baos.toByteArray();
                myApp.qiniuUploadManager.put(datas, strKey, strToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        UploadCount++;
                        if (info.isOK()) {
                            // The stored URL is the fixed image host prefix plus the key returned
                            // by the upload.
                            videoPicUrl = "http://source.media.example/" + key;
                        } else {
                            ErrorUploadCount++;
                        }
                        // Whichever completion reaches the target sends the batch result. One
                        // failed upload among many still makes the whole batch an error.
                        if (UploadCount == TargetUploadCount) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, null);
            }

        } else {
            for (int i = 0; i < mCheckedArray.size(); i++) {
                // A final copy of i lets each callback update its own ImageBean.
                final int index = i;
                // Images without an httpUrl are uploaded from their file path, with the original
                // file name appended to the key.
                if (mCheckedArray.get(i).getHttpUrl() == null || mCheckedArray.get(i).getHttpUrl().equals("")) {
                    String strKey = "AndroidImg_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + "_" + mCheckedArray.get(i).getFileName();
                    myApp.qiniuUploadManager.put(mCheckedArray.get(i).getFilePath(), strKey, strToken, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            UploadCount++;
                            if (info.isOK()) {
                                mCheckedArray.get(index).setHttpUrl("http://source.media.example/" + key);
                                // The file size is recorded alongside the URL on success.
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
                } else mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (++UploadCount == TargetUploadCount) mHandler.sendEmptyMessage(ErrorUploadCount > 0 ? QiniuUploadErrorMsg : QiniuUploadCompleteMsg);
                    }
                });
            }
        }
    }

    /**
     * 获取视频Token
     */
    private void getVideoToken() {
        // Type 2 asks for the token used for both the video and the sound clips.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("type", "2")
                .build();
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
                    Type type = new TypeToken<RequestBean<String>>() {
                    }.getType();
                    RequestBean<String> data = gson.fromJson(strData, type);
                    if (data.getCode().equals("200")) {
                        uploadVideo(data.getData());
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = QiniuUploadErrorMsg;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    // As with images, a non-2xx token reply becomes an upload error.
                    response.body().close();
                    mHandler.sendEmptyMessage(QiniuUploadErrorMsg);
                }
            }
        });
    }

    private void uploadVideo(String strToken) {
        if (sendTaskImageAdapter.isVideoMode() && mVideoPath != null) {
            // The key ends with the file name after the last '/': a path ending in /clip.mp4 gives
            // AndroidVideo_<millis>_<uuid>_clip.mp4.
            String strKey = "AndroidVideo_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + "_" + mVideoPath.substring(mVideoPath.lastIndexOf('/') + 1, mVideoPath.length());
            myApp.qiniuUploadManager.put(mVideoPath, strKey, strToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    UploadCount++;
                    if (info.isOK()) {
                        // The video URL uses a different fixed host prefix from the images.
                        videoUrl = "http://video.media.example/" + key;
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
        // Sounds are uploaded only in voice mode. Each callback stores the URL on its SoundBean,
        // and taskPostService reads it back by index.
        if (laySendTaskVoice.getVisibility() == View.VISIBLE && soundFils.size() > 0) {
            for (int i = 0; i < soundFils.size(); i++) {
                final int index = i;
                String strKey = "AndroidSound_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + "_" + soundFils.get(i).getFileName();
                myApp.qiniuUploadManager.put(soundFils.get(i).getFilePath(), strKey, strToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        UploadCount++;
                        if (info.isOK()) {
                            soundFils.get(index).setUrl("http://video.media.example/" + key);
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

    private void stopPlayAnim() {
        if (animationDrawable != null) {
            animationDrawable.stop();
            // Frame 0 is selected after stopping so the icon shows its idle state rather than a
            // mid-animation frame.
            animationDrawable.selectDrawable(0);
        }
    }

    /**
     * 判断输入有效性
     */
    private boolean checkedInput() {
        TargetUploadCount = 0;
        ErrorUploadCount = 0;
        UploadCount = 0;
        // Voice mode needs at least one clip, or else the attached media: a recorded video in
        // video mode, or at least one image otherwise.
        if (laySendTaskVoice.getVisibility() == View.VISIBLE) {
            //音频和图片全为空
            if (sendTaskImageAdapter.isVideoMode() && mVideoPath == null && soundFils.size() == 0) {
                MyToast.makeText(TaskFeedbackActivity.this, "请至少选择其中一项发送", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!sendTaskImageAdapter.isVideoMode() && (sendTaskImageAdapter.getArrayImageBean() == null || sendTaskImageAdapter.getArrayImageBean().size() == 0) && soundFils.size() == 0) {
                MyToast.makeText(TaskFeedbackActivity.this, "请至少选择其中一项发送", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            //文字和图片全为空
            if (sendTaskImageAdapter.isVideoMode() && mVideoPath == null && edtSendTaskContext.getText().toString().equals("")) {
                MyToast.makeText(TaskFeedbackActivity.this, "请至少选择其中一项发送", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!sendTaskImageAdapter.isVideoMode() && (sendTaskImageAdapter.getArrayImageBean() == null || sendTaskImageAdapter.getArrayImageBean().size() == 0) && edtSendTaskContext.getText().toString().equals("")) {
                MyToast.makeText(TaskFeedbackActivity.this, "请至少选择其中一项发送", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // A failed final post shows the same retry toast as a failed upload.
        Message msg = mHandler.obtainMessage();
        msg.what = QiniuUploadErrorMsg;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            // The request URL tells which call answered. Only the feedback and evaluate endpoints
            // are parsed; any other URL is read and ignored.
            String strUrl = response.request().httpUrl().toString();
            String strData = response.body().string();
            if (strUrl.equals(ServiceHostUtils.getTaskFeedback()) || strUrl.equals(ServiceHostUtils.getTaskEvaluate())) {
                Type type = new TypeToken<RequestBean<Map<String, Integer>>>() {
                }.getType();
                // The body is parsed as a RequestBean holding a string-to-integer map and handed
                // to the handler for the result toast and navigation.
                RequestBean<Map<String, Integer>> data = gson.fromJson(strData, type);
                Message msg = mHandler.obtainMessage();
                msg.what = SendTaskResultMsg;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        } else {
            // A non-2xx reply to the post is reported as the generic error.
            response.body().close();
            mHandler.sendEmptyMessage(QiniuUploadErrorMsg);
        }
    }

}
