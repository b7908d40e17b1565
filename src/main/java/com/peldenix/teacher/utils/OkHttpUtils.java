/*
 * Wraps one shared OkHttp client with 60-second connect, write and read timeouts for asynchronous
 * POSTs that carry device and app headers taken from MyApplication. Every request carries the same
 * tag object, so closeAllOkHttpClient cancels all of them at once. getServiceFileSize separately
 * asks a server, on the calling thread, for the length of one or several remote files.
 */
package com.peldenix.teacher.utils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.beans.PhotoInfoBean;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OkHttpUtils {

	private static OkHttpClient okHttpClient = new OkHttpClient();  
	private static Object objCall = new Object();
	
	static {
		okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(60, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
	}
	
	/**
	 * 异步发送POST请求，结果通过回调返回。
	 */
	public static Call simplePost(String httpUrl, RequestBody requestBody, Callback responseCallback) {  
	    // The response arrives in responseCallback on an OkHttp worker thread, not the Android
	    // main thread; this overload sends an empty token header.
	    Request request = new Request.Builder()  
	            .url(httpUrl)  
	            .post(requestBody)
	            .addHeader("deviceId", MyApplication.deviceId)
	            .addHeader("dType", MyApplication.dType)
	            .addHeader("version", MyApplication.version)
	            .addHeader("safeCode", MyApplication.safeCode)
	            .addHeader("softtype", MyApplication.softType)
	            .addHeader("token", "")
	            .tag(objCall)
	            .build();
	    
	    Call call = okHttpClient.newCall(request);
	    call.enqueue(responseCallback);

	    // The returned Call lets this one request be cancelled on its own.
	    return call;
	}  
	
	public static Call simplePost(String httpUrl, RequestBody requestBody, Callback responseCallback,String token) {
	    Request request = new Request.Builder()  
	            .url(httpUrl)  
	            .post(requestBody)
	            .addHeader("deviceId", MyApplication.deviceId)
	            .addHeader("dType", MyApplication.dType)
	            .addHeader("version", MyApplication.version)
	            .addHeader("safeCode", MyApplication.safeCode)
	            .addHeader("softtype", MyApplication.softType)
	            .addHeader("token", token)
	            .tag(objCall)
	            .build();
	    
	    Call call = okHttpClient.newCall(request);
        call.enqueue(responseCallback);
        
        return call;
	}
	
	public static void closeAllOkHttpClient(){
		// Cancels queued and running calls tagged with objCall, which covers every request from
		// both simplePost overloads.
		okHttpClient.cancel(objCall);
	}
	
	/**
	 * Blocking network I/O on the calling thread, so it must not run on the Android main thread;
	 * the reported size is -1 when the server sends no content length.
	 */
	public static void getServiceFileSize(String serviceFileAddress, ServiceFileSizeListener fileSizeListener) throws IOException{
		URL url = new URL(serviceFileAddress);
	    URLConnection conn = url.openConnection();
	    int size = conn.getContentLength();

	    // Closing the stream frees the connection; the body itself is never read.
	    conn.getInputStream().close();
	    if(fileSizeListener != null){
	    	fileSizeListener.result(serviceFileAddress, size);
	    }
	}
	
	/**
	 * Queries each photo's getPic address in order with one listener call per photo; an
	 * IOException stops the loop and propagates, and a null list does nothing.
	 */
	public static void getServiceFileSize(List<PhotoInfoBean> photoInfoBeanList, ServiceFileSizeListener fileSizeListener) throws IOException{
		if(photoInfoBeanList != null){
			for (int i = 0; i < photoInfoBeanList.size(); i++) {
				getServiceFileSize(photoInfoBeanList.get(i).getPic(), fileSizeListener);
			}
		}
	}
	
	
	public interface ServiceFileSizeListener{
		public void result(String serviceFileAddress, int size);
	}
	
}
