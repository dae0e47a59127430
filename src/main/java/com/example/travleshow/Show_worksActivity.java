/*
 * Hosts a WebView page of the user's works and lets that page start QQ or WeChat sharing through
 * JavaScript bridge objects. The bridge methods store the photo id, image URL and WeChat flag in
 * shared fields and then post a message to the handler. The handler reads those fields and calls
 * qqshare or wechatShare. Once a page finishes loading, and only if the stored login flag is 1,
 * the saved user fields are sent to the page's myWorksPar function as a JSON string.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show_worksActivity extends Activity {
	private WebView mobView;
	private SharedPreferences share;
	private String id;
	private ImageView up;
	/**
	 * Written by both bridge methods before they post a message, then read by the handler to build
	 * the share link's photoId.
	 */
	private String image_id ;
	private String imageid;
	private String imageurl;
	private WebViewClient webViewClient;
	//qq分享
	
	public static final String qqAPPID="YOUR_QQ_APP_ID";
	
	//微信分享
	private static final String appid = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private IWXAPI wxApi;
	/**
	 * Passed to wechatShare: 0 shares to a WeChat chat, and any other value shares to Timeline.
	 */
	private int weichat_flag;
	private JSONArray mydata;
	private String logid="";
	 
	private Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_works);
		System.out.println("来自网页微信");
		getActionBar().hide();
		share = getSharedPreferences("user", Context.MODE_PRIVATE);
		
		id = getIntent().getStringExtra("id");
		wxApi = WXAPIFactory.createWXAPI(this, appid);
		wxApi.registerApp(appid);
		up= (ImageView)findViewById(R.id.upcut);
		up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// JavascriptInterface methods are called on a WebView background thread, so they post
		// messages here instead of sharing directly. This handler is created in onCreate, so the
		// SDK calls run on the main thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 111:
					// Uses the fields the bridge wrote just before it sent message 111.
					qqshare(image_id, imageurl);
					
					break;
				case 112:
					try {
						wechatShare(weichat_flag, image_id, imageurl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		
		mobView = (WebView) findViewById(R.id.indexweb);
		WebSettings webSettings = mobView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		// Only logs its argument and returns a fixed string. Pages reach it under the name
		// injectedObject.
		class JsObject {
			@JavascriptInterface
			public String toString(String str) {
				System.out.println(str);
				return "injectedObject";
			}
		}
		mobView.addJavascriptInterface(new JsObject(), "injectedObject");
		
		class qq_share{
			@JavascriptInterface
			public String toqq(String id,String imageurl) {
				// These fields must be set before sendMessage, or the handler would share the
				// previous photo.
				Show_worksActivity.this.image_id=id;
				Show_worksActivity.this.imageurl=imageurl;
				Message message = new Message();
				message.what = 111;
				handler.sendMessage(message);
				
				return "injectedObject";
			}
			
		}
		mobView.addJavascriptInterface(new qq_share(), "qq_share");
		
		class weichat_share{
			@JavascriptInterface
			public String towei(int flag,String id,String imageurl) {
				System.out.println("来自网页微信"+imageurl);
				Show_worksActivity.this.image_id=id;
				Show_worksActivity.this.imageurl=imageurl;
				weichat_flag=flag;
				Message message = new Message();
				message.what = 112;
				handler.sendMessage(message);
				
				return "injectedObject";
			}
			
		}
		
		mobView.addJavascriptInterface(new weichat_share(), "wei_share");
		
		mobView.loadUrl("http://lt.trip-site.example/activityAnd/myWorksAnd.html");
		mobView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The page gets user data only when login_flag is 1. Otherwise nothing is
				// injected.
				if(share.getInt("login_flag", 0)==1){
					//已登陆
					String params = name(share.getString("id", ""),share.getString("nickname", ""),share.getString("token", ""),share.getString("headimage", ""));
					// 转义后放入JS单引号字符串
					params = params.replace("\\", "\\\\").replace("'", "\\'");
					// For example, nickname Tom's becomes Tom\'s. A JSON-escaped URL such as
					// http:\/\/ becomes http:\\/\\/, which the JS literal turns back into valid
					// JSON.
					mobView.loadUrl("javascript: myWorksPar('"+params+"')");
				}
			}
		});
		
	
	}
	/**
	 * 微信分享
	 * 
	 * @param flag
	 *            (0:分享到微信好友，1：分享到微信朋友圈)
	 * @throws Exception
	 */
	private void wechatShare(int flag,String id,String imageurl) throws Exception {
		// The link and title come from fixed text plus the photo id. The thumbnail is a bundled
		// drawable scaled to 150×150, not the image URL.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://api.trip-site.example/index.php/api/share/activtyDetailweb?photoId="+ id;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "杨梅旅拍第一季";
		msg.description = "你的朋友" + share.getString("nickname", "")
				+ "参加了杨梅旅拍第一季，快来助TA一臂之力吧！"; // 分享描述信息
		// 分享默认图片
		Bitmap thumb = BitmapFactory
				.decodeResource(getResources(), R.drawable.fenxiang);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
		msg.setThumbImage(thumbBmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 0 selects the chat scene, so 1 (or any other value) selects Timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		
		wxApi.sendReq(req);
	}
	//qq分享
	private Tencent mTencent = null;

    /**
     * 分享到QQ
     */
    public void qqshare(String id,String imageurl){
    	// A new Tencent instance is created on each share and kept in the field that
    	// onActivityResult reads.
    	mTencent = Tencent.createInstance(qqAPPID, getApplicationContext());
        Bundle bundle = new Bundle();
        // The QQ share points to the same photo page as the WeChat share and passes imageurl as
        // its picture.
        bundle.putString("targetUrl", "http://api.trip-site.example/index.php/api/share/activtyDetailweb?photoId="+ id);
        
        bundle.putString("title", "杨梅旅拍第一季");
		bundle.putString("imageUrl",imageurl);
		bundle.putString("summary",	"你的朋友" + share.getString("nickname", "") + "参加了杨梅旅拍第一季，快来助TA一臂之力吧！");

        bundle.putString("appName", "杨梅旅拍");
        bundle.putString("cflag", "0x01");


       
            IUiListener listener = new BaseUiListener(){
           
                @Override
                protected void doComplete(JSONObject values) {
                	Toast.makeText(getApplicationContext(), "分享",2000).show();
                	
                }
            };
            mTencent.shareToQQ(Show_worksActivity.this, bundle , listener);
	}
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the QQ activity result to the SDK so the listener passed to shareToQQ can be
		// called. mTencent is assigned only in qqshare.
		mTencent.onActivityResult(requestCode,resultCode,data);

	}
    /**
     * Base QQ callback. It prints errors and prints a fixed line on cancel, and both completion
     * hooks are empty.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
           
        }
        protected void doComplete(JSONObject values) {
        
        }
        @Override
        public void onError(UiError e) {
            System.out.println(e);
        }

        @Override
        public void onCancel() {
            System.out.println("qq已经取消登录");
        }
    }
    /**
     * Packs the four saved user fields into a JSON object under the keys nickname, uid, token and
     * headImg. If put throws, the keys added so far are still returned.
     */
    public String name(String uid,String nickname,String token,String headimg){
	  	JSONObject jsonObj = new JSONObject(); 
        		try {
					jsonObj.put("nickname",nickname);
					jsonObj.put("uid",uid);
					jsonObj.put("token",token);
					jsonObj.put("headImg",headimg);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		return jsonObj.toString();
    }
}
