/*
 * Loads a remote works page in a WebView. After each load finishes, it passes the signed-in user's
 * stored id, nickname, token and head image into the page's myWorksPar function as one JSON
 * string. The "tostring" object lets the page print a string to standard output.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MyworkActivity extends Activity {
	private WebView mobView;
	private SharedPreferences share;
	private WebViewClient webViewClient;
	private RelativeLayout myback;
	private ImageView up;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywork);
		this.getActionBar().hide();
		share=getSharedPreferences("user", Activity.MODE_PRIVATE);
		myback=(RelativeLayout) findViewById(R.id.myback);
		myback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyworkActivity.this.finish();
			}
		});
		mobView = (WebView) findViewById(R.id.indexweb);
		WebSettings webSettings = mobView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		// towei prints whatever the page sends and always returns the same fixed string.
		class tostring {
			@JavascriptInterface
			public String towei(String dd) {
				System.out.println(dd);
				return "injectedObject";
			}
		}
		mobView
				.addJavascriptInterface(new tostring(),
						"tostring");

		// Registered before loadUrl, so the first finished load already receives the user data.
		mobView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// name() builds the JSON text, and JSONObject.quote then wraps it as a JavaScript
				// string literal. For example, {"uid":"7"} is passed as "{\"uid\":\"7\"}", so the
				// page receives a string that it must parse itself.
				mobView.loadUrl("javascript: myWorksPar("+JSONObject.quote(name(share.getString("id", ""),share.getString("nickname", ""),share.getString("token", ""),share.getString("headimage", "")))+")");
				// The token is left out of the log
				System.out.println("总给阿明的信息"+name(share.getString("id", ""),share.getString("nickname", ""),"",share.getString("headimage", "")));
			}
		});
		mobView.loadUrl("http://api.journeys.example/activityAnd/myWorksAnd.html");
	}
	/**
	 * Renames the fields for the page: id becomes "uid" and headimage becomes "headImg". Missing
	 * preferences arrive as empty strings because every getString call defaults to "".
	 */
	public String name(String id,String nickname,String token,String headimage){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("nickname", nickname);
			jsonObj.put("uid", id);
			jsonObj.put("token", token);
			jsonObj.put("headImg", headimage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
}
