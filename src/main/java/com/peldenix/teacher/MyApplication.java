/*
 * Sets up app-wide services when the process starts: the image loader, device and version fields,
 * a preferences file, push, sharing and a Qiniu upload manager, plus the chat SDK and STUHelper in
 * the main process only. One instance is kept in a static field and returned by getApplication and
 * getInstance. It also holds a Volley queue built on first use, and the logged-in user, which is
 * cached in memory and stored as JSON under the "userInfo" preference. A chat connection listener,
 * active only between addConnectionListener and removeConnectionListener, keeps isConnectChat
 * current and clears the user on two disconnect codes.
 */
package com.peldenix.teacher;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.support.multidex.MultiDex;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.peldenix.teacher.beans.UserInfoBean;
import com.peldenix.teacher.utils.AuthImageDownloader;

import java.io.File;
import java.util.List;

public class MyApplication extends Application {
	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";
	
	public String APP_LOGOUT = "com.peldenix.teacher.logout";
	public String APP_REMOVE = "com.peldenix.teacher.remove";
	
	private UserInfoBean mUserInfo;//用户信息
	private static MyApplication mApp;
	
	public static String dType = "1";
	public static String version = "";
	public static String safeCode = "BFMXJY2016";
	public static String softType = "1";
	public static String deviceId = "";
	
	public static String	ExceptionRunTime = "run time exception";
	public static String	ExceptionFileNotFound = "file not found";
	public static String	ExceptionPointerNull = "pointer may not be null";
	public static String	ExceptionContentNull = "content may not be null";
	public static String	ExceptionContentNegation = "content be negation";
	public static String	ExceptionContentRepetition = "content be repetition";
	
	public String packageName;
	public SharedPreferences sharedPreferences;
	private SharedPreferences.Editor edit;
	
	public UploadManager qiniuUploadManager;
	
	/**
	 * On error -1023 or -1014 it calls setUserInfo(null), which wipes the stored user and logs out
	 * of chat, and then broadcasts APP_REMOVE or APP_LOGOUT.
	 */
	private EMConnectionListener emConnectionListener = new EMConnectionListener() {
		@Override
		public void onConnected() {
			isConnectChat = true;
		}

		@Override
		public void onDisconnected(int error) {
			isConnectChat = false;
			if (error == -1023) {  
				// 帐号已经被移除  
				mApp.setUserInfo(null);
				Intent intent = new Intent();
				intent.setAction(APP_REMOVE);
				sendBroadcast(intent);
			} else if (error == -1014) {  
				// 帐号在其他设备登陆
				mApp.setUserInfo(null);
				Intent intent = new Intent();
				intent.setAction(APP_LOGOUT);
				sendBroadcast(intent);
			} else if (NetUtils.hasNetwork(MyApplication.getApplication())) {
			}  
		}
	};

	public static final String ACCOUNT_CONFLICT = "conflict";
	public static final String ACCOUNT_REMOVED = "account_removed";

