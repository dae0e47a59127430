// Stands in for the GL image library's bitmap input: keeps its own copy, as a texture would.
package project.android.imageprocessing.input;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.GLRenderer;

public class ImageResourceInput extends GLRenderer {
	private Bitmap bitmap;

	public ImageResourceInput(FastImageProcessingView view, Bitmap bitmap) {
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override
	protected Bitmap process(Bitmap in) {
		return bitmap;
	}
}
