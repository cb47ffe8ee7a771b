/*
 * Plays a GIF from a raw resource, redrawing continuously while it is not paused. onDraw takes the
 * frame time as the uptime clock minus mMovieStart, modulo the duration. setPaused moves
 * mMovieStart on resume so playback continues from the frozen frame. Once a movie is decoded, the
 * view measures to its size.
 */
package com.norvolia.tangpai.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.norvolia.tangpai.R;

/**
 * Plays the GIF named by the gif attribute with android.graphics.Movie; it stands still while
 * paused.
 */
public class GifMovieView extends View {
	private Movie mMovie;
	private long mMovieStart;
	/**
	 * Last frame time in milliseconds; it is kept while paused, so the same frame is redrawn.
	 */
	private int mCurrentAnimationTime;
	private boolean mPaused;

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifMoviewViewStyle);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView, defStyle,
				R.style.Widget_GifMoviewView);
		int gif = array.getResourceId(R.styleable.GifMoviewView_gif, -1);
		mPaused = array.getBoolean(R.styleable.GifMoviewView_paused, false);
		array.recycle();
		if (gif != -1) {
			mMovie = Movie.decodeStream(getResources().openRawResource(gif));
		}
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
		// 继续播放时从暂停的那一帧接着走
		if (!paused) {
			// Example: paused at 300 ms and resumed at uptime 10000, the start becomes 9700, so
			// the next frame is again at 300 ms.
			mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(mMovie.width(), mMovie.height());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		if (!mPaused) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			// A zero duration counts as 1000 ms, which also keeps the modulo from dividing by
			// zero.
			int duration = mMovie.duration() == 0 ? 1000 : mMovie.duration();
			mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
			// Invalidating inside onDraw schedules the next frame, so the animation keeps running
			// until paused.
			invalidate();
		}
		mMovie.setTime(mCurrentAnimationTime);
		mMovie.draw(canvas, 0, 0);
	}
}
