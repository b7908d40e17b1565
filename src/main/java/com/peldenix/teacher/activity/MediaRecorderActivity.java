/*
 * Records a video from the back camera into an MP4 under the public Movies directory and returns
 * its path to the caller. onCreate builds the views and picks the output file, surfaceCreated
 * opens the camera and starts the preview, and the button switches between startRecord and
 * stopRecordSave. While recording, a background thread counts curTime down once a second and posts
 * each value to the label through mHandler; if it runs out while still recording, it posts
 * stopRecordSave. stopRecordSave relocks the camera and either sets RESULT_OK with the path or
 * deletes the file and sets RESULT_CANCELED, then finishes. surfaceDestroyed releases the recorder
 * and camera, deleting the file if recording was still under way.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 调用后置摄像头录像，录像文件保存在外部存储 Movies/StuTeacher 目录下
 * 录制时间最长5分钟
 */
public class MediaRecorderActivity extends BaseActivity implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener {

    private final String TAG = "MediaRecorderActivity";
    /**
     * Recording limit in seconds; 300 is the five minutes stated in the class comment.
     */
    private final int MaxTime = 300;
    /**
     * Seconds left on the countdown label, reset to MaxTime each time recording starts from the
     * button.
     */
    private int curTime = 0;
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private int videoWidth, videoHeight;
    private MediaRecorder mMediaRecorder;
    /**
     * Chosen once in onCreate, so each activity instance records into one file.
     */
    public File mVideofile;
    private Button btnStartStop;
    private TextView txtRecoderTime;
    /**
     * Set true only after MediaRecorder.start() succeeds; the countdown thread reads it, so
     * setting it false ends that loop within about a second.
     */
    private boolean isRecording;
    /**
     * Created on the main thread with the activity, so runnables posted from the countdown thread
     * run where views may be touched.
     */
    private Handler mHandler = new Handler();
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 300, the loop decrements and sleeps 301 times, leaving curTime at -1;
            // the label shows 299 down to -1.
            while (isRecording && curTime >= 0) {
                curTime--;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        txtRecoderTime.setText(String.valueOf(curTime));
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Still recording here means the countdown ran out rather than the user stopping;
            // stopRecordSave is posted because it changes views and finishes the activity.
            if (isRecording) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopRecordSave();
                    }
                });
            }

        }
    };

    private void initViews() {
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        btnStartStop = (Button) findViewById(R.id.btnStartStop);
        txtRecoderTime = (TextView) findViewById(R.id.txtRecoderTime);
        btnStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRecording) {
                    curTime = MaxTime;
                    startRecord();
                } else {
                    stopRecordSave();
                }
            }
        });
        CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        // Orders the profile size so the width is the longer side; a profile reporting 480x720
        // gives videoWidth 720 and videoHeight 480. The same pair sizes the preview surface here
        // and the recording in startRecord.
        if (mProfile.videoFrameHeight > mProfile.videoFrameWidth) {
            videoWidth = mProfile.videoFrameHeight;
            videoHeight = mProfile.videoFrameWidth;
        } else {
            videoWidth = mProfile.videoFrameWidth;
            videoHeight = mProfile.videoFrameHeight;
        }
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setFixedSize(videoWidth, videoHeight);
        // PUSH_BUFFERS is needed for camera preview on old Android versions; newer ones ignore it.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_recorder);
        initViews();
        //文件路径
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "StuTeacher");
        if (!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each opening a new name; the file itself only appears
        // once the recorder writes to it.
        mVideofile = new File(dir, "TeacherVideo_" + System.currentTimeMillis() + ".mp4");
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept because startRecord hands this holder's surface to MediaRecorder.
        mSurfaceHolder = holder;
        startPreView(holder);
    }

    private void startPreView(SurfaceHolder holder) {
        if (mCamera == null) {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        if (mCamera != null) {
            // Rotates the preview for portrait display, matching setOrientationHint(90) on the
            // recording.
            mCamera.setDisplayOrientation(90);
            try {
                mCamera.setPreviewDisplay(holder);
                // 支持时使用连续视频对焦
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null) {
                    // Selects continuous-video focus when a supported mode contains that text; the
                    // choice takes effect only through setParameters below.
                    for (String mode : focusModes) {
                        if (mode.contains("continuous-video")) {
                            parameters.setFocusMode("continuous-video");
                        }
                    }
                }
                mCamera.setParameters(parameters);
                // The preview must be running before startRecord unlocks the camera; an
                // IOException from setPreviewDisplay leaves it not started.
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface went away mid-recording: the recorder is released without stop(), the
        // partial file is removed and the button and label are reset.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (isRecording) mVideofile.delete();
            isRecording = false;
            btnStartStop.setText(R.string.record_start);
            txtRecoderTime.setVisibility(View.GONE);
        }
        if (mCamera != null) {
            Log.d(TAG, "surfaceDestroyed: ");
            // Lock takes the camera back in case startRecord unlocked it for the recorder, before
            // the preview is stopped and the camera released.
            mCamera.lock();
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        // Unlocking hands the camera to MediaRecorder and must come before setCamera.
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.reset();
        if (mCamera != null)
            mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        // MediaRecorder needs this order: sources, then output format, then size, bitrate, frame
        // rate, encoders and output file, then prepare and start.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        //获取系统Profile高宽
        CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        //设置录像高宽
        mMediaRecorder.setVideoSize(videoWidth, videoHeight);
        // Caps the bitrate at 2,097,152 bits per second; a profile value above that is clamped, a
        // lower one is used unchanged.
        int bitRate = 2 * 1024 * 1024;
        //设置视频录制的码率,最大2M
        if (mProfile.videoBitRate > bitRate) {
            mMediaRecorder.setVideoEncodingBitRate(bitRate);
        } else {
            mMediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate);
        }
        //设置每秒的帧数
        mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
        //设置视频编码
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
        //设置音频编码
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        //设置录制视频的旋转角度
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setOutputFile(mVideofile.getAbsolutePath());
        try {
            // 准备、开始
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Set only once start() has returned, so a failed start leaves isRecording false and
            // no countdown thread running.
            isRecording = true;
            btnStartStop.setText("停止录制");
            btnStartStop.setTextColor(Color.RED);
            txtRecoderTime.setVisibility(View.VISIBLE);
            // A new countdown thread per recording; it exits when isRecording turns false.
            new Thread(timeRunnable).start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Any failure in prepare or start drops the recorder and relocks the camera; the
            // activity stays open with the preview.
            releaseFailedRecorder();
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseFailedRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            releaseFailedRecorder();
        }
    }

    /**
     * Releases the recorder after a failed start and gives the camera back to the app; a lock
     * failure is only logged.
     */
    private void releaseFailedRecorder() {
        mMediaRecorder.release();
        mMediaRecorder = null;
        try {
            mCamera.lock();
        } catch (RuntimeException e) {
            Log.e(TAG, "startRecord", e);
        }
    }

    /**
     * 结束录制并保存
     */
    private void stopRecordSave() {
        // Only the first call does anything; a button press and the timer's posted call can both
        // arrive, and the second finds isRecording false.
        if (isRecording) {
            boolean saved = true;
            if (mMediaRecorder != null) {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                try {
                    // stop() throws a RuntimeException when no valid data was captured; it is
                    // logged, the file is deleted and no path is returned.
                    mMediaRecorder.stop();
                } catch (IllegalStateException e) {
                    android.util.Log.w(TAG, "stopRecord", e);
                    saved = false;
                } catch (RuntimeException e) {
                    android.util.Log.w(TAG, "stopRecord", e);
                    saved = false;
                } catch (Exception e) {
                    android.util.Log.w(TAG, "stopRecord", e);
                    saved = false;
                }
            }
            if (mCamera != null) {
                try {
                    // Takes the camera back from the recorder; a failure is logged and the result
                    // is still set.
                    mCamera.lock();
                } catch (RuntimeException e) {
                    Log.e(TAG, "stopRecord", e);
                }
            }
            isRecording = false;
            Intent intent = new Intent();
            intent.putExtra("videoPath", mVideofile.getAbsolutePath());
            // The recorder is not released here; surfaceDestroyed releases it after finish, and
            // since isRecording is already false it keeps the file.
            if (saved) {
                setResult(RESULT_OK, intent);
            } else {
                mVideofile.delete();
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (mr != null) {
            try {
                // Resets the recorder that reported the error and logs any exception; isRecording
                // and the views are left unchanged here.
                mr.reset();
            } catch (IllegalStateException e) {
                android.util.Log.w(TAG, "stopRecord", e);
            } catch (Exception e) {
                android.util.Log.w(TAG, "stopRecord", e);
            }
        }
    }

}
