/*
 * Helpers shared by the Robolectric tests. They start the local HTTP server, send signed form
 * posts to it, log a user in and store the user as the login screen does, and wait on the main
 * looper for a condition. call wraps post and turns checked failures into RuntimeException. signIn
 * builds on call to fill the "user" preferences the activities read.
 */
package com.example.travleshow;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.camera.md5_and_pai;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

public class Fixtures {

	/** Starts the stand-in server on port 80 once per JVM. */
	public static void server() {
		StandInServer.start(80);
	}

	/** Posts the fields kv (key, value, …) to the stand-in's path, signed with token (without one when null); returns the answer. */
	public static JSONObject call(String path, String token, String... kv) {
		try {
			return post(path, token, kv);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject post(String path, String token, String... kv) throws Exception {
		md5_and_pai m = new md5_and_pai();
		int n = kv.length / 2;
		// Pairs are read two at a time; an odd trailing key is dropped. With a token, one extra
		// slot is added: six kv strings give n = 3 and four keys.
		String[] keys = new String[n + (token == null ? 0 : 1)], values = new String[keys.length];
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < n; i++) {
			keys[i] = kv[2 * i];
			values[i] = kv[2 * i + 1];
			body.append(URLEncoder.encode(keys[i], "UTF-8")).append('=').append(URLEncoder.encode(values[i], "UTF-8")).append('&');
		}
		if (token != null) {
			keys[n] = "token";
			values[n] = token;
		}
		// sign is the md5 of what pai builds from every key and value, the token included. The
		// token itself is never put in the body, so it reaches the server only through the sign.
		body.append("sign=").append(m.md5(m.pai(keys, values)));
		// Called on every post, so a test can call without starting the server first.
		server();
		HttpURLConnection c = (HttpURLConnection) new URL("http://lt.photojourney.example/api/" + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The \A delimiter makes next() return the whole response as one token.
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(answer);
	}

	/** Registers (new phone) or logs in through account/login and stores the user as the login screen does; returns the uid. */
	public static String signIn(String phone, String password) {
		JSONObject a = call("account/login", null, "timestamp", new md5_and_pai().gettimetemp(), "phone", phone, "password", password);
		// fail stops the test with the server's msg on any non-zero code.
		if (a.optInt("code") != 0)
			fail(a.optString("msg"));
		JSONObject d = a.optJSONObject("data");
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		e.putInt("login_flag", 1);
		e.putString("id", d.optString("id"));
		e.putString("token", d.optString("token"));
		e.putString("nickname", d.optString("nickname"));
		e.putString("headimage", d.optString("head_img"));
		for (String k : new String[] { "sex", "signature", "show_signature", "point", "invite_code" })
			e.putString(k, d.optString(k));
		e.commit();
		return d.optString("id");
	}

	/** Idles the main looper until the condition holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// 500 tries with 20 ms sleeps give the roughly 10 s limit, plus the time spent idling.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met within 10 s");
	}
}
