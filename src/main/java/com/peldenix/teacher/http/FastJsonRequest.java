package com.peldenix.teacher.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.peldenix.teacher.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that posts params as form fields with the same device headers as OkHttpUtils,
 * and parses the reply body with fastjson into clazz. The listener gets it on the main thread.
 */
public class FastJsonRequest<T> extends Request<T> {
	private final Class<T> clazz;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	public FastJsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.params = params;
		this.listener = listener;
		// Posts to one URL differ only by their fields, so no reply may be served from the cache.
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("deviceId", MyApplication.deviceId);
		headers.put("dType", MyApplication.dType);
		headers.put("version", MyApplication.version);
		headers.put("safeCode", MyApplication.safeCode);
		headers.put("softtype", MyApplication.softType);
		headers.put("token", "");
		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// Fields are also filled where a bean has no setter (the beans shared with Gson code).
			return Response.success(JSON.parseObject(json, clazz, Feature.SupportNonPublicField),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
