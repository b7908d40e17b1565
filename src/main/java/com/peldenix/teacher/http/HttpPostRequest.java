package com.peldenix.teacher.http;

import com.peldenix.teacher.MyApplication;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Blocking multipart POST: call it off the main thread. Sends the same device headers as
 * OkHttpUtils.
 */
public class HttpPostRequest {
	private static HttpPostRequest instance;
	private final OkHttpClient client = new OkHttpClient();

	private HttpPostRequest() {
		client.setConnectTimeout(60, TimeUnit.SECONDS);
		client.setWriteTimeout(60, TimeUnit.SECONDS);
		client.setReadTimeout(60, TimeUnit.SECONDS);
	}

	public static synchronized HttpPostRequest getHttpPostRequest() {
		if (instance == null) {
			instance = new HttpPostRequest();
		}
		return instance;
	}

	/**
	 * Posts every file as a part named fileField, plus params as form fields.
	 *
	 * @return the reply body, or null when the request fails or the reply is not 2xx
	 */
	public String uploadFile(File[] files, String url, String fileField, Map<String, String> params) {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addFormDataPart(entry.getKey(), entry.getValue());
		}
		for (File file : files) {
			String type = URLConnection.guessContentTypeFromName(file.getName());
			builder.addFormDataPart(fileField, file.getName(),
					RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
		}
		Request request = new Request.Builder().url(url).post(builder.build())
				.addHeader("deviceId", MyApplication.deviceId)
				.addHeader("dType", MyApplication.dType)
				.addHeader("version", MyApplication.version)
				.addHeader("safeCode", MyApplication.safeCode)
				.addHeader("softtype", MyApplication.softType)
				.addHeader("token", "")
				.build();
		try {
			Response response = client.newCall(request).execute();
			if (!response.isSuccessful()) { response.body().close(); return null; }
			return response.body().string();
		} catch (IOException e) {
			return null;
		}
	}
}
