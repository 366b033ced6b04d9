/*
 * Robolectric tests for WebViewActivity. Robolectric's WebView loads nothing, so the tests call
 * its WebViewClient directly and fill ShadowWebView's history by hand. The special addresses are
 * followed through visit: other media pages, CapturePics, ReStart.htm, Close.htm, links with
 * mobileNo, and tel:. The static helpers openWebView, visit, alert and click are shared with
 * ImageGalleryTest.
 */
package com.galleren.ui.screen.ppsvolkswagen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * Links inside the site are visited over http. The launch address is https, with dealerId 4
	 * and the device id as uDID.
	 */
	static final String SITE = "http://consumerapp.autodealer.example/";
	static final String LAUNCH_URL = "https://consumerapp.autodealer.example/Home/Index?dealerId=4&uDID=device42";

	private WebViewActivity activity;
	private WebView webView;
	private ShadowWebView shadowWebView;
	private WebViewClient client;

	@Before
	public void openFromSplash() {
		// The ANDROID_ID is set before opening so the launch URL carries uDID=device42.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device42");
		activity = openWebView();
		webView = (WebView) activity.findViewById(R.id.pps_webview);
		shadowWebView = shadowOf(webView);
		client = shadowWebView.getWebViewClient();
		// Puts the launch URL into the history so that going back from a later page lands on it.
		shadowWebView.pushEntryToHistory(shadowWebView.getLastLoadedUrl());
	}

	/** Starts the app at its splash screen and flings to the web view, as a user does. */
	static WebViewActivity openWebView() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// A 200 px left fling is long enough to leave the splash.
		SplashScreenTest.fling(splash, -200, 0);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// The web view gets exactly the intent the splash started.
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	/** A link the user follows: it loads in the WebView, then the page finishes. */
	static void visit(WebView webView, String url) {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// True means the activity handles the link itself. The history entry and onPageFinished
		// then stand in for what a real WebView would do.
		assertTrue(client.shouldOverrideUrlLoading(webView, url));
		shadowOf(webView).pushEntryToHistory(url);
		client.onPageFinished(webView, url);
	}

	static AlertDialog alert(String message) {
		// Idling first lets a posted dialog appear. The call throws if no dialog has ever shown.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	static void click(AlertDialog dialog, int button) {
		// Idling after the click runs whatever the button's handler posted.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensTheDealerSiteForThisDeviceWithTheProgressBar() {
		assertEquals(LAUNCH_URL, shadowWebView.getLastLoadedUrl());
		// The progress bar shows from launch until a page finishes loading.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_progress_bar).getVisibility());
		visit(webView, SITE + "Inventory");
		assertEquals(SITE + "Inventory", shadowWebView.getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.webview_progress_bar).getVisibility());
	}

	@Test
	public void launchUrlHasAnEmptyUdidWithoutDeviceId() {
		// With no ANDROID_ID, uDID is left empty rather than becoming "null".
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		WebView page = (WebView) openWebView().findViewById(R.id.pps_webview);
		assertEquals(LAUNCH_URL.replace("device42", ""), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void pageWithoutNetworkShowsBackgroundAndAlertWhoseOkCloses() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When a page starts with no network, the progress bar is hidden, the background image
		// shows, and the alert's neutral button finishes the activity.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		client.onPageStarted(webView, SITE + "Inventory", null);
		assertEquals(View.GONE, activity.findViewById(R.id.webview_progress_bar).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.background_image_view).getVisibility());
		click(alert("Network not available"), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherMediaPageGoesBackAndOpensTheLinkInChrome() {
		visit(webView, SITE + "Others/OtherMediaPages?link=http://media.example/dealer");
		// The web view goes back to the launch page, and the link opens through an explicit Chrome
		// component.
		assertEquals(LAUNCH_URL, webView.getUrl());
		Intent chrome = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.chrome/com.android.chrome.Main", chrome.getComponent().flattenToString());
		assertEquals(Uri.parse("http://media.example/dealer"), chrome.getData());
	}

	@Test
	public void otherMediaPageOpensTheLinkWithActionViewWithoutChrome() {
		Uri link = Uri.parse("http://media.example/dealer");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), browser);
		// With activity checks on, only intents that resolve can start. Only a plain ACTION_VIEW
		// of the link is made to resolve, so the Chrome intent cannot start and that ACTION_VIEW
		// is what gets started instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		visit(webView, SITE + "Others/OtherMediaPages?link=" + link);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getData());
	}

	@Test
	public void capturePicsOpensTheGalleryAndReloadsWhenItSaved() {
		visit(webView, SITE + "ConsumerRequest/CapturePics?cvid=42");
		assertEquals(LAUNCH_URL, webView.getUrl());
		// peek leaves the intent in place, and receiveResult needs it. CVID comes from the cvid
		// query parameter.
		Intent gallery = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(ImageGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals("42", gallery.getStringExtra("CVID"));
		// A cancelled gallery leaves CapturePics as the last loaded page. Only RESULT_OK loads the
		// launch URL again.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, new Intent());
		assertEquals(SITE + "ConsumerRequest/CapturePics?cvid=42", shadowWebView.getLastLoadedUrl());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		assertEquals(LAUNCH_URL, shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void closeClosesAndRestartGoesBackToTheSplash() {
		// ReStart.htm goes back to the launch page and starts SplashScreen with CLEAR_TOP alone.
		// It also finishes this activity.
		visit(webView, SITE + "ReStart.htm");
		assertEquals(LAUNCH_URL, webView.getUrl());
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, splash.getFlags());
		assertTrue(activity.isFinishing());

		// A fresh activity is opened because the first one has finished.
		WebViewActivity other = openWebView();
		visit((WebView) other.findViewById(R.id.pps_webview), SITE + "Close.htm");
		assertTrue(other.isFinishing());
	}

	@Test
	public void mobileNumberAsksBeforeCallingAndReloadsAVaryPage() {
		visit(webView, SITE + "Home/ContactUs");
		// The mobile number is asked about first. The positive button dials with ACTION_CALL on
		// tel:. With vary in the address, the earlier ContactUs page becomes the last loaded one.
		visit(webView, SITE + "Home/ContactUs?vary=1&mobileNo=5551234");
		AlertDialog ask = alert("Do you want to place a call to \n 5551234");
		click(ask, DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5551234"), call.getData());
		assertEquals(SITE + "Home/ContactUs", shadowWebView.getLastLoadedUrl());

		// Without vary, the negative button starts no call and leaves the mobileNo page as it was.
		visit(webView, SITE + "Dealer?id=1&mobileNo=5550000");
		click(alert("Do you want to place a call to \n 5550000"), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(SITE + "Dealer?id=1&mobileNo=5550000", shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void mobileNumberWithoutPhoneSaysNotAvailableAlsoAfterBackClosedIt() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A phone type of NONE means the device cannot place calls.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		visit(webView, SITE + "Home/ContactUs?dealer=4&mobileNo=5551234");
		// The alert is closed with Back. The next mobileNo link must still show it again.
		alert("This feature is not available").onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		visit(webView, SITE + "Home/ContactUs?dealer=4&mobileNo=5550000");
		AlertDialog again = alert("This feature is not available");
		assertTrue(again.isShowing());
		// Its positive button starts nothing.
		click(again, DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void telPageDoesNotDialOnThisApiLevel() {
		// At the SDK level these tests run on, a tel: link neither dials nor goes back.
		visit(webView, "tel:5551234");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, shadowWebView.getGoBackInvocations());
	}

	@Test
	public void backKeyGoesBackInHistoryThenCloses() {
		visit(webView, SITE + "Inventory");
		// The first Back goes back through the history to the launch page. The second, with no
		// history left, finishes the activity.
		pressBack();
		assertEquals(LAUNCH_URL, webView.getUrl());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	private void pressBack() {
		// Both halves of the key press are sent, so handling on either down or up is covered.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void optionsMenuHoldsSettings() {
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		// The menu holds exactly one item, Settings.
		assertEquals(1, menu.size());
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());
	}
}
