/*
 * A Fragment that shows a local HTML page in a WebView and connects it to native screens.
 * onCreateView reads the "user" preferences and registers bridge objects. JavaScript calls these
 * to open report, login, activity, detail and MytravleActivity screens, to store a "saveid" value,
 * or to pass a flag to MainTravle through a Handler. The WebViewClient is picked once from
 * login_flag; after each page load it calls indexPar with JSON that name builds from isFeatured
 * and, when logged in, the stored user fields. setreal changes isFeatured and reloads the page, so
 * the next indexPar call carries the new value.
 */
package com.example.travleshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class indexfragment extends Fragment {
	/**
	 * 对话框
	 */
	private PopupWindow camerawindow;
	private View view;
	private WebView mobView;
	private SharedPreferences share;
	private SharedPreferences.Editor myedit;
	/**
	 * Holds only "0" or "1"; it is read again on each page finish.
	 */
	private String isFeatured = "1";
	private Handler myhandler;
	private String mainflag;
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
			Bundle bundle) {
		//保存
		class save{
			@JavascriptInterface
			public String tosave(String s) {
				// commit writes the preference before returning, so the value is stored once the
				// call completes.
				myedit.putString("saveid", s);
				myedit.commit();
				// Every bridge method returns this same constant string, whatever it does.
				return "injectedObject";
			}
		}
		view = layoutinflater.inflate(R.layout.index, viewgroup,
				false);

		share = this.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

		myedit = share.edit();

		mobView = (WebView) view.findViewById(R.id.indexweb);
		// 隐藏滚动条
		mobView.setHorizontalScrollBarEnabled(false);
		mobView.setVerticalScrollBarEnabled(false);
		System.out.println("dididididid");
		// 使用WebSettings里面的方法
		WebSettings webSettings = mobView.getSettings();
		// JavaScript must be on both for the bridge objects and for the javascript: URLs that call
		// indexPar.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 启用DOM存储
		webSettings.setDomStorageEnabled(true);
		// 设置编码为utf-8
		webSettings.setDefaultTextEncodingName("utf-8");
		// 8388608 bytes is 8 MB of application cache.
		webSettings
				.setAppCacheMaxSize(8388608L);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		// Created during onCreateView, so it handles messages on the UI thread; WebView bridge
		// methods run on a separate thread, so dibu posts to it instead of calling MainTravle
		// directly.
		myhandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only messages sent by dibu carry code 123; others are ignored.
				if(msg.what==123) {
					mainflag=(String) msg.obj;
					//主函数为1，查询函数
					if(mainflag.equals("1")) {
						// A value of "1" calls setxian; any other string calls set.
						MainTravle.setxian();
					}
					//其余为主函数
					else {
						MainTravle.set();
					}
				}
				super.handleMessage(msg);
			}
		};
		class JsObject {
			@JavascriptInterface
			public String toString(String s) {
				System.out.println(s);
				return "injectedObject";
			}
		}
		// Its toString(String) overload only prints what the page passes.
		mobView.addJavascriptInterface(new JsObject(), "injectedObject");
		//举报
		class request_report{
			@JavascriptInterface
			public String toreport(String s) {
				Intent intent=new Intent();
				// The page-supplied id reaches RepotrActivity under the "imageid" extra.
				intent.putExtra("imageid",s);
				intent.setClass(getActivity(), RepotrActivity.class);
				startActivity(intent);

				return "injectedObject";
			}
		}
		// Each object is exposed to the page under the second argument as its JavaScript name.
		mobView.addJavascriptInterface(new request_report(), "request_report");//举报
		mobView.addJavascriptInterface(new save(), "request_save");//保存
		class JsObject5 {
			@JavascriptInterface
			public String dibu(String s) {
				System.out.println("促程序被调用的是"+s);
				// The message carries this call's value, so each call is handled with its own.
				Message message=new Message();
				message.what=123;
				message.obj=s;
				myhandler.sendMessage(message);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new JsObject5(), "setdibu");
		//请求登陆
		class request{
			@JavascriptInterface
			public String tologin() {
				System.out.println("request_login");
				Intent intent=new Intent();
				intent.setClass(getActivity(), Real_loginActivity.class);
				startActivity(intent);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new request(), "request_login");
		//activity
		class activity{
			@JavascriptInterface
			public String toactivity(String acitvity) {
				System.out.println("我被调用了");
				Intent intent=new Intent();
				intent.setClass(getActivity(), ActivityActivity.class);
				intent.putExtra("activity", acitvity);
				startActivity(intent);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new activity(), "toactivity");
		//详情
		class detail{
			@JavascriptInterface
			public String todetail(String s) {
				Intent intent=new Intent();
				intent.putExtra("id", s);
				intent.setClass(getActivity(), DetailActivity.class);
				startActivity(intent);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new detail(), "request_detail");
		class mytravle{
			@JavascriptInterface
			public String todetail(String s) {
				System.out.println("request_detail");
				Intent intent=new Intent();
				intent.putExtra("id", s);
				intent.setClass(getActivity(), MytravleActivity.class);
				startActivity(intent);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new mytravle(), "request_tralvle");
		// The client is chosen once, when the view is created, so a later change to login_flag has
		// no effect until onCreateView runs again.
		if (share.getInt("login_flag", 0) == 1) {

			// This runs after every load, including reloads from setreal, so indexPar always
			// receives the current isFeatured.
			mobView.setWebViewClient(new WebViewClient() {
				// Backslashes are doubled before single quotes are escaped, since the other order
				// would double the backslash just added. For example, O'Neil becomes O\'Neil, and
				// JSON's own \" becomes \\", so indexPar receives the original JSON text.
				@Override
				public void onPageFinished(WebView view, String url) {
					// 页面加载完成后执行indexPar，参数转义后放入单引号字符串
					mobView.loadUrl("javascript: indexPar('"
							+ name(isFeatured, share.getString("id", ""),
									share.getString("nickname", ""),
									share.getString("token", ""),
									share.getString("headimage", ""))
									.replace("\\", "\\\\").replace("'", "\\'") + "')");
					System.out.println("这个是主函数" + isFeatured);

					super.onPageFinished(view, url);
				}
			});
		} else {
			mobView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// 页面加载完成后执行indexPar

					System.out.println("我被重新加载了");
					// Only isFeatured and empty strings go in here, so the JSON holds no quote or
					// backslash and is inserted without escaping.
					mobView.loadUrl("javascript: indexPar('"
							+ name(isFeatured, "", "", "", "") + "')");
					super.onPageFinished(view, url);
				}
			});
		}
		// The first load; its onPageFinished makes the first indexPar call.
		mobView.loadUrl("file:///android_asset/index.html");
		return view;
	}

	/**
	 * 切换主界面
	 */
	public void setreal(int featured) {
		// Any nonzero value selects "1".
		if (featured == 0) {
			isFeatured = "0";
			// Reloading fires onPageFinished again, which passes the new isFeatured to indexPar.
			// mobView is set only in onCreateView, so this must be called after it.
			mobView.loadUrl("file:///android_asset/index.html");
		} else {
			isFeatured = "1";
			mobView.loadUrl("file:///android_asset/index.html");
		}
		System.out.println("这个被点击了");
	}

	public String name(String ischoice, String uid,
			String nickname, String token, String headimg) {
		// Builds one JSON object with five string keys; the page receives headimage under the key
		// headImg.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("isFeatured", ischoice);
			jsonObj.put("nickname", nickname);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("headImg", headimg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A logged-out call gives isFeatured set to "1" or "0" and the other four keys as empty
		// strings.
		return jsonObj.toString();
	}
}
