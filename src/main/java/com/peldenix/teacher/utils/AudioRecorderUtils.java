/*
 * Singleton microphone recorder that writes AMR-NB files of up to 60 seconds into a StuTeacher
 * folder under the public Music directory, reporting through one listener. startRecord sets
 * isRecording and starts a thread that reports a 0-6 volume level every 200 ms. stopRecordSave or
 * onError clears that flag, which ends the thread, releases the recorder and tells the listener
 * the outcome. getVoiceLevel, onError and the stop step lock the same object, so polling never
 * overlaps a release.
 */
package com.peldenix.teacher.utils;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

public class AudioRecorderUtils implements MediaRecorder.OnErrorListener {

	public static interface AudioRecorderListener {
		/**
		 * 录音完成
		 * @param mSoundFile
		 * @param seconds 录音时间，单位：毫秒
		 */
		void AudioComplete(File mSoundFile, long seconds);
		/**
		 * 录音失败
		 * @param mSoundFile
		 */
		void AudioError(File mSoundFile);
		/**
		 * 录音超时
		 */
		void TimeOut();
		
		/**
		 * 返回音量大小
		 * @param volumeValue
		 */
		void VolumeSize(int volumeValue, long time);
	}
	
	//获得最大音量的基数
	private final int BASE = 600;
	
	private static AudioRecorderUtils audioRecorderUtils;
	//是否开始录音
	private volatile boolean isRecording;
	//录音回调接口
	private AudioRecorderListener mAudioRecorderListener;
	//MediaRecorder对象
	private MediaRecorder mMediaRecorder;
	//TAG
	private static String TAG = "AudioRecorderUtils";
	//文件存储的路径
	private File mDir;
	//文件
	private File mSoundFile;
	//录音的初始时间
	private long mTime;
	
	private AudioRecorderUtils(){
		//初始化存储路径
		mDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "StuTeacher");
		if(!mDir.exists() || mDir.isFile()){
			mDir.mkdirs();
		}
	}
	
	/**
	 * Each call swaps in the given listener, so only the most recent caller receives callbacks,
	 * including those for a recording started earlier.
	 */
	public static AudioRecorderUtils getInstance(AudioRecorderListener audioRecorderListener){
		if(audioRecorderUtils == null){
			audioRecorderUtils = new AudioRecorderUtils();
		}
		audioRecorderUtils.mAudioRecorderListener = audioRecorderListener;
		return audioRecorderUtils;
	}
	/**
	 * 开始录音
	 */
	public void startRecord(){
		mMediaRecorder = new MediaRecorder();
		// The start time in ms names the file as TeacherSound_<time>.amr and is the base for the
		// elapsed times given to the listener.
		mTime = System.currentTimeMillis();
		//创建文件
		mSoundFile = new File(mDir, "TeacherSound_" + mTime + ".amr");
		//设置输出文件的路径
		mMediaRecorder.setOutputFile(mSoundFile.getAbsolutePath());
		//设置音频的来源 麦克
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		//设置输出格式
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		//设置音频编码 (必须放在设置输出格式之后)
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		//设置最大录制时间
		mMediaRecorder.setMaxDuration(60000);
		//录制结束的监听
		mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// Only the max-duration notice is handled; isRecording stays true here, so the
				// volume thread keeps running until stopRecordSave or onError clears it.
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
					//超时
					mAudioRecorderListener.TimeOut();
				}
			}
		});
		// Errors during recording go to onError, which resets and releases the recorder.
		mMediaRecorder.setOnErrorListener(this);
		
		// If prepare or start fails, isRecording stays false. No volume thread starts, and
		// stopRecordSave does nothing; the failure is reported through onError instead.
		try {  
			mMediaRecorder.prepare();  
			mMediaRecorder.start();   
	       // 让录音状态为录音中  
			isRecording = true; 
			
			// The flag is set before the thread starts so its while loop runs at least once.
			new Thread(volumeRunnable).start();
	    } catch (IllegalStateException e) {  
	        e.printStackTrace();  
	    } catch (RuntimeException e) {  
	    	e.printStackTrace(); 
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } 
		// Posted, so it arrives after the caller has shown its recording dialog.
		if (!isRecording) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					onError(mMediaRecorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
				}
			});
		}
	}
	/**
	 * 停止录音，并保存
	 */
	public void stopRecordSave(){
		if(isRecording){
			isRecording = false;
			if (mMediaRecorder != null){
				// Elapsed time since startRecord, in ms. Example: stopping 3.5 s in gives 3500. It
				// is measured before stop() is called.
				long second = System.currentTimeMillis() - mTime;
				// Cleared first so an error reported while stopping cannot reach onError, which
				// would release the recorder again and report AudioError on top of AudioComplete.
				mMediaRecorder.setOnErrorListener(null);
				synchronized (this) {
		        //stop()前若未start则会抛出错误   
		          try {  
		              mMediaRecorder.stop();  
		      } catch(IllegalStateException e) {  
		        Log.w(TAG, "stopRecord", e);  
		      } catch(RuntimeException e) {  
		        Log.w(TAG, "stopRecord", e);  
		      } catch(Exception e) {  
		        Log.w(TAG, "stopRecord", e);  
		      }
		      // Release runs even when stop threw, and AudioComplete below is then still called
		      // with the file.
		      mMediaRecorder.release();
				}
				mAudioRecorderListener.AudioComplete(mSoundFile, second);
		    }  
		}
	}
	/**
	 * 根据录音器取得音量（返回0-6的数字），跟手机有关
	 * @return
	 */
	public synchronized int getVoiceLevel() {
		int db = 0;
		if (isRecording && mMediaRecorder != null) {
			// getMaxAmplitude returns the peak since its previous call, so each 200 ms poll sees
			// only its own window.
			int ratio = mMediaRecorder.getMaxAmplitude();
			
			if (ratio > 1){
				// Scales the 0-32767 peak to 0-6: a peak of 16384 gives 16384 / 32768 times 7 =
				// 3.5, truncated to 3, and 32767 gives 6.
				db = (int) (ratio / 32768.0 * 7.0);
			}
			Log.d(TAG, String.valueOf(db));
		}
		return db;
	}
	
	/**
	 * 录音过程发生错误的回调
	 */
	public synchronized void onError(MediaRecorder mr, int what, int extra) {
        // Clearing the flag first ends the volume thread and makes a later stopRecordSave do
        // nothing.
        isRecording = false;  
        //调用失败接口
        mAudioRecorderListener.AudioError(mSoundFile);
        // 发生错误，停止录音  
        try {  
            if (mMediaRecorder != null){
                mMediaRecorder.reset();  
                mMediaRecorder.release();
            }  
        } catch(IllegalStateException e) {  
            Log.w(TAG, "stopRecord", e);  
        } catch(Exception e) {  
            Log.w(TAG, "stopRecord", e);  
        }  
	}
	
	private Runnable volumeRunnable = new Runnable() {
		@Override
		public void run() {
			// VolumeSize is called on this background thread, so a listener that updates views
			// must move to the main thread itself. After the flag is cleared, one more call can
			// arrive with level 0.
			while(isRecording){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mAudioRecorderListener.VolumeSize(getVoiceLevel(), System.currentTimeMillis() - mTime);
			}
		}
	};
}
