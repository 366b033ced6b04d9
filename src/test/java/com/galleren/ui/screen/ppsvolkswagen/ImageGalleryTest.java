/*
 * Robolectric tests for ImageGallery, opened by following the CapturePics link in WebViewActivity
 * so that the intent carries CVID 42. The helpers press buttons by their label. They play the
 * camera by writing a JPEG to the file named in the capture intent and then delivering the result.
 * They read back the shown bitmap and the dot colours. ImageGallery.idsImagesgot is static, so it
 * outlives a recreated activity, and the tests count on that. Saving is tested against a
 * HalcyonServiceStub started mid-test.
 */
package com.galleren.ui.screen.ppsvolkswagen;

import static com.galleren.ui.screen.ppsvolkswagen.WebViewActivityTest.alert;
import static com.galleren.ui.screen.ppsvolkswagen.WebViewActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import halcyon.HalcyonServiceStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<ImageGallery> controller;
	private ImageGallery gallery;
	/**
	 * When set, takePicture recreates the activity between writing the photo and delivering the
	 * result, so a new instance receives it.
	 */
	private boolean recreatedWhileCameraIsInFront;

	/** Opens the gallery the way the dealer site's CapturePics page does. */
	@Before
	public void openFromWebView() {
		// The gallery is reached through the splash screen, then the web view, then the
		// CapturePics link, so it gets the very intent the app builds.
		WebViewActivity web = WebViewActivityTest.openWebView();
		WebViewActivityTest.visit((WebView) web.findViewById(R.id.pps_webview),
				WebViewActivityTest.SITE + "ConsumerRequest/CapturePics?cvid=42");
		Intent intent = shadowOf(web).getNextStartedActivityForResult().intent;
		// setup drives the activity through create, start and resume until it is visible.
		controller = Robolectric.buildActivity(ImageGallery.class, intent).setup();
		gallery = controller.get();
	}

	private void press(String word) {
		ArrayList<View> buttons = new ArrayList<View>();
		// findViewsWithText matches any text containing the word, ignoring case, and only under
		// R.id.relative. The first match is clicked, and get(0) throws if nothing matches.
		gallery.findViewById(R.id.relative).findViewsWithText(buttons, word, View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
	}

	/**
	 * Gives the device a camera, mounted external storage and a media provider. With only the
	 * camera, cameraNeedsOneAndAPlaceForThePhoto shows that no picture is taken.
	 */
	private void giveCamera() {
		shadowOf(gallery.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under the MediaStore authority, which answers the media calls the
		// camera flow makes.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media scanner, which Android asks for the URI that a camera writes to when the
	 * app targets an API below 30; here the camera writes to the file itself.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Whatever the method name, the answer is the file URI of the given path under
			// EXTRA_STREAM.
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider count as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every other operation does nothing: queries and getType give null, insert gives no
			// URI, and delete and update report 0 rows.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Does the camera's part: writes a 320x480 JPEG of one colour where it is asked to, or cancels. */
	private File takePicture(int color, int result) throws IOException {
		press("Camera");
		// The camera was started for a result, and its intent names the target file in
		// EXTRA_OUTPUT.
		Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The gallery must choose an IMG_FILE…jpg name inside a folder called captureDir.
		assertTrue(photo.getName().matches("IMG_FILE.*\\.jpg"));
		assertEquals("captureDir", photo.getParentFile().getName());
		// The photo is 320 wide so the scale-down can be seen: the photo test expects 160, half of
		// it.
		Bitmap picture = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		FileOutputStream out = new FileOutputStream(photo);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		if (recreatedWhileCameraIsInFront)
			gallery = controller.recreate().get();
		// The result carries no data, so the photo can reach the gallery only through the file it
		// named.
		shadowOf(gallery).receiveResult(camera, result, null);
		return photo;
	}

	private int dotColor(int index) {
		// Dot i is the i-th TextView under image_count; blue marks the image shown.
		return ((TextView) ((LinearLayout) gallery.findViewById(R.id.image_count)).getChildAt(index)).getCurrentTextColor();
	}

	private Bitmap shownImage() {
		// Walks first children down from galleryflingimages to the ImageView. Any change to that
		// nesting breaks the casts.
		ViewGroup fling = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.galleryflingimages)).getChildAt(0);
		ImageView image = (ImageView) ((ViewGroup) fling.getChildAt(0)).getChildAt(0);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 15 s, idling the main looper each time so work posted from a
		// background upload, such as its dialog, can run.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void backClosesAndHomeReturnsToWebView() {
		press("Home");
		Intent home = shadowOf(gallery).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), home.getComponent().getClassName());
		// The flags must be exactly CLEAR_TOP, with no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		// Home leaves the gallery open, and only Back finishes it.
		assertFalse(gallery.isFinishing());
		press("Back");
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void cameraNeedsOneAndAPlaceForThePhoto() {
		press("Camera");
		alert("Camera is not available");
		shadowOf(gallery.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		press("Camera");
		// Having the feature is not enough without mounted storage and the media provider: the
		// press only ends in this toast.
		assertEquals("Picture was not taken", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoIsAddedScaledDownWithItsDotAndTheFileDeleted() throws IOException {
		giveCamera();
		File photo = takePicture(Color.RED, Activity.RESULT_OK);
		// The gallery deletes the captured file once it has taken the image in.
		assertFalse(photo.exists());
		assertEquals(1, ImageGallery.idsImagesgot.size());
		// A 320 x 480 photo is shown 160 wide.
		assertEquals(160, shownImage().getWidth());
		assertEquals(Color.BLUE, dotColor(0));

		// A cancelled capture shows a toast and adds nothing to the list.
		takePicture(Color.GREEN, Activity.RESULT_CANCELED);
		assertEquals("Picture was not taken", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ImageGallery.idsImagesgot.size());
	}

	@Test
	public void photoTakenWhileTheGalleryIsRecreatedJoinsTheEarlierOnes() throws IOException {
		giveCamera();
		takePicture(Color.RED, Activity.RESULT_OK);
		// The next capture runs across a recreation of the activity.
		recreatedWhileCameraIsInFront = true;
		File photo = takePicture(Color.GREEN, Activity.RESULT_OK);
		assertFalse(photo.exists());
		// Both images are kept because the list is static; the grey second dot shows the view
		// stays on the first image.
		assertEquals(2, ImageGallery.idsImagesgot.size());
		assertEquals(Color.rgb(50, 50, 50), dotColor(1));
	}

	@Test
	public void flingShowsTheNextImageAndMovesTheBlueDot() throws IOException {
		giveCamera();
		takePicture(Color.RED, Activity.RESULT_OK);
		takePicture(Color.GREEN, Activity.RESULT_OK);
		assertEquals(Color.BLUE, dotColor(0));
		assertEquals(Color.rgb(50, 50, 50), dotColor(1));

		// A 200 px leftward swipe goes past FlingGallery's 120 px limit. Down at x 240 and up at x
		// 40 makes distanceX 200, so the next image shows.
		SplashScreenTest.fling(gallery, -200, 0);
		assertEquals(ImageGallery.idsImagesgot.get(1), shownImage());
		assertEquals(Color.rgb(50, 50, 50), dotColor(0));
		assertEquals(Color.BLUE, dotColor(1));

		// At the last image another left fling changes nothing, and a right fling goes back to the
		// first.
		SplashScreenTest.fling(gallery, -200, 0);
		assertEquals(ImageGallery.idsImagesgot.get(1), shownImage());
		SplashScreenTest.fling(gallery, 200, 0);
		assertEquals(ImageGallery.idsImagesgot.get(0), shownImage());
		assertEquals(Color.BLUE, dotColor(0));
	}

	@Test
	public void saveReportsARefusalElseSendsEachImageWithItsCvidAndClosesWithResultOk() throws Exception {
		giveCamera();
		takePicture(Color.RED, Activity.RESULT_OK);
		// No service is running yet, so the save is refused.
		press("Save Images");
		waitFor(() -> "Image not saved".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		// Started only now, the stub stores uploads under folder/42.
		HalcyonServiceStub service = new HalcyonServiceStub(HalcyonServiceStub.PORT, folder.getRoot());
		service.start();
		try {
			takePicture(Color.GREEN, Activity.RESULT_OK);
			press("Save Images");
			waitFor(() -> "Image saved successfully".equals(
					String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
			// Pressing OK on the success dialog finishes the gallery with RESULT_OK.
			waitFor(gallery::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
			File[] saved = new File(folder.getRoot(), "42").listFiles();
			// Both images go up, including the one whose earlier save failed.
			assertEquals(2, saved.length);
			int first = BitmapFactory.decodeFile(saved[0].getPath()).getPixel(0, 0);
			int second = BitmapFactory.decodeFile(saved[1].getPath()).getPixel(0, 0);
			// The order of listFiles is not fixed, so XOR only demands that exactly one saved file
			// is the red photo.
			assertTrue(Color.red(first) > 200 ^ Color.red(second) > 200);
		} finally {
			service.stop();
		}
	}

	@Test
	public void saveNeedsNetworkAndAnImage() {
		// With no image, the image alert appears first.
		press("Save Images");
		alert("Please capture an image to save");
		ConnectivityManager connectivity = (ConnectivityManager) gallery.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Here there is still no image, yet the network alert shows, so the network is checked
		// before the image.
		press("Save Images");
		alert("Network not Available");
	}
}
