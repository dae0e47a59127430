// Stand-in for the Weibo SDK's StatusesAPI: an upload prints what it got and completes at once.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	public StatusesAPI(Context context, String appKey, Oauth2AccessToken token) {
	}

	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon, RequestListener listener) {
		System.out.println("Weibo share: status=" + status + " image=" + imageUrl);
		listener.onComplete("{}");
	}
}
