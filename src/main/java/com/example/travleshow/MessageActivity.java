/*
 * Shows the message list as a local HTML page in a `WebView` with JavaScript enabled, and links it
 * to native screens. Java objects are registered under names the page's scripts can call. Their
 * methods open the detail, travel or notice screen for an id, or return to `MainTravle`. When a
 * page finishes loading, the page's `start` function is called with the user's id and token from
 * the "user" preferences.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MessageActivity extends Activity{
	private WebView mobView;
	private SharedPreferences share;
    private String id;
    private String token;
	private WebViewClient webViewClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		getActionBar().hide();
		share = getSharedPreferences("user", MODE_PRIVATE);
		mobView = (WebView) findViewById(R.id.indexweb);
		WebSettings webSettings = mobView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// The application cache is limited to 1024 × 1024 × 8 = 8,388,608 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		id = share.getString("id", "");
		token = share.getString("token", "");
		// Only methods marked `@JavascriptInterface` can be called from page script. Each bridge
		// method returns the string "injectedObject" to its caller.
		final class JsObject {
			@android.webkit.JavascriptInterface
			public String toString(String str) {
				System.out.println(str);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new JsObject(), "injectedObject");
		final class detail {
			@android.webkit.JavascriptInterface
			public String todetail(String id) {
				System.out.println("request_detail");
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(getApplicationContext(), DetailActivity.class);
				startActivity(intent);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new detail(), "request_detail");
		final class mytravle {
			@android.webkit.JavascriptInterface
			public String todetail(String id) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(getApplicationContext(), MytravleActivity.class);
				startActivity(intent);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new mytravle(), "request_travle");
		final class notice {
			@android.webkit.JavascriptInterface
			public String notice(String id) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(getApplicationContext(), NoticedetailActivity.class);
				startActivity(intent);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new notice(), "request_notice");
		final class JsObject2 {
			@android.webkit.JavascriptInterface
			public String question_main() {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MainTravle.class);
				startActivity(intent);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new JsObject2(), "injectedObject2");
		final class toto {
			@android.webkit.JavascriptInterface
			public String to(String str) {
				System.out.println(str);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new toto(), "toqu");
		mobView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
                // The id and token are placed inside single-quoted JavaScript string literals.
                // This runs after every finished load, including the reload in `onResume`.
                mobView.loadUrl("javascript: start('" + id+"','"+token+"')");
				super.onPageFinished(view, url);
			}
		});
        mobView.loadUrl("file:///android_asset/News.html");
	}
    @Override
    protected void onResume() {
        // `onResume` also runs right after `onCreate`, so on first start the page is loaded twice,
        // and each finished load calls `start` again.
        mobView.loadUrl("file:///android_asset/News.html");
        super.onResume();
    }
}
