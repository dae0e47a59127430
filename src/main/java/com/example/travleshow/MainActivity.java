/*
 * Shows a full-screen splash image, then moves on to the main screen unless the user taps a button
 * first. It starts a `get_where()` request on an `httpget` and schedules a `Timer`. The timer
 * thread only counts ticks and posts message codes to `myhandler`, which runs on the main thread
 * and does all view changes and activity starts. Both buttons cancel the timer and leave this
 * screen: cancel goes to `MainTravle`, join goes to `ActivityActivity`.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.camera.Addpoint;
import com.example.camera.httpget;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	private RelativeLayout real;
	private ImageView starpage;
	private LinearLayout toactivity;
	private Button cancelbutton;
	private Button joinButton;
	/**
	 * Counts timer ticks. It is written only by the timer thread and decides which message each
	 * tick posts.
	 */
	private int timei = 0;
	private Timer startimeTimer;
	private Intent intent;
	private Handler myhandler;

    private httpget myget;
    private Addpoint myaAddpoint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().hide();
        myget = new httpget(getApplicationContext());
        myget.get_where();

		starpage = (ImageView) findViewById(R.id.starpage);
		starpage.setScaleType(ImageView.ScaleType.FIT_XY);
		starpage.setImageResource(R.drawable.splash);
		toactivity = (LinearLayout) findViewById(R.id.toactivity);
		real = (RelativeLayout) findViewById(R.id.real);
		joinButton = (Button) findViewById(R.id.joinbutton);
		cancelbutton = (Button) findViewById(R.id.cancelbutton);
		cancelbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling stops further ticks. A 124 that was already queued is dropped by the
				// `isFinishing()` check in the handler, so `MainTravle` is not started a second
				// time.
				startimeTimer.cancel();
				startActivity(intent);
				MainActivity.this.finish();
			}
		});
		joinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startimeTimer.cancel();
				Intent mIntent = new Intent();
				// The `ActivityActivity` screen is started with the extra "activity" set to "1".
				mIntent.putExtra("activity", "1");
				mIntent.setClass(getApplicationContext(), ActivityActivity.class);
				startActivity(mIntent);
				MainActivity.this.finish();
			}
		});

		intent = new Intent();
		intent.setClass(getApplicationContext(), MainTravle.class);
		// This handler is created in `onCreate` on the main thread, so `handleMessage` runs there.
		// That lets it remove views and start activities on behalf of the timer thread.
		myhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 123:
					real.removeView(starpage);
					break;
				case 124:
					// 在主线程跳转：按钮已跳转（或已退出）时不再跳转
					if (!isFinishing()) {
						startActivity(intent);
						MainActivity.this.finish();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};

		// 跳转(计时)
		startimeTimer = new Timer();
		// The first run comes after 2000 ms and later runs every 700 ms. Tick 1 (at 2000 ms)
		// removes the splash image. `timei` first exceeds 6 on tick 7, at 2000 + 6 × 700 = 6200
		// ms, which cancels the timer and posts 124.
		startimeTimer.schedule(new TimerTask() {
			public void run() {
				timei++;
				System.out.println("已经一秒");
				if (timei == 1) {
					Message message = new Message();
					message.what = 123;
					myhandler.sendMessage(message);

				}
				if (timei > 6) {
					startimeTimer.cancel();
					Message message = new Message();
					message.what = 124;
					myhandler.sendMessage(message);
				}
			}
		}, 2000, 700);

	}

	@Override
	protected void onDestroy() {
		// Stops the timer if this activity is destroyed before the timer reaches 124 or a button
		// is tapped. Calling `cancel` on an already cancelled timer does nothing.
		startimeTimer.cancel();
		super.onDestroy();
	}

}
