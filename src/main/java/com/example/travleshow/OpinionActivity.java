/*
 * Sends user feedback. onCreate first requires login_flag 1; otherwise it opens the login screen
 * and finishes. init_send builds the page. On send, it posts the text on a worker thread through
 * Real_loginActivity.httppost and tells a main-thread Handler the outcome as what 123 (reply
 * received) or 124 (no reply). The reply travels in the result field, so the worker sets it before
 * sending the message.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.camera.md5_and_pai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionActivity extends Activity {
	private RelativeLayout myback;
	private EditText opinion;
	private TextView send;
	protected SharedPreferences share;
	private Handler myhandler;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = getSharedPreferences("user", MODE_PRIVATE);
		// 未登录先去登录
		if (share.getInt("login_flag", 0) != 1) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Real_loginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		init_page();
	}

	public void init_page() {
		// Arguments in order: layout, input field id, endpoint, request field name for the text,
		// toast for empty input, and toast on success.
		init_send(R.layout.activity_opinion, R.id.opinion, "account/feedback", "content", "请填写反馈内容", "感谢您的反馈");
	}

	public void init_handler(final String done) {
		myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 123:
					try {
						JSONObject object = new JSONObject(result);
						// Code 0 means success and closes the page. Any other code shows the
						// server's msg and keeps the page open for another try.
						if (object.getInt("code") == 0) {
							Toast.makeText(getApplicationContext(), done, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 124:
					Toast.makeText(getApplicationContext(), "请求超时", Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	// 填一段文字，签名后发给 uri（举报页也用它）；more 为追加的键值对
	public void init_send(int layout, int edit, final String uri, final String field, final String empty, String done,
			final String... more) {
		setContentView(layout);
		getActionBar().hide();
		myback = (RelativeLayout) findViewById(R.id.myback);
		myback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The handler is created here on the main thread, so its messages run on that thread. It
		// must exist before send can be tapped.
		init_handler(done);
		opinion = (EditText) findViewById(edit);
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = opinion.getText().toString();
				if (content.equals("")) {
					Toast.makeText(getApplicationContext(), empty, Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						List<String> key = new ArrayList<String>(Arrays.asList("timestamp", "uid", field, "token"));
						List<String> values = new ArrayList<String>(Arrays.asList(new md5_and_pai().gettimetemp(),
								share.getString("id", ""), content, share.getString("token", "")));
						// more must hold an even number of items, read as key then value. Example:
						// ("type", "2") adds the key type with the value 2.
						for (int i = 0; i < more.length; i += 2) {
							key.add(more[i]);
							values.add(more[i + 1]);
						}
						result = Real_loginActivity.httppost(uri, key.toArray(new String[0]), values.toArray(new String[0]));
						myhandler.sendEmptyMessage(result == null ? 124 : 123);
					}
				}).start();
			}
		});
	}
}
