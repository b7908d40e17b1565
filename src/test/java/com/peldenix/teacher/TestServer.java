package com.peldenix.teacher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests that run against the local server in stubs/server, which Maven starts in its
 * own process before the tests (see pom.xml).
 */
public final class TestServer {

	private static final long TIMEOUT_MS = 20000;

	private TestServer() {
	}

	/** Waits until the local server takes connections. */
	public static void awaitUp() {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
				return;
			} catch (IOException e) {
				pause();
			}
		}
		fail("the local server did not start");
	}

	/**
	 * Runs the main looper until done is true. OkHttp answers on its own threads and posts to the
	 * main looper, so this waits, with a bound, for the reply to be handled.
	 */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			pause();
		}
	}

	/**
	 * The SMS codes the server has issued for this phone, oldest first. No SMS can be sent here:
	 * the server writes each code to its log.
	 */
	public static List<String> smsCodes(String phone) {
		List<String> codes = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("server.log")),
					StandardCharsets.UTF_8)) {
				String[] parts = line.trim().split(" ");
				if (parts.length == 3 && parts[0].equals("SMS") && parts[1].equals(phone)) {
					codes.add(parts[2]);
				}
			}
		} catch (IOException e) {
			// no code issued yet
		}
		return codes;
	}

	/** Posts the form fields (name, value, ...) to the local server as the app does; the reply's JSON. */
	public static JSONObject post(String url, String... fields) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Runs steps as on a phone without a network: each request the app sends meanwhile, through
	 * OkHttpUtils or the app's Volley queue, fails as it does there.
	 */
	public static void offline(Runnable steps) {
		OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtils.class, "okHttpClient");
		Interceptor noNetwork = chain -> {
			throw new UnknownHostException("offline");
		};
		MyApplication app = MyApplication.getApplication();
		RequestQueue online = app.getRequestQueue();
		RequestQueue noNetworkQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack() {
			@Override
			protected HttpURLConnection createConnection(URL url) throws IOException {
				throw new UnknownHostException("offline");
			}
		}));
		noNetworkQueue.start();
		client.interceptors().add(noNetwork);
		ReflectionHelpers.setField(app, "requestQueue", noNetworkQueue);
		try {
			steps.run();
		} finally {
			client.interceptors().remove(noNetwork);
			ReflectionHelpers.setField(app, "requestQueue", online);
			noNetworkQueue.stop();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
