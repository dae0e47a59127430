package com.example.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws one line with its baseline at (x*scalex, y*scaley). Alignment 1 starts the text at x,
 * 0 ends it at x.
 */
public class Drawtext {

	public Drawtext(Context context) {
	}

	public void drawtext(Canvas canvas, Paint paint, String text, int x, int y, int size,
			float scalex, float scaley, String color, Typeface typeface, int alignment) {
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		paint.setColor(Color.parseColor(color));
		paint.setTypeface(typeface);
		paint.setTextAlign(alignment == 1 ? Paint.Align.LEFT : Paint.Align.RIGHT);
		canvas.drawText(text, x * scalex, y * scaley, paint);
	}
}
