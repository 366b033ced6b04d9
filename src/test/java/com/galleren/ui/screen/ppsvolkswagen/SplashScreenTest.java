/*
 * Robolectric tests for SplashScreen. They check that the splash drawable follows the orientation,
 * including a rotation the activity handles without being recreated. They check that the display
 * size lands in Resolution.targetWidth and targetHeight. They check that a long fling in any of
 * the four directions opens WebViewActivity and finishes the splash, while a short one does
 * nothing. The fling helper is also used by the web view and gallery tests.
 */
package com.galleren.ui.screen.ppsvolkswagen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galleren.ppsvolkswagen.utils.Resolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/** Sends a fling of dx, dy pixels in three events, as a finger would. */
	static void fling(Activity activity, float dx, float dy) {
		// All three events share one down time, 10 ms apart, so 200 px is covered in 20 ms: well
		// above the detector's minimum fling speed.
		long t = SystemClock.uptimeMillis();
		// The start point stays inside a phone-sized screen, so both +200 and -200 land on it.
		float x = 240, y = 400;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A MOVE halfway lets the detector track the gesture before the UP.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static int background(SplashScreen splash) {
		ImageView image = (ImageView) splash.findViewById(R.id.imageView);
		// getCreatedFromResId tells which drawable resource the background was loaded from.
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	@Test
	public void opensWithPortraitSplashAndStoresDisplaySize() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		assertEquals(R.drawable.splash_screen, background(splash));
		Point size = new Point();
		splash.getWindowManager().getDefaultDisplay().getSize(size);
		// The size stored in Resolution must match the display's size exactly.
		assertTrue(size.x > 0);
		assertEquals(size.x, Resolution.targetWidth);
		assertEquals(size.y, Resolution.targetHeight);
	}

	@Test
	@Config(qualifiers = "land")
	public void opensWithLandscapeSplash() {
		assertEquals(R.drawable.splashscreen_lanscape, background(Robolectric.setupActivity(SplashScreen.class)));
	}

	@Test
	public void longFlingInAnyDirectionOpensWebViewAndClosesSplash() {
		// The moves are left, up, right and down, each 200 px. A fresh splash is used each time
		// because every successful fling finishes it.
		float[][] moves = { { -200, 0 }, { 0, -200 }, { 200, 0 }, { 0, 200 } };
		for (float[] move : moves) {
			SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
			fling(splash, move[0], move[1]);
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(splash.isFinishing());
		}
	}

	@Test
	public void shortFlingLeavesSplashOpen() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// At 100 px the fling is too short to count.
		fling(splash, -100, 0);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void turningTheDeviceSwapsTheBackgroundInPlace() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		// "+land" adds landscape to the current qualifiers, so the resources now report landscape.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = splash.getResources().getConfiguration();
		controller.configurationChange(landscape);
		// configurationChange recreates an activity unless it handles the change itself. The same
		// instance proves SplashScreen does, and swaps the drawable in place.
		assertEquals(splash, controller.get());
		assertEquals(R.drawable.splashscreen_lanscape, background(splash));
	}
}
