/*
 * Shows the activity rules web page in a WebView with JavaScript and DOM storage enabled, and
 * closes when the back area is tapped. No JavaScript bridges are registered, so the page cannot
 * call into native code.
 */
package com.example.travleshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class ActivityruleActivity extends Activity {
    private WebView mobView;
    private RelativeLayout myback;
    private WebViewClient webViewClient;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activityrule);
        mobView = (WebView) findViewById(R.id.indexweb);
        getActionBar().hide();
        myback = (RelativeLayout) findViewById(R.id.myback);
        // Tapping back only finishes, returning to the screen below in the stack, such as the
        // activity list that opened the rules.
        myback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });       
        WebSettings webSettings = mobView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The settings match the other web screens: 8,388,608 bytes of app cache, file access on,
        // and UTF-8 as the default encoding.
        webSettings.setAppCacheMaxSize(1024*1024*8);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        mobView.loadUrl("http://lt.photojourney.example/activityAnd/actRuleAnd.html");     
            }
}
