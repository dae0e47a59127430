/*
 * Crops a picture to the square the user frames. The source comes from the Uri extra or from
 * camera.jpg and is handed to the cutbitmap view, sized to the screen width. On next, the visible
 * square is written to cutpitch.jpg before EditpictureActivity starts. cut.memory() runs on both
 * exits, back and next.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

//裁剪照片的页面
public class CutActivity extends Activity {
	private cutbitmap cut;
	private ImageView cutback;
	private TextView cutnext;
	private int windowwidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut);
		getActionBar().hide();
		windowwidth = getWindowManager().getDefaultDisplay().getWidth();
		cut = (cutbitmap) findViewById(R.id.cut);
		Bitmap bitmap = init_bitmap();
		if (bitmap == null) {
			// A source that cannot be read or decoded closes the screen at once, before the view
			// receives a null bitmap.
			finish();
			return;
		}
		cut.setbitmap(bitmap, windowwidth);
		init_button();
	}

	//相册给Uri，相机写camera.jpg
	public Bitmap init_bitmap() {
		Uri uri = getIntent().getParcelableExtra("Uri");
		if (uri == null)
			return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/camera.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		cut.memory();
		finish();
	}

	// 把 view 显示的正方形存为编辑的源图 cutpitch.jpg（调整页也用它）
	static void saveShown(View view, int size) {
		// The square is size by size pixels, so anything the view draws beyond it is cut off.
		// Example: a 1080-wide display gives a 1080x1080 JPEG at quality 100.
		Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(square));
		try {
			FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "cutpitch.jpg"));
			square.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// recycle releases the pixel memory right away, because the bitmap is not used after
		// compressing.
		square.recycle();
	}

	public void init_button() {
		cutback = (ImageView) findViewById(R.id.cutback);
		cutnext = (TextView) findViewById(R.id.cutnext);
		cutback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//保存显示的正方形，进入编辑
		cutnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveShown(cut, windowwidth);
				cut.memory();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), EditpictureActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
