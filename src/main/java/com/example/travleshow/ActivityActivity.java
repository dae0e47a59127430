/*
 * Hosts the activity-list web page in a WebView and bridges its JavaScript to native screens: an
 * activity's detail, this screen reopened with another activity id, the rules page, and an issue
 * action. The issue action goes through a Handler built in onResume. The bridge posts message 123
 * to open the gallery, the gallery result posts 134, and 134 hands the picked image Uri to
 * CutActivity. A private "user" preferences file supplies login_flag and records that this screen
 * was opened. The back area and the back key both go to MainTravle and finish this screen.
 */
package com.example.travleshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class ActivityActivity extends Activity {
    private WebView mobView;
    private WebViewClient webViewClient;
    private Handler myhandler;
    private SharedPreferences share;
    private SharedPreferences.Editor myedit;
    private RelativeLayout myback;
    private String activityid;
    private Uri originalUri;
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        class tostring {
            @JavascriptInterface
            public String tostring(String id) {
                System.out.println(id);
                return "injectedObject";
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);
        getActionBar().hide();
        Intent intent = getIntent(); 
        share = getSharedPreferences("user",Context.MODE_PRIVATE);
        myback = (RelativeLayout) findViewById(R.id.myback);
        myback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainTravle.class);
                startActivity(intent);
                finish();

            }
        });
        myedit = share.edit();
        // Written on every create, and commit() writes synchronously before the id is read.
        myedit.putInt("isactivity", 1);
        myedit.commit();
        // May be null when the extra is absent; onPageFinished passes it through String.valueOf,
        // so null reaches the page as the text "null".
        activityid = intent.getStringExtra("activity");
        mobView = (WebView) findViewById(R.id.indexweb);
        WebSettings webSettings = mobView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 1024 * 1024 * 8 = 8,388,608 bytes of app cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // The page's todetail(id) call opens ActivitydetailActivity with the id under "id", the
        // key that screen reads in onCreate. The same class is registered under two JavaScript
        // names, so calls through either name reach this method.
        class request_activitydetail {
            @JavascriptInterface
            public String todetail(String id) {
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.setClass(getApplicationContext(),
                        ActivitydetailActivity.class);
                startActivity(intent);
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new request_activitydetail(),
                "request_todetail_activity");
        mobView.addJavascriptInterface(new request_activitydetail(), "tostring");

        // Starts a new instance of this same screen with the given id under "activity", leaving
        // the current one in the back stack.
        class request_detail {
            @JavascriptInterface
            public String todetail(String id) {
                Intent intent = new Intent();
                intent.putExtra("activity", id);
                intent.setClass(getApplicationContext(), ActivityActivity.class);
                startActivity(intent);
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new request_detail(), "request_detail");

        class request_rule {
            @JavascriptInterface
            public String torule() {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ActivityruleActivity.class);
                startActivity(intent);
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new request_rule(), "request_rule");
        class issue_work {
            @JavascriptInterface
            public String issue() {
                // login_flag other than 1 sends the user to the login screen. Otherwise the
                // gallery is opened through the Handler, because bridge methods run off the main
                // thread.
                if (share.getInt("login_flag", 0) != 1) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            Real_loginActivity.class);
                    startActivity(intent);
                } else {
                    Message message = new Message();
                    message.what = 123;
                    myhandler.sendMessage(message);
                }
                return "injectedObject";
            }
        }
        mobView.addJavascriptInterface(new issue_work(), "issue_work");
        mobView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load and calls the page's start() with the id as a quoted
                // JavaScript string, e.g. id 7 becomes start("7").
                mobView.loadUrl("javascript: start(" + JSONObject.quote(String.valueOf(activityid)) + ")");
                System.out.println("我是id" + activityid);
            }
        });
        mobView.loadUrl("http://lt.photojourney.example/activityAnd/actAnd.html?");
    }

    @Override
    protected void onResume() {
        // A new Handler replaces the old one on every resume. The bridge and onActivityResult
        // always post to the current one.
        myhandler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 123:
                    album();
                    break;
                case 134:
                    // Message 134 is posted only after originalUri has been set, and the Uri
                    // travels to CutActivity under the "Uri" extra.
                    Intent yintent = new Intent(getApplicationContext(),
                            CutActivity.class);
                    yintent.putExtra("Uri", originalUri);
                    startActivity(yintent);
                    break;
                default:
                    break;

                }
                super.handleMessage(msg);
            }

        };
        super.onResume();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result, such as backing out of the gallery, reopens this screen with
        // activity "1" and finishes the current instance.
        if (resultCode == RESULT_CANCELED) {
            Intent it = new Intent(getApplicationContext(),
                    ActivityActivity.class);
            it.putExtra("activity", "1");
            startActivity(it);
            finish();
        }else if (requestCode == 2) {
            if (data != null) {
                originalUri = data.getData();
                if (originalUri != null) {
                    Message msg = new Message();
                    msg.what = 134;
                    myhandler.sendMessage(msg);
                }
            }
            if (requestCode == 1) {
                Intent it = new Intent(getApplicationContext(),
                        CutActivity.class);
                it.setAction("com.example.luo");
                startActivity(it);

            }
        }
    }

    // 创建android 调用手机相册的intent
    public void album() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 选择图片
        super.startActivityForResult(intent, 2);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed (returns true) and leads to MainTravle rather than the previous screen
        // in the stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainTravle.class);
            startActivity(intent);
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}
