// Stands in for the GL image library's JPEG output: writes its input to path + ".jpg".
package project.android.imageprocessing.output;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import project.android.imageprocessing.GLRenderer;

public class JPGFileEndpoint extends GLRenderer {
	private String path;

	public JPGFileEndpoint(Context context, boolean storeToMedia, String path, boolean increment) {
		this.path = path;
	}

	@Override
	protected Bitmap process(Bitmap in) {
		try {
			FileOutputStream out = new FileOutputStream(path + ".jpg");
			in.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
}
