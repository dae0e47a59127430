// Stands in for the GL image library's renderer: a CPU step that hands its picture on to its targets.
package project.android.imageprocessing;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class GLRenderer {
	private List<GLRenderer> targets = new ArrayList<GLRenderer>();

	public void addTarget(GLRenderer target) {
		targets.remove(target);
		targets.add(target);
	}

	public void removeTarget(GLRenderer target) {
		targets.remove(target);
	}

	void newBitmap(Bitmap in) {
		Bitmap out = process(in);
		for (GLRenderer target : targets)
			target.newBitmap(out);
	}

	protected Bitmap process(Bitmap in) {
		return in;
	}

	protected void show(FastImageProcessingPipeline pipeline, Bitmap bitmap) {
		pipeline.view.show(bitmap);
	}
}
