/*
 * openDatabase copies R.raw.traveling to traveling.sqlite in the app's database folder only when
 * that file is missing, then opens the file, so later runs reuse the copy. closeDatabase closes
 * the handle that openDatabase set, so it must be called after openDatabase.
 */
package com.example.camera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.travleshow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

//语录数据库：第一次使用时从res/raw拷贝出来
public class DBManager {
	public static String DB_PATH;
	private static final String DB_NAME = "traveling.sqlite";
	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
		// DB_PATH is static and is reset by every constructor, so all instances share the folder
		// of the most recent context.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	public void openDatabase() {
		File file = new File(DB_PATH, DB_NAME);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = context.getResources().openRawResource(R.raw.traveling);
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count;
				// Copies in chunks of up to 4096 bytes until read reports the end of the stream.
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
				out.close();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public void closeDatabase() {
		database.close();
	}
}
