/*
 * Shows an about screen whose version label is filled from the installed package's version name,
 * and closes when the back area is tapped.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutActivity extends Activity{
    private RelativeLayout realback;
    private ImageView upshare;
    private TextView version;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getActionBar().hide();
        init();
    }
    public void init() {
        realback = (RelativeLayout) findViewById(R.id.realback);
        upshare = (ImageView) findViewById(R.id.upshare);
        version = (TextView) findViewById(R.id.version);
        // The tap first swaps the icon to the return drawable and then finishes the activity.
        realback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                upshare.setImageResource(R.drawable.return_mx);
                finish();
            }
        });
        PackageManager manager = AboutActivity.this.getPackageManager();
        try {
            // Flag 0 requests no extra package details, since only versionName is read. If the
            // lookup throws, the label keeps its layout text and the stack trace is printed.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version.setText("版本号  "+info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
