/*
 * Helpers for signed requests: a timestamp in seconds, a dotted date string, and the sign input
 * built by pai, which md5 hashes by delegating to httpget.md5. isConnect reports true only when an
 * active network exists and is connected.
 */
package com.example.camera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class md5_and_pai {

	public String gettimetemp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public String getnow() {
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
	}

	// 按键名字典排序，拼成 key=value&key=value
	public String pai(String[] keys, String[] values) {
		Map<String, String> map = new TreeMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			// A duplicate key keeps only its last value, and values must be at least as long as
			// keys. Example: keys uid and timestamp with values 7 and 99 give
			// "timestamp=99&uid=7".
			map.put(keys[i], values[i]);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(e.getKey()).append("=").append(e.getValue());
		}
		return sb.toString();
	}

	public String md5(String s) {
		return httpget.md5(s);
	}

	public boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
