/*
 * A process-wide static map from key to Bitmap. put replaces any bitmap already stored under the
 * same key.
 */
package com.example.travleshow;

import android.graphics.Bitmap;

import java.util.HashMap;

//内存中的图片缓存
public class ImageCache {
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
