/*
 * The constructor accepts a Context but stores nothing and adds no behaviour.
 */
package com.example.camera;

import android.content.Context;

public class ImageLoader {
	public ImageLoader(Context context) {
	}
}
