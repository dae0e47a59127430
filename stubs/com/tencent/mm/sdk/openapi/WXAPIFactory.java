// Stand-in for the WeChat SDK's WXAPIFactory: the API it makes prints each share.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean check) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				// Always true, whatever the id; the real API registers the app with WeChat.
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage m = req.message;
				String url = m.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) m.mediaObject).webpageUrl
						: m.mediaObject instanceof WXImageObject ? ((WXImageObject) m.mediaObject).imagePath : null;
				System.out.println("WeChat share: scene=" + req.scene + " title=" + m.title + " description=" + m.description
						+ " url=" + url + " thumb=" + (m.thumbData == null ? 0 : m.thumbData.length) + " bytes");
				return true;
			}
		};
	}
}
