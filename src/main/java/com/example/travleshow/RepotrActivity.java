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

import org.json.JSONException;
import org.json.JSONObject;

public class RepotrActivity extends Activity {
	private RelativeLayout myback;
	private EditText reason;
	private TextView send;
	private SharedPreferences share;
	private Handler myhandler;
	private String result, imageid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = getSharedPreferences("user", MODE_PRIVATE);
		if (share.getInt("login_flag", 0) != 1) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Real_loginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.activity_repotr);
		getActionBar().hide();
		imageid = getIntent().getStringExtra("imageid");
		myback = (RelativeLayout) findViewById(R.id.myback);
		myback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init_handler();
		init_send();
	}

	public void init_handler() {
		myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 123:
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 0) {
							Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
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

	public void init_send() {
		reason = (EditText) findViewById(R.id.reason);
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String r = reason.getText().toString();
				if (r.equals("")) {
					Toast.makeText(getApplicationContext(), "请填写举报原因", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						String[] key = { "timestamp", "uid", "photo_id", "reason", "token" };
						String[] values = { new md5_and_pai().gettimetemp(), share.getString("id", ""), imageid, r,
								share.getString("token", "") };
						result = Real_loginActivity.httppost("account/report", key, values);
						myhandler.sendEmptyMessage(result == null ? 124 : 123);
					}
				}).start();
			}
		});
	}
}
