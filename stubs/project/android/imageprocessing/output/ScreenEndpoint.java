// Stands in for the GL image library's screen output: shows its input in the pipeline's view.
package project.android.imageprocessing.output;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.GLRenderer;

public class ScreenEndpoint extends GLRenderer {
	private FastImageProcessingPipeline pipeline;

	public ScreenEndpoint(FastImageProcessingPipeline pipeline) {
		this.pipeline = pipeline;
	}

	@Override
	protected Bitmap process(Bitmap in) {
		show(pipeline, in);
		return in;
	}
}
