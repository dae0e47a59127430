/*
 * Edits the profile. The fields are filled from the "user" preferences. Save signs the new values
 * on the main thread, then a worker thread downloads the current head image and uploads everything
 * through CompleteActivity.setProfile. The worker leaves the reply in result and posts what 123 or
 * 124 to a main-thread Handler. On code 0, the handler copies the returned profile back into
 * preferences and closes the screen.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.camera.md5_and_pai;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_data_Activity extends Activity {
	private RelativeLayout myback;
	private EditText nickname, signature;
	private RadioButton man;
	private CheckBox show_signature;
	private TextView save;
	private SharedPreferences share;
	private SharedPreferences.Editor myedit;
	private md5_and_pai mymd5;
	private Handler myhandler;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		getActionBar().hide();
		share = getSharedPreferences("user", MODE_PRIVATE);
		myedit = share.edit();
		mymd5 = new md5_and_pai();
		myback = (RelativeLayout) findViewById(R.id.myback);
		myback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init_data();
		init_handler();
		init_save();
	}

	public void init_data() {
		nickname = (EditText) findViewById(R.id.nickname);
		signature = (EditText) findViewById(R.id.signature);
		man = (RadioButton) findViewById(R.id.man);
		show_signature = (CheckBox) findViewById(R.id.show_signature);
		nickname.setText(share.getString("nickname", ""));
		signature.setText(share.getString("signature", ""));
		// sex "1" checks man, and any other value checks girl. With no saved value, the default
		// "1" selects man.
		man.setChecked(share.getString("sex", "1").equals("1"));
		((RadioButton) findViewById(R.id.girl)).setChecked(!man.isChecked());
		// Stored as the string "1" or "0", because the handler saves the server's value with
		// getString.
		show_signature.setChecked(share.getString("show_signature", "0").equals("1"));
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
							Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							// break leaves the switch, so nothing is saved and the screen stays
							// open.
							break;
						}
						JSONObject data = object.getJSONObject("data");
						myedit.putString("nickname", data.getString("nickname"));
						myedit.putString("headimage", data.getString("head_img"));
						myedit.putString("invite_code", data.getString("invite_code"));
						myedit.putString("sex", data.getString("sex"));
						myedit.putString("signature", data.getString("signature"));
						myedit.putString("show_signature", data.getString("show_signature"));
						// commit is reached only when every getString above succeeds. A missing
						// field throws first, so the toast and finish are skipped.
						myedit.commit();
						Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
						finish();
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

	public void init_save() {
		save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = nickname.getText().toString();
				if (name.equals("")) {
					Toast.makeText(getApplicationContext(), "请填写昵称", Toast.LENGTH_SHORT).show();
					return;
				}
				// Sex is sent as "1" for man and "2" for the other button.
				final String sex = man.isChecked() ? "1" : "2";
				final String sig = signature.getText().toString();
				final String show = show_signature.isChecked() ? "1" : "0";
				final String time = mymd5.gettimetemp();
				final String uid = share.getString("id", "");
				String[] key = { "timestamp", "nickname", "uid", "token", "sex", "signature", "show_signature" };
				String[] values = { time, name, uid, share.getString("token", ""), sex, sig, show };
				// The sign covers the token, but the token is not passed to setProfile, so it
				// enters only the signature.
				final String sign = mymd5.md5(mymd5.pai(key, values));
				new Thread(new Runnable() {
					public void run() {
						// Cleared first, so a failed attempt never reuses an earlier reply.
						result = null;
						try {
							// 头像不改，取回现有的一并上传
							Bitmap head = BitmapFactory.decodeStream(new URL(share.getString("headimage", "")).openStream());
							HttpResponse httpResp = CompleteActivity.setProfile(head, time, uid, sex, name, sign,
									"signature", sig, "show_signature", show);
							// Only HTTP 200 sets result. Any other status leaves it null, and the
							// handler shows the timeout toast.
							if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
								System.out.println("资料" + result);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						myhandler.sendEmptyMessage(result == null ? 124 : 123);
					}
				}).start();
			}
		});
	}
}
