package com.galleren.ui.screen.ppsvolkswagen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.ppsvolkswagen.service.HalcyonWebserviceInvoker;
import net.iharder.Base64;
import com.galleren.ppsvolkswagen.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGallery extends Activity {
	
	// camera button clicked code
	private static final int CAMERA_PIC_REQUEST = 1313;
	
	// declare activity variables
	private FlingGallery mGallery;  
    private GalleryAdapter galleryAdapter;  
    /**
     * Static, so the list outlives a single activity instance; onCreate clears it unless the
     * activity is being recreated. GalleryViewItem reads bitmaps from this list by position, not
     * from the adapter's list.
     */
    static public List<Bitmap> idsImagesgot = new ArrayList<Bitmap>();  
    public static TextView[] page_text;
    /**
     * Index of the first image the save loop sends. It is 0 after onCreate, and when it equals the
     * list size a capture prompt is shown.
     */
    private int prevCaptureCount;
    /**
     * Static guard against repeated saves; a new capture clears it again.
     */
    private static boolean saveImageClicked = false;
    private Map<String, String> saveMap;
    private int uploadsSaved;
    private ProgressDialog progDialog;
    private HalcyonWebserviceInvoker halcyonWebserviceInvoker;
    private String imagePath;
	private String cvid = "0";
	/**
	 * Stops the success alert from repeating when several upload messages arrive, and from showing
	 * after a refused upload; a new capture or a new activity resets it.
	 */
	private static boolean loadOnce = false;
	String imageFlag = null;
	boolean isSDAvailable = false;
	String imgFolderPath = "";
	String imgFolderName = "captureDir";
	private static final String JPEG_FILE_PREFIX = "IMG_FILE";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	File imgDir = null;
	File imgFile = null;
	String mCurrentPhotoPath = "";
	
	// obtain the webservice invoker
	public ImageGallery() {
		halcyonWebserviceInvoker = HalcyonWebserviceInvoker.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagegallery);
		prevCaptureCount = 0;
		
		// initializing Fling gallery
		String activityName = this.getClass().getName();
		mGallery = new FlingGallery(this, activityName);
		
		// get intent extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cvid = extras.getString("CVID");
		}
		if (cvid != null) {
			cvid = cvid.trim();
		} else {
			cvid = "0";
		}
		
		// initializing flag
		loadOnce = false;
		if (savedInstanceState == null) {
			idsImagesgot.clear();
		} else {
			// recreated while the camera was in front: keep its photo's path and the earlier images
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
			if (mCurrentPhotoPath != null)
				imgFile = new File(mCurrentPhotoPath);
			setImageAdaptor(idsImagesgot);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	// back button clicked code
	public void backPressed(View v) {
		finish();
	}

	// home button clicked code
	public void homeButtonClicked(View v) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// save image button clicked code
	public void saveImages(View v) {
		boolean status = Log.chkStatus(getApplicationContext());
		if (status) {
			startSaveImage();
		} else {
			showAlert("Network not Available", "Message");
		}
	}
	
	// check for existence of camera hardware
	private boolean checkCameraHardware(Context context) {
	    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
	        // this device has a camera
	        return true;
	    } else {
	        // no camera on this device 
	        return false;
	    }
	}
	
	// camera button clicked code
	public void openCamera(View v) {
		boolean available = checkCameraHardware(this);
		if (available) {
			// check for sd card
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				isSDAvailable = true;
				File root = Environment.getExternalStorageDirectory();
				imgDir = new File(root, "/"+imgFolderName);
				imgDir.mkdir();
				try {
					// createTempFile gives a unique name with the IMG_FILE prefix and .jpg suffix,
					// so earlier captures are not overwritten.
					imgFile = File.createTempFile(JPEG_FILE_PREFIX, JPEG_FILE_SUFFIX, imgDir);
					mCurrentPhotoPath = imgFile.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				isSDAvailable = false;
				// Used when external storage is not mounted; the folder sits under the app's own
				// data directory.
				imgFolderPath = "/data/data/"+getApplicationContext().getPackageName()+"/"+imgFolderName;
				imgDir = new File(imgFolderPath);
				imgDir.mkdir();
				try {
					imgFile = File.createTempFile(JPEG_FILE_PREFIX, JPEG_FILE_SUFFIX, imgDir);
					mCurrentPhotoPath = imgFile.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full-size photo to imgFile. The result
			// intent is not read; the picture is read back from mCurrentPhotoPath.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
			startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
		} else {
			showAlert("Camera is not available", "Alert");
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_PIC_REQUEST) {
          if (resultCode == Activity.RESULT_OK) {
        	  Bitmap bm = null;
        	  if (mCurrentPhotoPath != null) {
        		  bm = setPic();
        		  if (bm != null)
        			  idsImagesgot.add(bm);
        	  }
        	  // Resetting both flags lets the newly captured image be saved and the success alert
        	  // shown again.
        	  loadOnce = false;
        	  saveImageClicked = false;
        	  setImageAdaptor(idsImagesgot);
        	  // Cleared after loading so the same path is not decoded again.
        	  mCurrentPhotoPath = null;
        	  // delete the image(s) since its loaded into imgeadaptor(s)
        	  imgFile.delete();
          } else if (resultCode == Activity.RESULT_CANCELED) {
        	  Toast.makeText( this, "Picture was not taken", Toast.LENGTH_SHORT ).show();
          }
        }
    }
	
	// showing a smaller size in thumbnail
	public Bitmap setPic() {
		// Get the dimensions of the View
		int targetW = 160;
		int targetH = 240;

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		// A bounds-only decode returns no bitmap and only fills outWidth and outHeight, so the
		// full-size photo is never held in memory here.
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = 1;
		// Both targets are positive constants, so this always runs; the check keeps the divisions
		// above from ever using a zero target.
		if ((targetW > 0) || (targetH > 0)) {
			// Bitmap sizes below the 160x240 target divide to 0, and BitmapFactory treats any
			// inSampleSize of 1 or less as 1, so small photos decode at full size. Example:
			// 2592x1944 gives min(16, 8) = 8.
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		return bitmap;
	}

	// getting bitmap from file path
	private Bitmap getBitMapFromLocalPath(String path, int sampleSize) {
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = sampleSize;
			BitmapFactory.decodeFile(path, o);

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;

			// Halves until either side would fall below 160x240. Example: 2048x1536 goes to
			// 1024x768, then 512x384, and stops because 384/2 is below 240, giving scale 4.
			while (true) {
				if (width_tmp / 2 < 160
						|| height_tmp / 2 < 240) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// set a scale value (power of two) from the width / height values
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			return BitmapFactory.decodeFile(path, o2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// handles fling gallery touch events
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGallery.onGalleryTouchEvent(event);
	}
	
	// setting image adaptor to list of capture images
	private void setImageAdaptor(List<Bitmap> imageIds) {
		try {
			// An empty list leaves the gallery unchanged, so page_text[0] below is only read when
			// at least one image exists.
			if (imageIds.size() != 0) {
				galleryAdapter = new GalleryAdapter(this, imageIds);
				mGallery.setAdapter(galleryAdapter, 0);
				LinearLayout lLo = (LinearLayout) findViewById(R.id.galleryflingimages);
				lLo.setOrientation(LinearLayout.VERTICAL);
				LinearLayout count_layout = (LinearLayout) findViewById(R.id.image_count);
	            // One dot per image acts as a page indicator. The first dot is blue and the rest
	            // are grey.
	            page_text = new TextView[imageIds.size()];
	            count_layout.removeAllViews();
	            for (int ij = 0; ij < imageIds.size(); ij++) {
	                page_text[ij] = new TextView(this);
	                page_text[ij].setText(".");
	                page_text[ij].setTextSize(45.0f);
	                page_text[ij].setTypeface(null, Typeface.BOLD);
	                page_text[ij].setTextColor(Color.rgb(50, 50, 50));
	                count_layout.addView(page_text[ij]);
	            }
	            // setting first page image indicator color to blue
				page_text[0].setTextColor(Color.BLUE);
				lLo.removeAllViews();
				Display display = getWindowManager().getDefaultDisplay();
				int height = display.getHeight();
				// The gallery takes half the screen height, e.g. 800 px gives 400 px.
				height = height/2;
				lLo.addView(mGallery, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,height));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**This is the View item inside the gallery  
     * which will show an imageview  
    */  
	private class GalleryViewItem extends TableLayout  
	{  
	    private ImageView imageview;  
	    public GalleryViewItem(Context context, int position) {  
	        super(context);  
	        imageview = new ImageView(context);  
	        addView(imageview, new LinearLayout.LayoutParams(  
	            LinearLayout.LayoutParams.FILL_PARENT,  
	            LinearLayout.LayoutParams.FILL_PARENT));  
	        imageview.setImageBitmap(idsImagesgot.get(position)); 
	    } 
	}
	
	/**This is the Adapter which creates GalleryViewItem and 
     * tells the gallery to show which image
    */  
	public class GalleryAdapter extends BaseAdapter  
	{  
	    private Context context;  
	    private List<Bitmap> imageIds;  
	    public GalleryAdapter(Context context, List<Bitmap>imageIds) {  
	        this.context = context;  
	        this.imageIds = imageIds;  
	    }    
	    public int getCount() {  
	        return imageIds.size();  
	    }
	    /**
	     * Returns the position, not the bitmap.
	     */
	    public Object getItem(int position) {  
	        return position;  
	    }
	    public long getItemId(int position) {  
	        return position;  
	    }
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        GalleryViewItem view;  
	        // A recycled GalleryViewItem only gets its bitmap rebound; any other view is replaced.
	        if (convertView != null && convertView instanceof GalleryViewItem) {  
	            view = (GalleryViewItem) convertView;  
	            view.imageview.setImageBitmap(imageIds.get(position));  
	        } else { 
	            view = new GalleryViewItem(context, position);  
	        }  
	        return view;  
	    } 
	} 
	
	// start save image function
	private void startSaveImage() {
		if(!saveImageClicked && idsImagesgot.size()>0) {
			saveImageClicked = true;
			uploadsSaved = 0;
			saveMap = new HashMap<String, String>();
			saveMap.put("CVID", "" +cvid);
			try {
				// Each image from prevCaptureCount onward gets its own upload thread and progress
				// dialog.
				for (int i=prevCaptureCount; i<idsImagesgot.size(); i++) {
					Bitmap bmp = idsImagesgot.get(i);
					imagePath = encode(bmp);
					saveMap.put("ImagePath", imagePath);
					startSaveImageThread();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not the upload branch above ran.
		if (prevCaptureCount == idsImagesgot.size()) {
			showAlert("Please capture an image to save", "Message");
		}
	}
	
	// encodes the bitmap as a base64 JPEG string
	private String encode(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		byte[] data = baos.toByteArray();
		return Base64.encodeBytes(data);
	}

	// thread to initiate request for saving image
	private void startSaveImageThread() {
		// Dismisses the previous spinner so only one progress dialog is shown at a time.
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
		progDialog = ProgressDialog.show(ImageGallery.this, "", "", true);
		// a copy for this thread, as the save loop puts the next image into saveMap
		final Map<String, String> imageMap = new HashMap<String, String>(saveMap);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Network status is checked again on the worker thread. Results go through the
				// handler so that dialogs are shown on the UI thread.
				boolean status = Log.chkStatus(ImageGallery.this);
				if (status) {
					// request trigger towards the webservice; a refused upload is not shown as saved
					if (halcyonWebserviceInvoker.uploadVehicleImages(imageMap))
						handler.sendEmptyMessage(SHOW_IMAGE_UPLOAD_MSG);
					else
						handler.sendEmptyMessage(SHOW_IMAGE_FAILED_MSG);
				} else {
					handler.sendEmptyMessage(SHOW_ALERT_NONW);
				}
			}
		});
		thread.start();
	}

	// updating response received from server
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//removing progress dialog
			if (progDialog != null && progDialog.isShowing()) {
				progDialog.dismiss();
			}
			if (msg.what == SHOW_ALERT_NONW) {
				showAlert("Network not available", "Alert");
			} else if (msg.what == SHOW_IMAGE_UPLOAD_MSG) {
				if (!loadOnce) {
					// show the closing alert once, when the last image is saved
					uploadsSaved++;
					for (int ind=0; ind<idsImagesgot.size(); ind++){
						if (ind == idsImagesgot.size()-1 && uploadsSaved == idsImagesgot.size()-prevCaptureCount) {
							showClosingAlert("Image saved successfully", "Message");
							loadOnce = true;
						}
					}
				}
			} else if (msg.what == SHOW_IMAGE_FAILED_MSG) {
				// a refused upload stops the success alert of this save
				loadOnce = true;
				showAlert("Image not saved", "Alert");
			} else if (msg.what == THEAD_STOP) {
				// Returns RESULT_OK to the caller before closing.
				Intent intent = new Intent();
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	};

	// simple alert with an OK button
	public void showAlert(String displayText,String Header) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ImageGallery.this);
        alertbox.setMessage(displayText);
		alertbox.setTitle(Header);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        alertbox.show();
	}

	// alert shown before closing image page
	public void showClosingAlert(String displayText,String Header) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ImageGallery.this);
        alertbox.setMessage(displayText);
		alertbox.setTitle(Header);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finishActivity();
					}
				});
        alertbox.show();
	}
	
	// progress dialog shown
	private void finishActivity() {
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
		// The spinner stays up for 5 seconds, then THEAD_STOP closes the activity.
		progDialog = ProgressDialog.show(ImageGallery.this, "", "", true);
    	// time delay thread
		Thread timerThread = new Thread() {
			public void run() {
				// The message is sent from finally, so the activity still closes if the sleep is
				// interrupted.
				try {
					Thread.sleep(5000);
				} catch (Exception e) {
				} finally {
					// sending empty message on thread stop
					handler.sendEmptyMessage(THEAD_STOP);
				}
			}
		};
		timerThread.start();
	}
	/**
	 * Handler message codes; they must stay distinct from one another.
	 */
	final static int THEAD_STOP = 2;
	final public static int SHOW_IMAGE_UPLOAD_MSG = 1;
	final public static int SHOW_IMAGE_FAILED_MSG = 3;
	final public static int SHOW_ALERT_NONW = 501;
}
