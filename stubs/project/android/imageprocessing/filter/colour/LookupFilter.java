// Stands in for the GL image library's lookup filter: maps each pixel through a 512x512 colour table (64-step cube in 8x8 tiles) on the CPU.
package project.android.imageprocessing.filter.colour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import project.android.imageprocessing.GLRenderer;

public class LookupFilter extends GLRenderer {
	private int[] table = new int[512 * 512];

	public LookupFilter(Context context, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		BitmapFactory.decodeResource(context.getResources(), id, options).getPixels(table, 0, 512, 0, 0, 512, 512);
	}

	@Override
	protected Bitmap process(Bitmap in) {
		int w = in.getWidth(), h = in.getHeight();
		int[] pixels = new int[w * h];
		in.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = map(pixels[i]);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	// trilinear between the 8 table entries around the colour
	private int map(int c) {
		float[] s = { Color.red(c) * 63f / 255, Color.green(c) * 63f / 255, Color.blue(c) * 63f / 255 };
		float[] out = new float[3];
		for (int k = 0; k < 8; k++) {
			float weight = 1;
			int[] n = new int[3];
			for (int j = 0; j < 3; j++) {
				int lo = (int) s[j];
				boolean up = (k >> j & 1) == 1;
				n[j] = up ? Math.min(lo + 1, 63) : lo;
				weight *= up ? s[j] - lo : 1 - (s[j] - lo);
			}
			int t = table[(n[2] / 8 * 64 + n[1]) * 512 + n[2] % 8 * 64 + n[0]];
			out[0] += weight * Color.red(t);
			out[1] += weight * Color.green(t);
			out[2] += weight * Color.blue(t);
		}
		return Color.argb(Color.alpha(c), Math.round(out[0]), Math.round(out[1]), Math.round(out[2]));
	}
}
