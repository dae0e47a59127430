// Stands in for the GL image library's surface view: a plain view showing the last rendered picture.
package project.android.imageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class FastImageProcessingView extends View {
	private Bitmap shown;

	public FastImageProcessingView(Context context) {
		super(context);
	}

	public void setPipeline(FastImageProcessingPipeline pipeline) {
		pipeline.view = this;
	}

	public void requestRender() {
		invalidate();
	}

	void show(Bitmap bitmap) {
		shown = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shown != null)
			canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}
}
