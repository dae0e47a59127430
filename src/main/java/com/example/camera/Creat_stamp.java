package com.example.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the postmark: the stamp bitmap into its rectangle and the date over it. Positions are in
 * bitmap units, scaled by scalex/scaley; long is the height, width the width.
 */
public class Creat_stamp {

	public Creat_stamp(Context context) {
	}

	public void draw_stamp(Canvas canvas, Paint paint, Bitmap stampBitmap, int x, int y, int
			long_, int width, int timex, int timey, int timesize, String timecolor,
			String timestring, float scalex, float scaley) {
		Rect src = new Rect(0, 0, stampBitmap.getWidth(), stampBitmap.getHeight());
		Rect dst = new Rect((int) (x * scalex), (int) (y * scaley),
				(int) ((x + width) * scalex), (int) ((y + long_) * scaley));
		canvas.drawBitmap(stampBitmap, src, dst, paint);
		paint.setAntiAlias(true);
		paint.setTextSize(timesize);
		paint.setColor(Color.parseColor("#" + timecolor));
		canvas.drawText(timestring, timex * scalex, timey * scaley, paint);
	}
}
