/*
 * Saves the Oauth2AccessToken's uid, token string and expiry time into the private "user"
 * preferences, where later screens can read them back.
 */
package com.example.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token's fields in the "user" preferences.
 */
public class AccessTokenKeeper {

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor myedit = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		myedit.putString("weibo_uid", token.getUid());
		myedit.putString("weibo_token", token.getToken());
		myedit.putLong("weibo_expires", token.getExpiresTime());
		// commit writes synchronously, so the values are on disk before this method returns.
		myedit.commit();
	}
}
