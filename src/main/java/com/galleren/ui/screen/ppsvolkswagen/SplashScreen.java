/*
 * Shows a splash image that matches the current orientation and stores the screen size in
 * Resolution for later scaling. When the user flings far enough in any direction, it opens
 * WebViewActivity and finishes itself. Every touch goes through dispatchTouchEvent into a
 * GestureDetector, whose listener calls moveToMainScreen. onConfigurationChanged swaps the
 * background the same way onCreate chose it.
 */
package com.galleren.ui.screen.ppsvolkswagen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galleren.ppsvolkswagen.utils.Resolution;

public class SplashScreen extends Activity {

	protected boolean _active = true;
	protected int _splashTime = 1000;
	private ImageView splashImage;
	WindowManager windowManager;
	private GestureDetector gestureDetector = null;
	/**
	 * A fling must travel more than this many pixels along one axis before the splash screen is
	 * left.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private float scaleX;
	private float scaleY;
	boolean leftSwipe;
	boolean rightSwipe;
	String getleftSwipe;
	String getRightSwipe;
	Point size = new Point();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		splashImage = (ImageView) findViewById(R.id.imageView);
		windowManager = getWindowManager();
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			splashImage.setBackgroundResource(R.drawable.splash_screen);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			splashImage.setBackgroundResource(R.drawable.splashscreen_lanscape);
		}
		// Display.getSize exists only from API 13, so older devices read the width and height
		// straight from the Display.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			windowManager.getDefaultDisplay().getSize(size);
			Resolution.targetWidth = size.x;
			Resolution.targetHeight = size.y;
		} else {
			Display display = windowManager.getDefaultDisplay();
			Resolution.targetWidth = display.getWidth();
			Resolution.targetHeight = display.getHeight();
		}

		// The float cast avoids integer division: a target width of 720 against a current width of
		// 480 gives 1.5 rather than 1.
		scaleX = (float) Resolution.targetWidth / Resolution.currentWidth;
		scaleY = (float) Resolution.targetHeight / Resolution.currentHeight;
		getleftSwipe = null;
		getRightSwipe = null;
		gestureDetector = new GestureDetector(new MyGestureDetector());
	}

	public void moveToMainScreen() {
		Intent mainIntent = new Intent(SplashScreen.this, WebViewActivity.class);
		SplashScreen.this.startActivity(mainIntent);
		SplashScreen.this.finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views still get the event, but the detector's answer is returned, so a fling is seen
		// even when a child view consumes the touch.
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			super.onFling(e1, e2, velocityX, velocityY);
			try {
				// Axes are checked left, up, right, then down; a fling from x=400 to x=250 moves
				// 150 pixels, which exceeds 120 and opens the main screen.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					moveToMainScreen();
				} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
					moveToMainScreen();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					moveToMainScreen();
				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
					moveToMainScreen();
				}
			} catch (Exception e) {
			}
			// Returning false leaves the fling marked as unhandled, even after the main screen has
			// been started.
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
		try {
			// Picks the same drawable per orientation as onCreate; the null checks guard against a
			// missing image view.
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

				if (splashImage != null) {
					splashImage.setBackgroundResource(R.drawable.splash_screen);
				}
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				if (splashImage != null) {
					splashImage
							.setBackgroundResource(R.drawable.splashscreen_lanscape);
				}
			}
		} catch (Exception e) {
		}
	}
}
