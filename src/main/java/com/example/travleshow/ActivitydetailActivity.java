/*
 * Shows one activity photo's detail page in a WebView and lets its JavaScript call native actions.
 * The page can share to QQ or WeChat, open the activity list, the travel page, the report or login
 * screen, or close this screen. Share calls store the photo id, image URL and scene flag in fields
 * and post message 111 or 112 to a Handler built in onCreate, which then runs qqshare or
 * wechatShare on the main thread. After every page load the page receives a JSON text with the
 * photo id and, when login_flag is 1, the stored user's id, nickname, token and head image.
 * onResume reloads the page, so it also loads again right after onCreate and after returning from
 * login.
 */
package com.example.travleshow;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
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

public class ActivitydetailActivity extends Activity {
    private WebView mobView;
    private WebViewClient webViewClient;
    private RelativeLayout myback;
    private ImageView up;
    private JSONArray mydata;
    // 分享
    private Tencent mTencent = null;
    private IWXAPI api;
    // 分享
    private static final String appid = "YOUR_WECHAT_APP_ID";
    private String id;
    private SharedPreferences share;
    private String image_id;
    /**
     * Scene selector from the page: 0 shares to a WeChat chat, any other value to the timeline.
     */
    private int weichat_flag;
    private String imageurl, logid = "";
    private IWXAPI wxApi;
    private Handler handler;

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activitydetail);
        getActionBar().hide();
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        mobView = (WebView) findViewById(R.id.indexweb);
        share = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The WeChat API is created and registered with the app id once here, before any sendReq
        // call.
        wxApi = WXAPIFactory.createWXAPI(this, appid);
        wxApi.registerApp(appid);
        myback = (RelativeLayout) findViewById(R.id.myback);
        myback.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();

            }
        });
        // Bridge share calls arrive off the main thread, so they hand their work to this Handler,
        // which is created before the bridges are registered.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 111:
                    qqshare(image_id, imageurl);
                    break;
                case 112:
                    // Failures while building or sending the WeChat request, such as a bitmap
                    // error, are printed instead of ending the activity.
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
        WebSettings webSettings = mobView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        class qq_share {
            @JavascriptInterface
            public String toqq(String id, String imageUrl) {
                // Each call overwrites the shared fields before posting. If two calls come close
                // together, both messages use the values of the later one.
                image_id = id;
                imageurl = imageUrl;
                Message message = new Message();
                message.what = 111;
                handler.sendMessage(message);
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new qq_share(), "qq_share");

        class weichat_share {
            @JavascriptInterface
            public String towei(int flag, String id, String imageUrl) {
                image_id = id;
                imageurl = imageUrl;
                weichat_flag = flag;
                Message message = new Message();
                message.what = 112;
                handler.sendMessage(message);
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new weichat_share(), "wei_share");
        class request_mainactivity {
            @JavascriptInterface
            public String toactivity() {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        ActivityActivity.class);
                // Opens the activity list with activity "1", the same default id the list screen
                // uses when it restarts itself.
                intent.putExtra("activity", "1");
                startActivity(intent);
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new request_mainactivity(),
                "request_toactivity");
        class request_tomain {
            @JavascriptInterface
            public String toactivity() {
                // Only closes this screen, returning to whatever screen is below it in the stack.
                finish();
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new request_tomain(), "request_tomain");
        class afeng {
            @JavascriptInterface
            public String tofeng(String id) {
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new afeng(), "afeng");

        class request_detail {
            @JavascriptInterface
            public String todetail(String id) {
                Intent intent = new Intent();
                // The photo id is passed to MytravleActivity under "id".
                intent.putExtra("id", id);
                intent.setClass(getApplicationContext(), MytravleActivity.class);
                startActivity(intent);
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new request_detail(), "request_detail");
        class request_report {
            @JavascriptInterface
            public String toreport(String id) {
                Intent intent = new Intent();
                // The photo id is passed to the report screen under "imageid".
                intent.putExtra("imageid", id);
                intent.setClass(getApplicationContext(), RepotrActivity.class);
                startActivity(intent);
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new request_report(), "request_report");
        class request_login {
            @JavascriptInterface
            public String tologin() {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        Real_loginActivity.class);
                startActivity(intent);
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new request_login(), "request_login");

        mobView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                // Logged-in users send their stored fields. Otherwise the same keys are sent with
                // empty strings, so the page always gets the same JSON shape.
                if (share.getInt("login_flag", 0) == 1) {
                    // The JSON text is quoted as a single JavaScript string. For example, photo
                    // "5" when logged out becomes activityDetailPar("{...\"photoId\":\"5\"...}").
                    mobView.loadUrl("javascript: activityDetailPar("
                            + JSONObject.quote(name(id, share.getString("id", ""),
                                    share.getString("nickname", ""),
                                    share.getString("token", ""),
                                    share.getString("headimage", ""))) + ")");
                } else {
                    mobView.loadUrl("javascript: activityDetailPar("
                            + JSONObject.quote(name(id, "", "", "", "")) + ")");
                }
            }
        });
        mobView.loadUrl("http://lt.photojourney.example/activityAnd/activityDetailAnd.html");
    }

    // 微信分享
    private void wechatShare(int flag, String id, String imageurl)
            throws Exception {
        // The share link is the detail page on the API host, with the photo id appended as the
        // photoId query value.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://api.photojourney.example/index.php/api/share/activtyDetailweb?photoId="
                + id;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "杨梅旅拍第一季";
        msg.description = "你的朋友" + share.getString("nickname", "") + "参加了杨梅旅拍第一季，快来助TA一臂之力吧！";
        // The thumbnail comes from the bundled fenxiang drawable scaled to 150x150, not from the
        // page's image URL.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.fenxiang);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    public static final String qqAPPID = "YOUR_QQ_APP_ID";

    // qq分享

    public void qqshare(String id, String imageurl) {
        // A fresh Tencent instance is created for each share and kept in mTencent, where
        // onActivityResult forwards results to it.
        mTencent = Tencent.createInstance(qqAPPID, getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("targetUrl",
                "http://api.photojourney.example/index.php/api/share/activtyDetailweb?photoId="
                        + id);
        bundle.putString("title", "杨梅旅拍第一季");
        // Unlike the WeChat path, QQ uses the image URL supplied by the page.
        bundle.putString("imageUrl", imageurl);
        bundle.putString(
                "summary",
                "你的朋友" + share.getString("nickname", "")
                        + "参加了杨梅旅拍第一季，快来助TA一臂之力吧！");
        bundle.putString("appName", "杨梅旅拍");
        bundle.putString("cflag", "0x01");
        IUiListener listener = new BaseUiListener() {
            protected void doComplete(JSONObject values) {
                Toast.makeText(getApplicationContext(), "分享", 2000).show();

            }
        };
        mTencent.shareToQQ(this, bundle, listener);
    }

    /**
     * Cancel and error callbacks only print to standard output, and onComplete has an empty body.
     */
    private class BaseUiListener implements IUiListener {

        public void onCancel() {
            System.out.println("qq已经取消登录");

        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError e) {
            System.out.println(e);

        }

    }

    // qq分享
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every activity result is handed to the QQ SDK so it can report the share outcome to its
        // listener.
        mTencent.onActivityResult(requestCode, resultCode, intent);
    }

    public String name(String photoid, String uid, String nickname,
            String token, String headimg) {
        // Builds the JSON object that the page reads. If a put throws, whatever was added so far
        // is still returned as text.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("photoId", photoid);
            jsonObj.put("nickname", nickname);
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            jsonObj.put("headImg", headimg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();

    }

    @Override
    protected void onResume() {
        // Reloading here triggers onPageFinished again, so login state changed on another screen
        // reaches the page.
        mobView.loadUrl("http://lt.photojourney.example/activityAnd/activityDetailAnd.html");
        super.onResume();
    }
}
