/*
 * Shows a photo's detail page in a WebView loaded from the bundled circleDetail.html asset. When
 * the page finishes loading, name turns the photo id from the intent and the login fields from the
 * "user" SharedPreferences into a JSON string, and escapeJs fits it into a single-quoted literal.
 * That literal is passed to the page's detailPar function. Six JavaScript interface objects,
 * registered before the page loads, let page script print text, open the login, report or travel
 * screens, or close this activity.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends Activity{
	private RelativeLayout myback;
	private WebView mobView;
	private SharedPreferences share;
	/**
	 * Photo id from the "id" intent extra, sent to the page as photoId; if the extra is absent it
	 * is null and JSONObject.put leaves photoId out.
	 */
	private String imageid;
	private PopupWindow camerawindow;
	private ImageView up;
	private WebViewClient   webViewClient ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		getActionBar().hide() ;
		myback = (RelativeLayout) findViewById(R.id.myback);
		myback.setOnClickListener(new View.OnClickListener() {
		@Override
	public void onClick(View v) {
			finish();
		}
	});
	  // Holds login_flag plus id, token, headimage and nickname, read again on every page load.
	  share = getSharedPreferences("user",MODE_PRIVATE);
		 mobView =(WebView)findViewById(R.id.indexweb) ;
		  Intent  intent = getIntent() ; 
			imageid=intent.getStringExtra("id") ;
			System.out.println("detail收到的id"+imageid);
    WebSettings webSettings=mobView.getSettings();
    // Script must be on for the interface objects below and for the javascript: URLs sent from
    // onPageFinished.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    //设置是否支持本地存储
    webSettings.setDomStorageEnabled(true);
    //设置网页的编码，
    webSettings.setDefaultTextEncodingName("utf-8");
    //设置 Application Caches 缓存大小
    webSettings.setAppCacheMaxSize(1024*1024*8);
   
    //设置是否允许 WebView 使用 File 协议, 当webview加载离线包的时候， 需要打开这个开关
    webSettings.setAllowFileAccess(true);
    
    //设置 Application Caches 缓存是否可用. 
    webSettings.setAppCacheEnabled(true);


    // Reachable from page script as injectedObject and prints the given text; every bridge method
    // here returns the fixed string "injectedObject" whatever its input.
    class JsObject {
	    @JavascriptInterface
	    public String  toString(String string)  { 
	    	System.out.println(string);
	    	return "injectedObject" ; 
	    	
	    }
	    
	}
	/* 注入对象 */
	mobView.addJavascriptInterface(new JsObject(), "injectedObject");
    
    // Exposed as setdibu; dibu ignores its argument.
    class JsObject5 {
	    @JavascriptInterface
	    public String  dibu (String string)  { 
	    	
	    	
	    	return "injectedObject" ; 
	    	
	    }
	}
	/* 注入对象 */
	mobView.addJavascriptInterface(new JsObject5(), "setdibu");
	// Exposed as request_login; tologin opens Real_loginActivity.
	class request{
	    @JavascriptInterface
	    public String tologin()  { 
	    	System.out.println("request_login");
	      	Intent intent = new Intent();
	    	intent.setClass(getApplicationContext(), Real_loginActivity.class);
	    	startActivity(intent);
	    	
	    
	    	return "injectedObject" ; 
	    	 
	    }
	}
/* 注入对象 */
mobView.addJavascriptInterface(new request(), "request_login");
	
	// Exposed as request_main; tomain closes this activity.
	class request_tomain{
	    @JavascriptInterface
	    public String tomain()  { 
	    	finish();
	    
	    	 
	    	return "injectedObject" ; 
	    	 
	    }
	}
/* 注入对象 */
mobView.addJavascriptInterface(new request_tomain(), "request_main");
	
		
	// Exposed as request_report; the page's id goes to RepotrActivity under the "imageid" extra.
	class request_report{
	    @JavascriptInterface
	    public String  toreport (String id)  { 
	      	Intent intent = new Intent();
	    	intent.putExtra("imageid", id);
	    	intent.setClass(getApplicationContext(), RepotrActivity.class);
	    	startActivity(intent);
	    
	    	return "injectedObject" ; 
	    	
	    }
	}
/* 注入对象 */
mobView.addJavascriptInterface(new request_report(), "request_report");
	
	// Exposed as request_tralvle; the page's id goes to MytravleActivity under the "id" extra.
	class mytravle{
	    @JavascriptInterface
	    public String  todetail (String id)  { 
	    	System.out.println("request_detail");
	      	Intent intent = new Intent();
	    	intent.putExtra("id", id);
	    	intent.setClass(getApplicationContext(), MytravleActivity.class);
	    	startActivity(intent);
	    
	    	return "injectedObject" ; 
	    	 
	    }
	}
/* 注入对象 */
mobView.addJavascriptInterface(new mytravle(), "request_tralvle");
	
    // Runs after the asset has loaded, so detailPar exists when called; the login check happens
    // then, and any login_flag other than 1 sends empty fields.
    mobView.setWebViewClient(new WebViewClient(){  
         @Override  
          public void onPageFinished(WebView view, String url) { //网页加载完成以后执行
        	 String uid ;
        	 String token ;
        	 String headimage ;
        	 String nickname ;
   		  if(share.getInt("login_flag", 0)==1)
  				{
				  uid = share.getString("id", "");
		     	  token = share.getString("token", "");
		     	  headimage = share.getString("headimage", "");
		     	  nickname = share.getString("nickname", "");
  					// Example: nickname O'Neil appears in the JSON as "O'Neil" and is escaped to
  					// O\'Neil, so the single-quoted argument stays whole.
  					mobView.loadUrl("javascript: detailPar('"+escapeJs(name(imageid,uid,nickname,token,headimage))+"')");
  				}
  				else{
  			 	 /*调用JS中的函数*/
  					mobView.loadUrl("javascript: detailPar('"+escapeJs(name(imageid,"","","",""))+"')");   
				}
        	 super.onPageFinished(view, url);
          }
      }); 
	    	mobView.loadUrl("file:///android_asset/circleDetail.html");   
			
	  
	  
	}
	// escape text for use inside a single-quoted JavaScript string
	private static String escapeJs(String text) {
		// Backslashes are doubled first; with quotes first, the backslash added before a quote
		// would be doubled too, turning a'b into a\\'b, which ends the string early.
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}
	/**
	 * Builds the detailPar argument with keys photoId, nickname, uid, token and headImg; a
	 * JSONException is only printed and the keys already put are still returned.
	 */
	public String name(String photoid,String uid,String nickname,String token,String headimg){
		  String  showmessage ;
		  JSONObject jsonObj = new JSONObject();
	 	try {
	 		jsonObj.put("photoId", photoid) ;
	 		jsonObj.put("nickname", nickname) ;
	 		jsonObj.put("uid", uid);
	 		jsonObj.put("token", token);
	 		jsonObj.put("headImg", headimg);
	 	} catch (JSONException e) {
	 		e.printStackTrace();
	 	}
	 	 showmessage   = jsonObj.toString() ;
		return showmessage ;
			  
	  }
}
