/*
 * saveImageToGallery names each copy after the current time in milliseconds, so repeated saves
 * produce separate files. It copies the bytes unchanged, without re-encoding. The scan broadcast
 * is sent only when the copy finishes without an IOException.
 */
package com.example.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the finished card cutpitch3.jpg into the pictures folder and tells the media scanner.
 */
public class Savebitmap {
	private Context context;

	public Savebitmap(Context context) {
		this.context = context;
	}

	public void saveImageToGallery() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), "cutpitch3.jpg"));
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Returning here keeps a failed copy out of the media scan and skips the success
			// printout.
			return;
		}
		System.out.println("保存到" + file);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