	@Override
    public void onCreate() {
        super.onCreate();
        // getApplication and getInstance return null until this runs.
        if (mApp == null) {
			mApp = this;
		}
        initImageLoader();
        // Uses mApp, which was set just above, to read ANDROID_ID.
        deviceId = Settings.Secure.getString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID);
        version = "2.6.3";
        packageName = "com.peldenix.teacher";
        softType = "1";
        // The file is named after the package. setValue and remove share the editor made on the
        // next line, so it must exist before either of them is called.
        sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE);
        edit = sharedPreferences.edit();
        
        // 注册推送
 		PushManager.getInstance().initialize(this);
 		
 		// 初始化分享SDK
 		ShareSDK.initSDK(this);
 		
 		// 七牛云存储
 		Configuration config = new Configuration.Builder()
        .zone(Zone.zone0)
        .build();
 		qiniuUploadManager = new UploadManager(config);
 		
 		
 		// Application.onCreate runs once in every process of the app. The chat SDK and STUHelper
 		// are set up only when this process's name equals the package name. If the name can't be
 		// found (null), they are skipped.
 		String currentProcessName = getAppName(mApp);
		if (currentProcessName != null && currentProcessName.equalsIgnoreCase(packageName)) {
			EMChat.getInstance().init(this);
			STUHelper.getInstance().init(this);
			EMChat.getInstance().setDebugMode(false);// 关闭debug模式
		}
    }
    
	private void initImageLoader() {
		int memoryCacheSize;
		// maxMemory is in bytes and is cast to int. For example, a 256 MB heap gives a 32 MB LRU
		// memory cache (one eighth).
		int memoryClass = (int) Runtime.getRuntime().maxMemory();
		memoryCacheSize = memoryClass / 8;
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.resetViewBeforeLoading(true)
			.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.showImageOnLoading(R.mipmap.default_pic) 
			.showImageForEmptyUri(R.mipmap.default_pic)
			.showImageOnFail(R.mipmap.default_pic) // 设置图片加载/解码过程中错误时候显示的图片
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
			.delayBeforeLoading(50)//在下载前延迟一段时间加载
			.build();
		// Three loader threads. The disk cache holds up to 104,857,600 bytes (100 MB) in at most
		// 500 hash-named files. The newest request is served first (LIFO), and downloads go
		// through AuthImageDownloader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
			this).defaultDisplayImageOptions(defaultOptions)
			.threadPoolSize(3)
			.threadPriority(3)
			.memoryCache(new LruMemoryCache(memoryClass / 8))
			.memoryCacheSize(memoryCacheSize)
			.memoryCacheSizePercentage(10)
			.diskCacheSize(100 * 1024 * 1024)
			.diskCacheFileCount(500)
			.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.imageDownloader(new AuthImageDownloader(this))
			.build();
		// Must run before any ImageLoader display call, which is why it is done first in onCreate.
		ImageLoader.getInstance().init(config);
	}
	
	public static MyApplication getApplication() {
		return mApp;
	}

	/** 聊天是否已连接 */
	public boolean isConnectChat;
	private RequestQueue requestQueue;

	public static MyApplication getInstance() {
		return mApp;
	}

	/** The one volley queue of the app, made on first use (with HurlStack only: no Apache client). */
	public synchronized RequestQueue getRequestQueue() {
		// The method is synchronized, so two threads calling it first at the same time still build
		// only one queue. Responses are cached under getCacheDir()/volley, and start() launches
		// the dispatcher threads.
		if (requestQueue == null) {
			requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			requestQueue.start();
		}
		return requestQueue;
	}
	
	/**
	 * 获得用户信息
	 */
	public UserInfoBean getUserInfo(){
		// Loads from preferences only on first use. An empty string means nothing is stored or
		// setUserInfo(null) cleared it, so null is returned. After that the cached object is
		// returned, without reading preferences again.
		if (mUserInfo == null) {
			String strUserInfo = sharedPreferences.getString("userInfo", "");
			if (!strUserInfo.equals("")) {
				mUserInfo = new Gson().fromJson(strUserInfo, UserInfoBean.class);
			}
		}
		return mUserInfo;
	}
	
	/**
	 * 更新用户信息
	 */
	public synchronized void setUserInfo(UserInfoBean userInfo){
		// A null user stores "" (which getUserInfo reads as no user) and logs out of chat. commit
		// writes to disk before the in-memory copy changes.
		String strUserInfo = "";
		if (userInfo != null) {
			strUserInfo = new Gson().toJson(userInfo, UserInfoBean.class);
		}else{
			EMChatManager.getInstance().logout(true);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userInfo", strUserInfo);
		editor.commit();
		mUserInfo = userInfo;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate, so classes in the secondary dex files can be loaded
		// when onCreate runs.
		MultiDex.install(this);
	}
	
	/**
	 * Writes through the shared editor and commits at once.
	 */
	public void setValue(String name, long value) {
		edit.putLong(name, value);
		edit.commit();
	}
	
	/**
	 * If the stored value can't be read as a long, for example because it was saved as another
	 * type, the exception is caught and defaultValue is returned.
	 */
	public long getValue(String name, long defaultValue) {
		try {
			return sharedPreferences.getLong(name, defaultValue);
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	/**
	 * Removes the key and commits at once.
	 */
	public void remove(String name) {
		edit.remove(name);
		edit.commit();
	}

	/**
	 * Finds this process's name by matching its pid against the running processes. Returns null if
	 * the list is null or has no match.
	 */
	private String getAppName(Context context) {
		String currentProcessName = null;
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> listProcInfo = activityManager.getRunningAppProcesses();
		if (listProcInfo != null) {
			for (ActivityManager.RunningAppProcessInfo procInfo : listProcInfo) {
				if (procInfo.pid == pid) {
					currentProcessName = procInfo.processName;
					break;
				}
			}
		}
		return currentProcessName;
    }
	
	/**
	 * Both methods pass the same listener instance, so removeConnectionListener undoes exactly
	 * what addConnectionListener added.
	 */
	public void addConnectionListener(){
		EMChatManager.getInstance().addConnectionListener(emConnectionListener);
	}
	
	public void removeConnectionListener(){
		EMChatManager.getInstance().removeConnectionListener(emConnectionListener);
	}
}
