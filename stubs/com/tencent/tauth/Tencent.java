// Stand-in for the QQ SDK's Tencent: a share prints what it got and completes at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String image = params.getString("imageUrl", params.getString("imageLocalUrl"));
		System.out.println("QQ share: type=" + params.getInt("req_type", 1) + " title=" + params.getString("title")
				+ " summary=" + params.getString("summary") + " url=" + params.getString("targetUrl") + " image=" + image);
		listener.onComplete(new JSONObject());
	}

	/**
	 * Empty here; the real SDK hands QQ's reply to the share listener here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
