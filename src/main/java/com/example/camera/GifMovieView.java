/*
 * Plays an animated GIF from a raw resource by redrawing itself in a loop. onDraw maps the time
 * elapsed since the first drawn frame onto the movie's duration, then invalidates again while not
 * paused. Once a movie is set, the view measures exactly to the movie's size.
 */
package com.example.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

//播放gif的加载动画
public class GifMovieView extends View {
	private Movie movie;
	private long start;
	private boolean paused;

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int id) {
		movie = Movie.decodeStream(getResources().openRawResource(id));
		requestLayout();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			setMeasuredDimension(movie.width(), movie.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null)
			return;
		long now = SystemClock.uptimeMillis();
		// start stays 0 until the first frame is drawn, so the animation's clock starts then, not
		// at setMovieResource.
		if (start == 0)
			start = now;
		if (!paused)
			movie.setTime((int) ((now - start) % Math.max(movie.duration(), 1)));
		movie.draw(canvas, 0, 0);
		if (!paused)
			invalidate();
	}
}
