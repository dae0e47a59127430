/*
 * Collects a new user's nickname, sex and head image, uploads them as a signed multipart request
 * and, on success, stores the returned profile in the user preferences and opens MainTravle. The
 * picked image arrives in onActivityResult and lands in headBitmap. The two sex buttons toggle
 * sex_flag, and the confirm button signs the fields and calls complete_data, which posts them
 * through setProfile on a background thread. Results come back to the main thread either as
 * myhandler messages 123 (success) and 124 (network or parse failure) or through runOnUiThread,
 * which shows the popup built by init_popup. The back key is consumed, so the screen cannot be
 * left before completion.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.camera.md5_and_pai;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteActivity extends Activity {
	private RelativeLayout loginbutton;
	private EditText username;
	private ImageView headimage;
	private PopupWindow loginwindow;
	private TextView text,girltext,mantext;
	private LinearLayout man,girl;
	private LinearLayout completer;
	private Bitmap headBitmap;
	private SharedPreferences share;
	private SharedPreferences.Editor myedit;
	/**
	 * 1 means male and 2 female. Male is preselected, and the value is sent as the string 1 or 2.
	 */
	private int sex_flag = 1;
	private md5_and_pai mymd5;
	private Handler myhandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete);
		getActionBar().hide();
		share = getSharedPreferences("user", MODE_PRIVATE);
		myedit = share.edit();
		mymd5 = new md5_and_pai();
		init();
		init_complete_button();
		init_popup();
		myhandler =  new Handler(){

			@Override
			public void handleMessage(Message msg) {
				System.out.println(msg.what);
				switch (msg.what) {
				// On success, memory runs after startActivity and before finish. It drops view
				// references and recycles headBitmap once the upload no longer needs it.
				case 123:
					System.out.println("可以开始跳转了");
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MainTravle.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					memory();
					finish();
					break;
				case 124:
					Toast.makeText(getApplicationContext(), "网络错误", 1000).show();
					break;

				default:
					break;
				}
			
				super.handleMessage(msg);
			}
			
		};
		
	}
	/**
	 * Only releases references. It must not run before an upload, because setProfile compresses
	 * headBitmap and a recycled bitmap cannot be compressed.
	 */
	public void memory() {
		headimage = null;
		man=null;
		girl=null;
		completer=null;
		mantext=null;
		girltext=null;
		text=null;
		if(headBitmap!=null){
			headBitmap.recycle();
			headBitmap=null;
		}
		username=null;
		loginwindow=null;
		loginbutton=null;
}

	public void init() {
		headimage = (ImageView) findViewById(R.id.headimage);
		headimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Devices reporting Meizu get a plain picker with request 3, and the image is
				// scaled in onActivityResult. Other devices ask the picker to crop to a square and
				// return the bitmap itself in the extras, with request 2.
				if ("Meizu".equals(Build.MANUFACTURER)) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 3);
				} else {
					WindowManager wm = getWindowManager();
					// The target side is 180/1500 of the screen width, and the output is twice
					// that: a 1080-pixel-wide screen gives 129 and a 258 by 258 image.
					int width = wm.getDefaultDisplay().getWidth() * 180 / 1500;
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 4); // 裁剪框比例
					intent.putExtra("aspectY", 4);
					intent.setType("image/*");
					intent.putExtra("outputX", width * 2); // 输出图片大小
					intent.putExtra("outputY", width * 2);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 2);

				}
			}

		});
		mantext = (TextView) findViewById(R.id.man_text);
		man = (LinearLayout) findViewById(R.id.man);
		girltext = (TextView) findViewById(R.id.girltext);
		girl = (LinearLayout) findViewById(R.id.girl);
		man.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button acts only when the other sex is selected, so tapping the current
				// choice again changes nothing; a switch swaps both backgrounds and both text
				// colours.
				if (sex_flag == 2) {
					sex_flag = 1;
					man.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bule_style));
					mantext.setTextColor(Color.parseColor("#ffffff"));
					girl.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.gray_oval_style));
					girltext.setTextColor(Color.parseColor("#999999"));
				}
			}

		});

		girl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sex_flag == 1) {
					sex_flag = 2;
					girl.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.red_coval_style));
					girltext.setTextColor(Color.parseColor("#ffffff"));
					man.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.gray_oval_style));
					mantext.setTextColor(Color.parseColor("#999999"));
				}
			}

		});
	}

	public void init_complete_button() {
		username = (EditText) findViewById(R.id.username);
		headBitmap = BitmapFactory.decodeResource(getResources(),	R.drawable.login_head_portrait_2x);
		completer = (LinearLayout) findViewById(R.id.confirm);
		completer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickname = username.getText().toString();
				// The signature covers timestamp, nickname, uid, token and sex: pai combines the
				// key and value arrays and md5 hashes the result. The token goes only into the
				// signature, since setProfile sends no token part. A missing id or token defaults
				// to the string 0.
				if (!nickname.equals("")) {// 如果填了昵称
					String id = share.getString("id", "0");
					String token = share.getString("token", "0");
					String sex = "1";
					if (sex_flag == 2) {
						sex = "2";
					}
					// Seconds since the epoch, so 1234567890123 ms becomes 1234567890.
					String timeString = String.valueOf(System.currentTimeMillis() / 1000);

					String[] data_key = { "timestamp", "nickname", "uid", "token", "sex" };
					System.out.println("nickname=" + nickname);
					String[] data_value = { timeString, nickname, id, token, sex };

					String answer = mymd5.pai(data_key, data_value);
					answer = mymd5.md5(answer);
					complete_data(timeString, id, sex, nickname, answer);
				} else {
					// An empty nickname shows the prompt popup instead of sending anything.
					loginwindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL,
							0, 0);
				}

			}

		});
	}

	public void init_popup() {

		// The popup is 78% of screen width by 23% of height, truncated: 1080 by 1920 gives 842 by
		// 441. Its one button only dismisses it.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		System.out.println("width=" + width + "height=" + height);
		View viewd = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.dialog, null, false);
		loginbutton = (RelativeLayout) viewd.findViewById(R.id.album);
		text = (TextView) viewd.findViewById(R.id.dialog_text);
		text.setText("请填写昵称");
		loginwindow = new PopupWindow(viewd, (int) (width * 0.78),
				(int) (height * 0.23));
		loginwindow.setTouchable(true);
		loginwindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.apple_dialog_style));
		// With a background drawable set, a touch outside the popup dismisses it.
		loginwindow.setOutsideTouchable(true);

		loginbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginwindow.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing result or missing extras returns early. The head image stays as it was, and
		// the super call at the end is skipped.
		if (requestCode == 2) {
			if (data == null) {

				return;
			}
			Bundle extras = data.getExtras();
			if (extras == null) {

				return;

			}
			// The cropping picker returns the bitmap itself under the data extra.
			headBitmap = (Bitmap) extras.get("data");
			headimage.setImageBitmap(headBitmap);
		}
		if (requestCode == 3) {
			Uri originalUri = data == null ? null : data.getData();
			if (originalUri != null) {
				// 接到用户选择的图片的URI
				ContentResolver cr = this.getContentResolver();
				try {
					WindowManager wm = getWindowManager();
					int width = wm.getDefaultDisplay().getWidth() * 180 / 1500;
					InputStream in = cr.openInputStream(originalUri);
					Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();
					// 不是能解码的图片：头像不变
					if (bm == null) {
						return;
					}
					// square crop from the top-left corner of the picture
					int side = Math.min(bm.getWidth(), bm.getHeight());
					// Scaling by twice width/side gives a square about twice the target side: with
					// width 129 and a 3000 by 4000 photo, side is 3000 and the result is about 258
					// by 258.
					float scalewidth = (float) width / side;
					Matrix matrix = new Matrix();
					matrix.setScale(2 * scalewidth, 2 * scalewidth);
					headBitmap = Bitmap.createBitmap(bm, 0, 0, side,
							side, matrix, false);
					headimage.setImageBitmap(headBitmap);
					// 释放内存
					if (null != bm) {
						bm.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Only results that were not cancelled reach Activity's own handler.
		if (resultCode != RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back is consumed by returning true and shows a reminder toast; every other key gets
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 重写返回键
			Toast.makeText(getApplicationContext(), "请先完成资料补充", 1000).show();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Posts from a new thread because network calls cannot run on the main thread, and every UI
	 * change goes back through myhandler or runOnUiThread. The arguments are in setProfile's
	 * order: time, uid, sex, name, sign.
	 */
	public void complete_data(final String time, final String uid, final String sex, final String name, final String sign) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					HttpResponse httpResp = setProfile(headBitmap, time, uid, sex, name, sign);
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
						System.out.println("手机收到的登录" + result);
						JSONObject jsonObject = new JSONObject(result);
						int code = Integer.parseInt(jsonObject.getString("code"));
						// Code 0 is success. The server's nickname, head_img, invite_code and sex
						// are saved with login_flag 1 in a single commit before message 123 starts
						// navigation.
						if (code == 0) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							myedit.putString("nickname",dataObject.getString("nickname"));//nickname
							myedit.putString("headimage",dataObject.getString("head_img"));//头像图片信息
							myedit.putString("invite_code",dataObject.getString("invite_code"));
							myedit.putString("sex",dataObject.getString("sex"));//性别
							myedit.putInt("login_flag", 1);//设置已经登录
							myedit.commit();
							System.out.println(dataObject.getString("head_img"));
							Message message = new Message();
							message.what = 123;
							myhandler.sendMessage(message);
						} else {
							// Any other code shows the server's msg text in the popup.
							final String msg = jsonObject.getString("msg");
							// UI updates must run on the main thread
							runOnUiThread(new Runnable() {
								public void run() {
									loginwindow.showAtLocation(username, Gravity.CENTER_HORIZONTAL, 0, 0);
									text.setText(msg);
								}
							});
						}
					} else {
						// A status other than 200 shows the timeout text in the popup.
						runOnUiThread(new Runnable() {
							public void run() {
								loginwindow.showAtLocation(username,Gravity.CENTER_HORIZONTAL,0,0);
								text.setText("连接超时");
							}
						});
					}
				} catch (ConnectTimeoutException ex) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "请求超时", 1000).show();
						}
					});
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 124;
					myhandler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 124;
					myhandler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 124;
					myhandler.sendMessage(message);
				}
			}
		};
		Thread mythread = new Thread(runnable);
		mythread.start();

	}

	// Personal_data_Activity 也用它上传资料，more 为追加的键值对
	public static HttpResponse setProfile(Bitmap headBitmap, String time, String uid, String sex, String name, String sign, String... more) throws IOException {
		// Builds one multipart body and posts it with a new client per call. Status checks are
		// left to the caller, and IO errors propagate.
		String uriAPI = "http://api.service.example/api/account/setProfile";
		MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// head_img is a full-quality JPEG of headBitmap.
		headBitmap.compress(
				android.graphics.Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] data = bos.toByteArray();
		multipartEntity.addPart("head_img", new ByteArrayBody(data,"heapimage.jpg"));
		try {
			multipartEntity.addPart("timestamp", new StringBody(time));
			multipartEntity.addPart("uid", new StringBody(uid));
			// Only nickname and the extra values are encoded explicitly as UTF-8.
			multipartEntity.addPart("nickname", new StringBody(name,Charset.forName("UTF-8")));
			multipartEntity.addPart("sex", new StringBody(sex));
			// more is read as key, value pairs, so its length must be even: {"a", "b"} adds a part
			// named a with value b, placed after sex and before sign.
			for (int i = 0; i < more.length; i += 2) {
				multipartEntity.addPart(more[i], new StringBody(more[i + 1], Charset.forName("UTF-8")));
			}
			multipartEntity.addPart("sign", new StringBody(sign));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		HttpPost httpPost = new HttpPost(uriAPI);
		HttpClient httpClient = new DefaultHttpClient();
		// Both connecting and waiting for data give up after 30000 ms; a connect timeout surfaces
		// as ConnectTimeoutException in complete_data.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

		httpPost.setEntity(multipartEntity);
		return httpClient.execute(httpPost);
	}
}
