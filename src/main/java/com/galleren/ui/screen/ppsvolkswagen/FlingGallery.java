/*
 * setAdapter stores the adapter and shows a start position. After that, the owner must hand each
 * touch to onGalleryTouchEvent, because nothing here overrides onTouchEvent. The GestureDetector
 * turns a horizontal fling into show(position ± 1), which swaps the single child and recolours the
 * static ImageGallery.page_text dots.
 */
package com.galleren.ui.screen.ppsvolkswagen;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows one view of its adapter at a time; a horizontal fling shows the next or the previous one.
 * In ImageGallery it keeps the dot indicator ImageGallery.page_text in step.
 */
public class FlingGallery extends FrameLayout {

	/**
	 * The distance is in pixels along x.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private final String activityName;
	private final GestureDetector gestureDetector;
	private Adapter adapter;
	private int position;

	public FlingGallery(Context context, String activityName) {
		super(context);
		this.activityName = activityName;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A positive value means the finger moved left, which asks for the next item. For
				// example, down at x 240 and up at x 40 gives 200, so the result is position + 1.
				float distanceX = e1.getX() - e2.getX();
				// Only the distance travelled is checked, never velocity. Under 120 px across, or
				// more vertical than horizontal travel, is not a page turn.
				if (Math.abs(distanceX) < SWIPE_MIN_DISTANCE
						|| Math.abs(distanceX) < Math.abs(e1.getY() - e2.getY())) {
					return false;
				}
				return show(distanceX > 0 ? position + 1 : position - 1);
			}
		});
	}

	public void setAdapter(Adapter adapter, int position) {
		this.adapter = adapter;
		show(position);
	}

	/** Returns whether the gallery took the event. */
	public boolean onGalleryTouchEvent(MotionEvent event) {
		// Events are refused until setAdapter has run, so show never reads a null adapter.
		return adapter != null && gestureDetector.onTouchEvent(event);
	}

	private boolean show(int newPosition) {
		// Past either end, or with an empty adapter, the position and the child stay as they were
		// and the fling counts as not taken.
		if (newPosition < 0 || newPosition >= adapter.getCount()) {
			return false;
		}
		position = newPosition;
		// The old child is read before removeAllViews so it can be passed to the adapter as the
		// view to reuse.
		View current = getChildAt(0);
		removeAllViews();
		addView(adapter.getView(position, current, this));
		TextView[] dots = ImageGallery.page_text;
		// Only a gallery built for ImageGallery touches the dots: the current index turns blue and
		// every other dot turns grey (50, 50, 50).
		if (ImageGallery.class.getName().equals(activityName) && dots != null) {
			for (int i = 0; i < dots.length; i++) {
				dots[i].setTextColor(i == position ? Color.BLUE : Color.rgb(50, 50, 50));
			}
		}
		return true;
	}
}
