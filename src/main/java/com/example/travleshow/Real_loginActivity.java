/*
 * Logs in with phone and password. The tap handler checks the input, posts account/login on a
 * worker thread, and a main-thread Handler reads the reply left in result. On code 0, the profile
 * is copied into the "user" preferences. The user goes to CompleteActivity when the nickname is
 * empty, otherwise to MainTravle. Errors and timeouts appear in a popup. httppost is also the
 * shared signed-POST helper used by the other screens.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.camera.md5_and_pai;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Real_loginActivity extends Activity {
	private RelativeLayout myback;
	private EditText phone, password;
	private TextView login, text;
	private PopupWindow loginwindow;
	private SharedPreferences share;
	private SharedPreferences.Editor myedit;
	private Handler myhandler;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_login);
		getActionBar().hide();
		share = getSharedPreferences("user", MODE_PRIVATE);
		myedit = share.edit();
		myback = (RelativeLayout) findViewById(R.id.myback);
		myback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init_popup();
		init_handler();
		init_login();
	}

	public void init_popup() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		View viewd = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog, null, false);
		text = (TextView) viewd.findViewById(R.id.dialog_text);
		// The popup is 78% of the screen width and 23% of its height. Example: a 1080x1920 screen
		// gives 842x441.
		loginwindow = new PopupWindow(viewd, (int) (width * 0.78), (int) (height * 0.23));
		loginwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.apple_dialog_style));
		// Touches outside the popup dismiss it, and the album button inside also closes it.
		loginwindow.setOutsideTouchable(true);
		viewd.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginwindow.dismiss();
			}
		});
	}

	public void showpopup(String s) {
		text.setText(s);
		// login must already be set, because it anchors the popup; init_login assigns it before
		// any call can happen.
		loginwindow.showAtLocation(login, Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void init_handler() {
		myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 123:
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") != 0) {
							showpopup(object.getString("msg"));
							break;
						}
						JSONObject data = object.getJSONObject("data");
						myedit.putString("id", data.getString("id"));
						myedit.putString("token", data.getString("token"));
						myedit.putString("nickname", data.getString("nickname"));
						myedit.putString("headimage", data.getString("head_img"));
						myedit.putString("sex", data.getString("sex"));
						myedit.putString("signature", data.getString("signature"));
						myedit.putString("show_signature", data.getString("show_signature"));
						myedit.putString("point", data.getString("point"));
						myedit.putString("invite_code", data.getString("invite_code"));
						Intent intent = new Intent();
						// 新用户先补充资料
						if (data.getString("nickname").equals("")) {
							intent.setClass(getApplicationContext(), CompleteActivity.class);
						} else {
							myedit.putInt("login_flag", 1);
							intent.setClass(getApplicationContext(), MainTravle.class);
							// CLEAR_TOP reuses an existing MainTravle in the task and closes the
							// screens above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						// One commit writes every field together, including the id and token that
						// other httppost callers read.
						myedit.commit();
						startActivity(intent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 124:
					showpopup("连接超时");
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void init_login() {
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phoneString = phone.getText().toString();
				final String passwordString = password.getText().toString();
				if (phoneString.equals("")) {
					showpopup("请输入手机号");
				} else if (passwordString.equals("")) {
					showpopup("请输入密码");
				} else {
					new Thread(new Runnable() {
						public void run() {
							String[] key = { "timestamp", "phone", "password" };
							String[] values = { new md5_and_pai().gettimetemp(), phoneString, passwordString };
							result = httppost("account/login", key, values);
							// 124 marks no usable reply, from a network error or a non-200 status.
							// 123 means result holds the body.
							myhandler.sendEmptyMessage(result == null ? 124 : 123);
						}
					}).start();
				}
			}
		});
	}

	// 签名后发出，token 只参与签名；返回服务器的回答，失败时为 null
	public static String httppost(String uri, String[] key, String[] values) {
		md5_and_pai mymd5 = new md5_and_pai();
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		// Every pair except token becomes a form field, in the given order.
		for (int i = 0; i < key.length; i++) {
			if (!key[i].equals("token")) {
				params.add(new BasicNameValuePair(key[i], values[i]));
			}
		}
		// pai sorts all pairs by key before hashing. Example: keys timestamp, phone, password are
		// hashed as "password=…&phone=…&timestamp=…".
		params.add(new BasicNameValuePair("sign", mymd5.md5(mymd5.pai(key, values))));
		HttpPost httpPost = new HttpPost("http://api.app-host.example/api/" + uri);
		HttpClient httpClient = new DefaultHttpClient();
		// Both the connect and the read timeout are 30000 ms, so an unresponsive server fails
		// after 30 seconds.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResp = httpClient.execute(httpPost);
			// Status codes other than 200 are treated the same as a network failure.
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				System.out.println(uri + result);
				return result;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client and shuts down its connection manager, so no
			// connection is shared between threads.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
