// Stands in for the GL image library's pipeline: renders on the CPU, at once, when asked.
package project.android.imageprocessing;

import java.util.ArrayList;
import java.util.List;

public class FastImageProcessingPipeline {
	FastImageProcessingView view;
	private List<GLRenderer> roots = new ArrayList<GLRenderer>();

	public void addRootRenderer(GLRenderer root) {
		roots.add(root);
	}

	public void startRendering() {
		for (GLRenderer root : roots)
			root.newBitmap(null);
	}

	public void pauseRendering() {
	}
}
