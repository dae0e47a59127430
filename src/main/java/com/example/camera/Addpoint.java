package com.example.camera;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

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
		final String[] value = { mymd5.gettimetemp(), share.getString("id", ""), type, activity_id, share.getString("token", "") };
		final String sign = mymd5.md5(mymd5.pai(key, value));
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				for (int i = 0; i < key.length - 1; i++) {
					params.add(new BasicNameValuePair(key[i], value[i]));
				}
				params.add(new BasicNameValuePair("sign", sign));
				HttpPost httpPost = new HttpPost("http://lt.photoapp.example/api/account/addPoint");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse httpResp = httpClient.execute(httpPost);
					System.out.println("分享加分" + EntityUtils.toString(httpResp.getEntity(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
