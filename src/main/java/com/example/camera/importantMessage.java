/*
 * Holds a process-wide preview Bitmap and the external-storage path of cutpitch4.jpg, plus a
 * helper that recycles that bitmap.
 */
package com.example.camera;

import android.graphics.Bitmap;
import android.os.Environment;

public class importantMessage {

	// 预览Bitmap
	public static Bitmap pasteBitmap;
	public static String picture3 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/cutpitch4.jpg";

	// 回收预览图资源
	public static void toRecyle_pasteBitmap() {

		if (pasteBitmap.isRecycled()) {
		} else {
			pasteBitmap.recycle();
			pasteBitmap = null;
		}

	}

}
