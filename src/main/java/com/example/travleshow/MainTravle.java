/*
 * Hosts the app's main screen, which swaps an index fragment and a personal fragment in
 * `door_contents_fl`; `or_personal` records which one is showing. The top toggles tell the index
 * fragment which list mode to use and show the bottom bar `dibu`. The camera icon opens a popup
 * that takes a photo (request 1) or picks one from the gallery (request 2, posted through
 * `myhandler`), and the results are passed to `CutActivity`. On each resume it sends a signed POST
 * on a worker thread. If there is a new notice, the worker posts code 123 back to the main thread
 * to change the mail icon. Pressing back twice within two seconds exits the process.
 */
package com.example.travleshow;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.camera.md5_and_pai;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTravle extends FragmentActivity {
	private ImageView camera;
	private ImageView index;
	private ImageView personal;
	private ImageView email;
	private ImageView back;
	private FragmentTransaction trans;
	private FragmentManager mFragMgr;
	private indexfragment myindexfragment;
	private personalfragment myperPersonalfragment;
	private PopupWindow camerawindow;// 拍照/相册选择窗口
	private int height;// 屏幕高度
	private int width;// 屏幕宽度
	/**
	 * 1 means the popup is hidden and 0 means it is shown. The dismiss listener resets it to 1, so
	 * the camera toggle stays in step when the popup closes by an outside touch.
	 */
	private int camerawindowflag = 1;
	private WindowManager windowManager;// 屏幕管理
	private LinearLayout indexLinear;
	private LinearLayout personLinear;
	private ContentResolver resolver;
	private Uri originalUri;
	/**
	 * 0 means the index tab is showing and 1 means the personal tab is showing. The tab click
	 * handlers and `onResume` read it to choose which fragment and icons to show.
	 */
	private int or_personal = 0;
    private TextView zuijin;
    private TextView realgood;
    private LinearLayout indextitle;
    private LinearLayout me;
    private LinearLayout top;

    private Handler myhandler;
	private SharedPreferences share;
    private SharedPreferences.Editor shareEditor;
	private int login_flag = 0;
    private md5_and_pai mymd5;
    private int first=0;
    private int isreal=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_travle);
		getActionBar().hide();
        mymd5 = new md5_and_pai();
        dibu = (RelativeLayout) findViewById(R.id.dibu);
        top = (LinearLayout)findViewById(R.id.top);
        me = (LinearLayout)findViewById(R.id.me);
        realgood = (TextView)findViewById(R.id.realgood);
        zuijin = (TextView)findViewById(R.id.zuijin);
        zuijin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `setxian` makes the static bottom bar visible before the list mode is switched
                // to 0 with `setreal`.
                setxian();
                zuijin.setTextColor(Color.parseColor("#ffffff"));
                realgood.setTextColor(Color.parseColor("#ff5a5f"));
                zuijin.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_red2_10));
                realgood.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_white2_10));
                myindexfragment.setreal(0);
            }
        });
        realgood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    setxian();
                    zuijin.setTextColor(Color.parseColor("#ff5a5f"));
                    realgood.setTextColor(Color.parseColor("#ffffff"));
                    zuijin.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_white_10));
                    realgood.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_red_10));
                    myindexfragment.setreal(1);
            }
        });
        indextitle = (LinearLayout)findViewById(R.id.indextitle);
		resolver = getContentResolver();
        // The "user" preferences also hold `login_flag`, `id`, `token` and `ismessage`.
        // `MessageActivity` reads the same file.
        share = getSharedPreferences("user", MODE_PRIVATE);
        shareEditor = share.edit();
        // Resets "isactivity" to 0 each time this activity is created.
        shareEditor.putInt("isactivity", 0);
        shareEditor.commit();
        login_flag = share.getInt("login_flag", 0);
        indexLinear = (LinearLayout) findViewById(R.id.indexlinear);
        personLinear = (LinearLayout) findViewById(R.id.personlinear);
		// `onResume` repeats `init_handler`, `initpopup` and `inittextview`, so the handler, the
		// popup and the icon listeners are rebuilt on every resume. `init` runs only here, so the
		// first index fragment is committed once per creation.
		init_handler();
		initpopup();
		inittextview();
		init();
    }


	/**
	 * Clears fragment, view and popup references before this activity hands off to another screen.
	 * `onResume` restores the index fragment and rebuilds the rest.
	 */
	public void memory() {
		trans = null;
		mFragMgr = null;
		camerawindow = null;
		camera = null;
		index = null;
		personal = null;
		email = null;
		back = null;
		myindexfragment = null;
		myperPersonalfragment = null;
		windowManager = null;
		originalUri = null;
	}


	@Override
	protected void onResume() {
		System.out.println("onresume已经");
		// The flag is re-read because a login done in another activity changes it. `hasmessage`
		// below depends on this fresh value.
		login_flag = share.getInt("login_flag", 0);
		init_handler();
		initpopup();
		inittextview();
        hasmessage();
        // A new personal fragment is made on every resume. It is committed below only when the
        // personal tab is the current one.
        myperPersonalfragment = new personalfragment();
		// memory() 放掉了首页碎片：显示着的取回来，没显示的重建
		if (myindexfragment == null && or_personal == 0) {
			// With `or_personal` at 0, the fragment currently in the container is the index
			// fragment, so the existing instance is recovered instead of duplicated.
			myindexfragment = (indexfragment) getSupportFragmentManager().findFragmentById(R.id.door_contents_fl);
		} else if (myindexfragment == null) {
			myindexfragment = new indexfragment();
		}
		// Re-applies the personal tab's icons and puts the new personal fragment into the
		// container. The previous reference was dropped by `memory()` or replaced just above.
		if (or_personal == 1) {
			back.setVisibility(View.VISIBLE);
			email.setVisibility(View.GONE);
			personal.setImageResource(R.drawable.i_chosen2x);
			index.setImageResource(R.drawable.the_homepage_nochoice);
			mFragMgr = getSupportFragmentManager();
			trans = mFragMgr.beginTransaction();
			trans.replace(R.id.door_contents_fl, myperPersonalfragment);
			trans.commit();
		}
        first++;
		super.onResume();
	}

	public void init_handler() {
		// Code 123 comes from the `httppost` worker thread and marks a new message, both on the
		// icon and in preferences. Code 144 comes from the album button and opens the image picker
		// with request code 2.
		myhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 123:
					email.setImageResource(R.drawable.hasmessage);
                    shareEditor.putInt("ismessage", 1);
                    shareEditor.commit();
					break;
				case 144:
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setType("image/*");
					startActivityForResult(intent, 2);
					break;

				default:
					break;
				}

				super.handleMessage(msg);
			}

		};

	}

	private void initpopup() {
		windowManager = getWindowManager();
		width = windowManager.getDefaultDisplay().getWidth();
		height = windowManager.getDefaultDisplay().getHeight();
		View viewd = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.newdialog, null, false);
		LinearLayout cameraButton = (LinearLayout) viewd
				.findViewById(R.id.camera);
		LinearLayout albumButton = (LinearLayout) viewd.findViewById(R.id.album);
		// The popup is 70% of the screen width and 20% of its height. For example, a 1080×1920
		// display gives 756×384 pixels.
		camerawindow = new PopupWindow(viewd, (int) (width * 0.7),
				(int) (height * 0.2));
		camerawindow.setTouchable(true);
		camerawindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_white_40));
		// A touch outside the popup closes it, which runs the dismiss listener and sets
		// `camerawindowflag` back to 1.
		camerawindow.setOutsideTouchable(true);
		camerawindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				camerawindowflag = 1;
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				camerawindow.dismiss();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The photo is written to `camera.jpg` at the root of external storage through
				// `EXTRA_OUTPUT`. Because of that, the request-1 result is handled without reading
				// the returned intent.
				File out = new File(Environment.getExternalStorageDirectory(),
						"camera.jpg");
				Uri uri = Uri.fromFile(out);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1);
			}
		});
		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				camerawindow.dismiss();
				Message message = new Message();
				message.what = 144;
				myhandler.sendMessage(message);
			}
		});
	}

	private void inittextview() {
		back = (ImageView) findViewById(R.id.back);
		email = (ImageView) findViewById(R.id.email);
		index = (ImageView) findViewById(R.id.index);
		personal = (ImageView) findViewById(R.id.personal);
		camera = (ImageView) findViewById(R.id.camera);
		email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user opens the message list and the unread marker is cleared. Anyone
				// else is sent to the login screen.
				if (login_flag == 1) {
                    email.setImageResource(R.drawable.information2x);
                    shareEditor.putInt("ismessage", 0);
                    shareEditor.commit();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MessageActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							Real_loginActivity.class);
					startActivity(intent);
				}
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (login_flag == 1) {
					// Each tap alternates between showing and dismissing the popup. A user who is
					// not logged in gets the login screen instead.
					if (camerawindowflag == 1) {
						camerawindowflag = 0;
						camerawindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						camerawindowflag = 1;
						camerawindow.dismiss();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							Real_loginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	public void init() {
		mFragMgr = getSupportFragmentManager();
		trans = mFragMgr.beginTransaction();
		myindexfragment = new indexfragment();
		myperPersonalfragment = new personalfragment();
		trans.replace(R.id.door_contents_fl, myindexfragment);
		trans.commit();

		indexLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 已在首页：同一个碎片再 replace 自己会被移出容器
				if (or_personal == 0) {
					return;
				}
                indextitle.setVisibility(View.VISIBLE);
                me.setVisibility(View.GONE);
                top.setBackgroundColor(Color.parseColor("#ffffff"));
				or_personal = 0;
				email.setVisibility(View.VISIBLE);
				back.setVisibility(View.GONE);
				index.setImageResource(R.drawable.the_homepage_selected2x);
				personal.setImageResource(R.drawable.i_not_selected2x);
				mFragMgr = getSupportFragmentManager();
				trans = mFragMgr.beginTransaction();
				trans.replace(R.id.door_contents_fl, myindexfragment);
				trans.commit();
			}
		});
		personLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("个人的");
				// 已在个人页：同上
				if (or_personal == 1) {
					return;
				}
				me.setVisibility(View.VISIBLE);
                indextitle.setVisibility(View.GONE);
				or_personal = 1;
                top.setBackgroundColor(Color.parseColor("#ff5a5f"));
				back.setVisibility(View.VISIBLE);
				email.setVisibility(View.GONE);
				personal.setImageResource(R.drawable.i_chosen2x);
				index.setImageResource(R.drawable.the_homepage_nochoice);
				mFragMgr = getSupportFragmentManager();
				trans = mFragMgr.beginTransaction();
				trans.replace(R.id.door_contents_fl, myperPersonalfragment);
				trans.commit();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A photo taken with `RESULT_OK` opens `CutActivity` with only the action set. The code
		// after this block does nothing more for request 1 with `RESULT_OK`.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			memory();
			Intent intent = new Intent(MainTravle.this,
					CutActivity.class);
			intent.setAction("com.example.luo");
			startActivity(intent);
		}
		// A cancelled result from either request restarts `MainTravle` as a new instance and
		// finishes this one. Any other result for request 2 is a gallery pick.
		if (resultCode == RESULT_CANCELED) {
			memory();
			Intent it = new Intent(getApplicationContext(),
					MainTravle.class);
			startActivity(it);
			finish();
		} else if (requestCode == 2) {
			memory();
			originalUri = data.getData();
			// The picked image's `Uri` is handed to `CutActivity` only when the picker returned
			// one.
			if (originalUri != null) {
				Intent intent = new Intent(MainTravle.this,
						CutActivity.class);
				intent.putExtra("Uri", originalUri);
				startActivity(intent);
			}
		}
	}

	/**
	 * Static, so the value is shared by every instance of this activity. It is true only during
	 * the two seconds after the first back press.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open popup. Otherwise it counts toward exiting. The method
			// returns true for back, so the default handling that would finish the activity is not
			// run.
			if (camerawindow.isShowing()) {
				camerawindow.dismiss();
			} else {
				exitBy2Click();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void exitBy2Click() {
		Timer tExit = null;
		// On the first press this sets `isExit`, shows a toast and schedules a reset after 2000
		// ms. A second press before the reset calls `System.exit(0)`.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(MainTravle.this, "再按一次退出程序", android.widget.Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			System.out.println("已经退出");
			System.exit(0);
		}
	}
    public void hasmessage() {
		if (login_flag == 1) {
			// Only logged-in users are checked. The timestamp, `uid` and `token` values are
			// combined by `pai` and then hashed by `md5`, and the result is sent as `sign`.
			String time = mymd5.gettimetemp();
			String id = share.getString("id", "");
			String token = share.getString("token", "");
			String[] keyStrings = { "timestamp", "uid", "token" };
			String[] value = { time, id, token };
			String sign = mymd5.pai(keyStrings, value);
			sign = mymd5.md5(sign);
			httppost(sign, keyStrings, value, "account/hasNewNotice");
		}
	}

	public void httppost(final String sign, final String key[],
			final String values[], final String uri) {
		// The request runs on a new thread because network calls cannot run on the main thread.
		// The result reaches the UI only through `myhandler` or `runOnUiThread`.
		Runnable runnable = new Runnable() {
			public void run() {

				String uriAPI = "http://api.app-host.example/api/" + uri;

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				// The loop runs over `values.length`, so `key` must have at least that many
				// entries. For example, the keys timestamp, uid and token produce the form fields
				// timestamp, uid and sign.
				for (int i = 0; i < values.length; i++) {
					// token 只参与签名，不随请求发送
					if (key[i].equals("token")) {
						continue;
					}
					params.add(new BasicNameValuePair(key[i], values[i]));
				}
				params.add(new BasicNameValuePair("sign", sign));
				HttpPost httpPost = new HttpPost(uriAPI);
				HttpClient httpClient = new DefaultHttpClient();

				// 设置请求的超时时间，30秒
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 30000);
				HttpEntity entity;
				try {
					// 将参数转化成Entity
					entity = new UrlEncodedFormEntity(params, "UTF-8");
					httpPost.setEntity(entity);
					// 向服务器发送请求，接收响应
					HttpResponse httpResp = httpClient.execute(httpPost);
					// 判断是否连接成功
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 将响应转换成字符串
						String result = EntityUtils.toString(
								httpResp.getEntity(), "UTF-8");
						System.out.println("消息通知"+result);
                        JSONObject jsonObject = new JSONObject(result);
						int code = Integer.parseInt(jsonObject.getString("code"));
						// When the response code is 0 and `new_notice` is anything but "0", the
						// worker posts 123 so the icon change happens on the main thread.
						if (code == 0) {

                            if (jsonObject.getJSONObject("data").getString("new_notice").equals("0")) {
								System.out.println("消息为零");
							}else {
								Message message = new Message();
								message.what = 123;
								myhandler.sendMessage(message);

							}
						}
					}
				} catch (ConnectTimeoutException ex) {
					// A `Toast` must be shown from the UI thread, so the timeout message is posted
					// there. Other exceptions are only printed.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "请求超时", 1000).show();
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The `finally` block shuts down the client's connection manager whether the
					// request succeeded or threw.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		new Thread(runnable).start();

	}

    public void name(){

    }
    /**
     * Static, so the static `set` and `setxian` can reach it from other classes. It is assigned in
     * `onCreate`, so those methods need an instance to have been created first.
     */
    private static RelativeLayout dibu;

    /**
     * Hides the bottom bar. `setxian` below shows it again.
     */
    public static void set(){
        System.out.println("主程序");
        dibu.setVisibility(View.GONE);
    }
    public static void setxian(){
        System.out.println("主程序");
        dibu.setVisibility(View.VISIBLE);
    }
}
