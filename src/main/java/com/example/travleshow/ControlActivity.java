/*
 * Tunes the shown picture with a single seek bar whose meaning comes from the style extra. Styles
 * 0, 1, 3 and 4 update the tempercolor view live while dragging, and style 2 runs once on release.
 * Confirm saves what the view shows through CutActivity.saveShown and answers result 1. Back
 * answers RESULT_CANCELED and saves nothing.
 */
package com.example.travleshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

//微调页面：style 0曝光 1对比度 2锐度 3饱和度 4色温
public class ControlActivity extends Activity {
	private tempercolor picture;
	private SeekBar seekbar;
	private ImageView controlback;
	private TextView controlok;
	private int style;
	private int windowwidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		getActionBar().hide();
		windowwidth = getWindowManager().getDefaultDisplay().getWidth();
		style = getIntent().getIntExtra("style", 0);
		init_seekbar();
		init_button();
	}

	public void init_seekbar() {
		picture = (tempercolor) findViewById(R.id.picture);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				switch (style) {
				case 0:
					// Progress 50 maps to 0; lower values give negative offsets. Example: progress
					// 20 gives -30.
					picture.setbrightness(progress - 50);
					break;
				case 1:
					// Dividing by a float keeps fractions. Example: progress 85 gives 1.0, and 42
					// gives about 0.49.
					picture.setduibi(progress / 85f);
					break;
				case 3:
					picture.settemp(progress * 2);
					break;
				case 4:
					// The first and third arguments move in opposite directions. Example: progress
					// 70 gives 1.2, 1, 0.8, and progress 50 leaves all three at 1.
					picture.setwendu(1 + (progress - 50) / 100f, 1, 1 - (progress - 50) / 100f);
					break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// 锐化较慢且运行中会丢弃新请求，只在松手时按最终值做一次
				if (style == 2)
					picture.setbitmap(bar.getProgress() / 10);
			}
		});
	}

	public void init_button() {
		controlback = (ImageView) findViewById(R.id.controlback);
		controlok = (TextView) findViewById(R.id.controlok);
		controlback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		//保存调整后的图片作为编辑的源图
		controlok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CutActivity.saveShown(picture, windowwidth);
				setResult(1);
				finish();
			}
		});
	}
}
