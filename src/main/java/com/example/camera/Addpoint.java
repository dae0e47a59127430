/*
 * Awards points for a share by posting activity_id and type, together with the stored uid and
 * token, to account/addPoint on a background thread. The reply is not read.
 */
package com.example.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.travleshow.Real_loginActivity;

/**
 * Posts a signed account/addPoint for the signed-in user after a share.
 */
public class Addpoint {
	private SharedPreferences share;
	private md5_and_pai mymd5;

	public Addpoint(Context context) {
		share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		mymd5 = new md5_and_pai();
	}

	public void add_sharepoint(final String activity_id, final String type) {
		final String[] key = { "timestamp", "uid", "type", "activity_id", "token" };
		// The values are read when the call is made, not when the thread runs. Their order must
		// match key, because httppost pairs the two arrays by index. A missing id or token is used
		// as an empty string.
		final String[] value = { mymd5.gettimetemp(), share.getString("id", ""), type, activity_id, share.getString("token", "") };
		new Thread(new Runnable() {
			@Override
			public void run() {
				Real_loginActivity.httppost("account/addPoint", key, value);
			}
		}).start();
	}
}
