/*
 * Hosts one full-screen WebView that opens the dealer consumer site with the dealer id and the
 * device's ANDROID_ID, and turns certain page URLs into native actions. onCreate finds the views
 * and builds the launch URL. launchWebView then sets up the WebView and installs a WebViewClient
 * whose onPageFinished matches each loaded URL by substring. A match can open an outside browser,
 * the image gallery, a call prompt or a restart, or can close the screen. The field mobileStatus
 * is shared between that handler and its dialog listeners so that only one call prompt is open at
 * a time. onActivityResult reloads or relaunches the page when a started screen returns OK.
 */
package com.galleren.ui.screen.ppsvolkswagen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.StringTokenizer;

public class WebViewActivity extends Activity {

	private ProgressBar progBar;
	private WebView webView;
	private ImageView backgroudImageView;
	private String back_url;
	private String launchURL;
	private String deviceID;
	private String contactusURL;
	/**
	 * Sent as the dealerId query value, so the launch URL always carries dealerId=4.
	 */
	private String dealerID="4";
	/**
	 * Request codes handed back in onActivityResult to tell which started screen has returned.
	 */
	private final int SOCIAL_MEDIA = 13;
	private final int IMAGE_GALLERY = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		findViewsByIds();
		// A null id still yields a usable launch URL, just with an empty uDID value.
		deviceID=Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		if(deviceID!=null)
			launchURL="https://consumerapp.autodealer.example/Home/Index?dealerId="+dealerID+"&uDID="+deviceID;
		else
			launchURL="https://consumerapp.autodealer.example/Home/Index?dealerId="+dealerID+"&uDID=";
		// Runs only after findViewsByIds, because launchWebView uses progBar and webView straight
		// away.
		launchWebView(launchURL);
	}

	public void findViewsByIds()
	{
		backgroudImageView=(ImageView)findViewById(R.id.background_image_view);
		progBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
		webView = (WebView) findViewById(R.id.pps_webview);

		// Any failure while tinting the spinner is swallowed, so the screen still loads with the
		// default colour.
		try { 
			progBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#204fa2"), PorterDuff.Mode.MULTIPLY);
		} catch(Exception e) {}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void launchWebView(String launchingURL)
	{
		progBar.setVisibility(View.VISIBLE);
		final WebSettings wsettings=webView.getSettings();
		wsettings.setBuiltInZoomControls(true);
		wsettings.setSupportZoom(false);
		wsettings.setJavaScriptEnabled(true);
		wsettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Together with clearCache(true) below, this makes every launchWebView call fetch pages
		// fresh from the network.
		wsettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wsettings.setAppCacheEnabled(true);
		wsettings.setAppCachePath(getCacheDir().getAbsolutePath());
		wsettings.setAppCacheMaxSize(5 * 1024 * 1024);
		wsettings.setDatabaseEnabled(true);
		wsettings.setDatabasePath("data/data/com.galleren.ui.screens.ppsvolkswagen/databases");
		wsettings.setDomStorageEnabled(true);
		webView.clearCache(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// When there is no network, the page is not blocked; the spinner is hidden, the
				// background image shown, and the user can only leave through the dialog.
				if(chkInternetConnection(WebViewActivity.this))
				{
					if(progBar!=null)
						progBar.setVisibility(View.VISIBLE);
				}
				else
				{
					if(progBar!=null)
						progBar.setVisibility(View.GONE);
					if(backgroudImageView!=null)
						backgroudImageView.setVisibility(View.VISIBLE);

					showCloseAlert("Network not available", "Alert");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link, tel: links included, loads in this same WebView, so each navigation
				// reaches onPageFinished, where its URL is matched.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(progBar!=null)
					progBar.setVisibility(View.GONE);

				// The branches are tested in order and only the first match acts, so a URL holding
				// two patterns is handled only by the earlier one.
				if(url.contains("Others/OtherMediaPages?link="))
				{
					// Steps the WebView off the redirect page so that it shows the previous page
					// when the user comes back.
					view.goBack();
					String socialMediaURL=null;
					try
					{
						socialMediaURL=splitSocialMediaURL(url);
						// A null result means the URL had nothing after "link=", and nothing is
						// opened.
						if(socialMediaURL==null)
							return;
						Intent i = new Intent(Intent.ACTION_MAIN);
						// Chrome is addressed by its component name; if it is not installed, the
						// ActivityNotFoundException leads to a plain ACTION_VIEW for the same
						// address.
						i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						i.setData(Uri.parse(socialMediaURL));
						startActivity(i);
					}
					catch(ActivityNotFoundException e)
					{
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(socialMediaURL));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
				else if(url.contains("/CapturePics")){
					Intent intent = new Intent(WebViewActivity.this,ImageGallery.class);
					// For "a/CapturePics?cvid=42" splitCVID gives "42"; a null result is replaced
					// by "0" before it is sent as the CVID extra.
					cvid = splitCVID(url);
					if(cvid!=null)
						cvid=cvid.trim();
					else
						cvid="0";
					intent.putExtra("CVID", ""+cvid);
					startActivityForResult(intent,IMAGE_GALLERY);
					view.goBack();
				}
				else if(url.toLowerCase().contains("others/socialmedia")){
					mediaURL=url;
				}
				else if(url.contains("Close.htm"))
				{
					finish();
				}
				else if(url.contains("ReStart.htm"))
				{
					view.goBack();
					// CLEAR_TOP together with finish() leaves SplashScreen to start the app flow
					// again.
					Intent in=new Intent(WebViewActivity.this,SplashScreen.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					finish();
				}
				else if(url.contains("&mobileNo=")){

					// Set to false while a prompt is open; every dialog exit sets it back to true,
					// so repeated phone pages do not stack dialogs.
					if(mobileStatus)
					{
						mobileStatus=false;
						// a dialog closed with the back key lets the next phone link ask again
						final DialogInterface.OnCancelListener resetMobileStatus = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mobileStatus=true;
							}
						};
						if(checkPhoneState())
						{
							// The number is read before goBack, from the URL of the page that has
							// just finished.
							final String contNum=splitMobileNumberURL(url);
							view.goBack();
							if(url.contains("vary"))
							{
								// goBack only starts the navigation: getUrl still gives this page, the history's current
								// item the page it goes back to
								contactusURL=view.copyBackForwardList().getCurrentItem().getUrl();
							}	
							AlertDialog.Builder alertbox = new AlertDialog.Builder(WebViewActivity.this);
							alertbox.setMessage("Do you want to place a call to \n " +contNum);
							alertbox.setTitle("Alert");
							alertbox.setIcon(R.drawable.call);	
							alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_CALL places the call at once, with no dialer screen
									// in between.
									Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + contNum));
									startActivity(intent);
									mobileStatus=true;
									// For contact pages with "vary" in the URL, the page saved
									// before the dialog is reloaded once the user answers.
									if(url.contains("vary"))
									{
										webView.loadUrl(contactusURL);
									}
								}
							});
							alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									mobileStatus=true;
									if(url.contains("vary"))
									{
										webView.loadUrl(contactusURL);
									}
									dialog.dismiss();
								}
							});
							alertbox.setOnCancelListener(resetMobileStatus);
							alertbox.show();	
						}
						else
						{
							AlertDialog.Builder alertbox = new AlertDialog.Builder(WebViewActivity.this);
							alertbox.setMessage("This feature is not available");
							alertbox.setTitle("Message");
							alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									view.goBack();
									view.getUrl();
									mobileStatus=true;
								}
							});
							alertbox.setOnCancelListener(resetMobileStatus);
							alertbox.show();
						}
					}
				}
				else if(url.toLowerCase().contains("tel:")){
					// Only below API 8 is a tel: page passed to the dialer; on newer systems this
					// branch does nothing.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						view.goBack();
					}
				}
			}
		});
		webView.loadUrl(launchingURL);
	}
	/**
	 * StringTokenizer treats "&mobileNo=" as a set of single delimiter characters and the last
	 * token is kept, so "x&mobileNo=5550100" yields "5550100".
	 */
	public static String splitMobileNumberURL(String url) {
		String strOne = url; 
		try{
			StringTokenizer tokenizer = null;
			tokenizer = new StringTokenizer(strOne, "&mobileNo=");
			while (tokenizer.hasMoreTokens()) {
				strOne = tokenizer.nextToken();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return strOne;
	} 
	/**
	 * Reports true only when the device has a phone radio; PHONE_TYPE_NONE or any exception gives
	 * false and leads to the "not available" dialog.
	 */
	public boolean checkPhoneState()
	{
		boolean check=false;
		try
		{
			TelephonyManager manager=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			int manager_ts=manager.getPhoneType();
			if(manager_ts==TelephonyManager.PHONE_TYPE_NONE)
				check=false;
			else
				check=true;
		}
		catch(Exception e)
		{

		}
		return check;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IMAGE_GALLERY) {
			if( resultCode == RESULT_OK) {
				// Reloads the page the WebView is on, so it picks up what the gallery changed.
				back_url = webView.getUrl();
				webView.loadUrl(back_url);
			}
		}
		else if (requestCode == SOCIAL_MEDIA) {
			if( resultCode == RESULT_OK) {
				// A returned "mediaHomePageURL" relaunches the WebView there; with no extras, the
				// screen goes back to the launch page.
				Bundle extras = data.getExtras();
				if(extras!=null)
				{
					String mediaListURl = extras.getString("mediaHomePageURL");
					launchWebView(mediaListURl);
				}
				else
				{
					launchWebView(launchURL);
				}
			}
		}
	}

	/**
	 * Starts true so that the first phone link can prompt.
	 */
	private boolean mobileStatus=true;
	private String mediaURL;
	private String captureImageURL="http://consumerapp.autodealer.example/ConsumerRequest/ConsumerBidPhotos?cvid=";
	private String cvid=null;

	/**
	 * Splits on "link=" and takes the second part, so "Others/OtherMediaPages?link=abc" gives
	 * "abc"; with no second part the index exception is caught and null is returned.
	 */
	public static String splitSocialMediaURL(String url) {
		String media_url=null;
		try{
			String[] temp_url = splitImageurls(url, "link=");
			if (temp_url != null && temp_url.length > 0) {
				media_url=temp_url[1];
			}
		}catch(Exception e){
		}
		return media_url;
	}

	/**
	 * String.split treats splitValue as a regular expression; any exception leaves the result
	 * null.
	 */
	private static String[] splitImageurls(String url, String splitValue) {
		String[] temp=null;
		try {
			temp = url.split(splitValue);
		} catch (Exception e){
		}
		return temp;
	}

	/**
	 * True only when an active network exists and is both available and connected; a missing
	 * service or any exception counts as offline.
	 */
	public static  boolean chkInternetConnection(Context cxt)
	{
		boolean isFound=false;
		try
		{
			ConnectivityManager conMgr = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr.getActiveNetworkInfo() != null
					&& conMgr.getActiveNetworkInfo().isAvailable()
					&& conMgr.getActiveNetworkInfo().isConnected()) 
			{		
				isFound=true;
			}
			else
			{
				isFound=false;
			}	
		}
		catch(Exception e)
		{

		}
		return isFound;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_web_view, menu);
		return true;
	}


	public void showAlert(String displayText,String Header) {

		AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
		builder.setMessage(displayText);
		builder.setTitle(Header);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Unlike showAlert, pressing OK here ends the activity.
	 */
	public void showCloseAlert(String displayText,String Header) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(WebViewActivity.this);
		alertbox.setMessage(displayText);
		alertbox.setTitle(Header);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});

		AlertDialog alert = alertbox.create();
		alert.show();
	}

	/* 
	 * if back button is pressed, it takes you to last call back page.  
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first, and only leaves the activity once there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Works like splitMobileNumberURL: the characters of "CapturePics?cvid=" are all delimiters
	 * and the last token wins, so "a/CapturePics?cvid=42" gives "42".
	 */
	public static String splitCVID(String url) {
		String strOne = url; 
		try{
			StringTokenizer tokenizer = null;
			tokenizer = new StringTokenizer(strOne, "CapturePics?cvid=");
			while (tokenizer.hasMoreTokens()) {
				strOne = tokenizer.nextToken();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return strOne;
	}
}
