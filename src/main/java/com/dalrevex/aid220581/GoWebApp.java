/*
 * Runs an app built from HTML pages inside five stacked WebViews: a main page, a menu, a
 * navigation bar, a location panel, and a browse view that shows linked pages. Pages call into
 * Java through the NavJavaScriptInterface bridge, registered as "Android". The bridge posts view
 * changes to the UI thread through mHandler, and Java answers the pages by loading
 * "javascript:..." URLs into them. Shared fields such as currentView, hasHistoryFlag,
 * baseHistoryURL and scanValRes carry state between the bridge, the two WebViewClients and the
 * Back key. Preferences keep the device id, loyalty records, versions and the base path of the
 * pages. UpdateAppTask can download newer copies of the pages into private storage and then
 * repoint that path at them.
 */
package com.dalrevex.aid220581;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GoWebApp extends Activity 
{
	  private static final String LOGTAG = "GoWebApp";
	  WebView WebViewBrowse;
	  WebView WebViewNav;
	  WebView WebViewMenu;
	  WebView WebViewLocation;
	  WebView WebViewSplash;
	  /**
	   * Created when the activity is constructed on the main thread, so every Runnable posted here
	   * runs on the UI thread. Bridge calls arrive on another thread, and they reach the views
	   * through this handler.
	   */
	  private Handler mHandler = new Handler();
	  public Handler uiHandler;
	  /**
	   * The view that the Back key and flipView act on. onCreate sets it to mWebView, and it
	   * becomes WebViewBrowse whenever a linked page is opened or starts loading there.
	   */
	  WebView currentView;
	  /**
	   * False after a history reset. The next non-blank page that finishes in WebViewBrowse is
	   * recorded as baseHistoryURL, and this flag is then set back to true.
	   */
	  public boolean hasHistoryFlag=true;
	  /**
	   * Set by the bridge's goBack and cleared after the next finished page, so the base-URL
	   * comparison in WebViewBrowseClient.onPageFinished happens only for back steps that come
	   * from the nav bar.
	   */
	  public boolean fromNav=false;
	  public String baseHistoryURL="";
	  /**
	   * ShowView updates this value and prevViewInt only when the requested item differs from the
	   * current one.
	   */
	  public int currentViewInt =1;
	  public boolean jumpToView=false;
	  public int prevViewInt;
	  /**
	   * Shared by showProgBar and showIndex. Whichever of them runs first dismisses the dialog and
	   * sets this to null, so the other one does nothing.
	   */
	  private ProgressDialog pdUpdate=null;
	  ProgressDialog dialog;
	  WebView mWebView; 
	  /**
	   * Path of the photo file handed to the camera. Request 333 in onActivityResult is processed
	   * only while this is non-null.
	   */
	  private String mCurrentPhotoPath; 
	  /**
	   * An empty value means no usable id was found. reg2gcm and the register/unregister bridge
	   * calls do nothing with GCM in that case.
	   */
	  public String DeviceID="";
	  SharedPreferences app_preferences;
	  /**
	   * Base URL for index2.html and menu2.html: the bundled assets, or the app's private files
	   * directory after a successful update.
	   */
	  private String dataPath="file:///android_asset/Content/";
	  
	  	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	  mCurrentPhotoPath= null;	        	
	  // The splash dialog goes up before the layout loads so that it covers the page load.
	  // showIndex dismisses it, and a 10 s timer is the fallback.
	  showSplashScreen();
	  app_preferences =PreferenceManager.getDefaultSharedPreferences(this);
   	  // All setup shares one try block, so an exception logs once and skips every later step of
   	  // onCreate.
   	  try {
		 Log.i(LOGTAG, "onCreate start");
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.main); 
	     try {
		    	DeviceID =  getDeviceId(this);
		    	Intent intent = getIntent();
		    	 // startTab is held until index2.html finishes loading in mWebView, and it is then
		    	 // applied by GoWebViewClient.onPageFinished.
		    	 if (intent.hasExtra("startTab")){
		    		 startTab = intent.getExtras().getString("startTab");
		    	 }
		    	 Log.i(LOGTAG, "onCreate startTab: " +startTab);
		    } catch (Exception e) {
		    	 Log.e(LOGTAG, e.getMessage()+" " +e.getStackTrace().toString());	    
		     }
	 		    	 	     
		 // The main view gets GoWebViewClient, which sends every link into WebViewBrowse instead
		 // of navigating mWebView itself.
		 mWebView = findViewById(R.id.webview);
	     mWebView.getSettings().setJavaScriptEnabled(true);
	     mWebView.addJavascriptInterface(new NavJavaScriptInterface(),"Android");
		 mWebView.setWebViewClient(new GoWebViewClient());	
		 mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		 mWebView.getSettings().setBuiltInZoomControls(false);
		 mWebView.getSettings().setAllowFileAccess(true);
		 mWebView.setVerticalScrollBarEnabled(false);
		 mWebView.getSettings().setUseWideViewPort(true);
		 currentView=mWebView; 
		 mWebView.setWebChromeClient(new MyWebChromeClient());	
		 mWebView.requestFocus(View.FOCUS_DOWN); 
		 
		 // The menu stays hidden until a page calls showIndex or showMenu.
		 WebViewMenu = findViewById(R.id.webviewmenu);
		 WebViewMenu.setVisibility(View.GONE);
		 WebViewMenu.getSettings().setJavaScriptEnabled(true); 
		 WebViewMenu.getSettings().setUseWideViewPort(true); 
		 WebViewMenu.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		 WebViewMenu.addJavascriptInterface(new NavJavaScriptInterface(),"Android");
		 WebViewMenu.setHorizontalScrollBarEnabled(false);	
		 WebViewMenu.setVerticalScrollBarEnabled(false);
		 WebViewMenu.setWebChromeClient(new MyWebChromeClient());
		 
  	     WebViewNav = findViewById(R.id.webviewnav);
  		 WebViewNav.setVisibility(View.GONE);
  		 WebViewNav.getSettings().setJavaScriptEnabled(true); 
  		 // The nav bar always loads from the bundled assets, whatever dataPath says, so updates
  		 // never replace it.
  		 WebViewNav.loadUrl("file:///android_asset/Content/navMore.html");
  	     WebViewNav.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
  	  	 WebViewNav.getSettings().setJavaScriptEnabled(true);
  	  	 WebViewNav.addJavascriptInterface(new NavJavaScriptInterface(), "Android"); 
  	  	 WebViewNav.setVerticalScrollBarEnabled(false);
  	  	 WebViewNav.setVisibility(View.GONE);
  	  	 WebViewNav.setWebChromeClient(new MyWebChromeClient());
  	  	 WebViewNav.getSettings().setUseWideViewPort(true); 
  	  	 
  	  	 WebViewLocation = findViewById(R.id.webviewlocation);
 		 WebViewLocation.setVisibility(View.GONE);
 		 WebViewLocation.getSettings().setJavaScriptEnabled(true); 
 		 WebViewLocation.getSettings().setGeolocationDatabasePath("file:///data/data/" +getApplicationContext() .getPackageName() +"/files/");
 		 WebViewLocation.getSettings().setGeolocationEnabled(true);
 	     WebViewLocation.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
 	  	 WebViewLocation.getSettings().setJavaScriptEnabled(true);
 	  	 WebViewLocation.addJavascriptInterface(new NavJavaScriptInterface(), "Android"); 
 	  	 WebViewLocation.setVerticalScrollBarEnabled(false);
 	  	 WebViewLocation.setVisibility(View.GONE);
 	  	 WebViewLocation.setWebChromeClient(new MyWebChromeClient());
 	  	 WebViewLocation.getSettings().setUseWideViewPort(true); 
  	  	 
  	     // The browse view starts with the bridge attached. setBrowseBridge adds or removes it
  	     // before each navigation, depending on the target URL.
  	     WebViewBrowse = findViewById(R.id.webviewbrowse);
  	     WebViewBrowse.setVisibility(View.GONE);
 	     WebViewBrowse.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
  		 WebViewBrowse.getSettings().setJavaScriptEnabled(true);
  		 WebViewBrowse.getSettings().setBuiltInZoomControls(true); 
  	  	 WebViewBrowse.addJavascriptInterface(new NavJavaScriptInterface(), "Android");
  		 WebViewBrowse.setWebViewClient(new WebViewBrowseClient());
  		 WebViewBrowse.setWebChromeClient(new MyWebChromeClient());
  		 WebViewBrowse.getSettings().setUseWideViewPort(true);
  		 WebViewBrowse.getSettings().setLoadWithOverviewMode(true); 
  		WebViewBrowse.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
  		WebViewBrowse.requestFocus(View.FOCUS_DOWN);
  		WebViewBrowse.getSettings().setDomStorageEnabled(true); 
  		
  		// These defaults are written only when the key is missing. Seeding "On" lets showIndex
  		// start the beacon service on the first run.
  		if(Prefs.getKey(this,"beaconsSwitchState")== null ) {
				Prefs.addKey(this,"beaconsSwitchState", "On"); 
		}
		
		if(Prefs.getKey(this,"LogData")== null ) {
			Prefs.addKey(this,"LogData", ""); 
		}
  		
  		// The socket factory is installed before setDataForViews starts the page loads, and GCM
  		// registration runs last.
  		setDefaultSSLSocketFactory();    
  		setDataForViews();
  		reg2gcm();
    } catch (Exception e) {
      Log.e(LOGTAG, "onCreate Exception: " +e.getMessage()+e.getStackTrace().toString());
    }
}

/**
 * Makes sure showIndex starts the beacon service only once per activity instance.
 */
boolean beaconActivatedFlag=false;
private Intent IntentBeaconSrv;
/**
 * The first call starts the service and binds to it. Later calls only bind again. mBeaconsService
 * is filled in asynchronously by mConnection, so it can still be null right after this returns.
 */
private void activateBeaconsService() {
	if(IntentBeaconSrv == null) {
		IntentBeaconSrv = new Intent(getApplicationContext(), BeaconMonitorService.class);
		startService(IntentBeaconSrv);
		bindService(IntentBeaconSrv, mConnection, Context.BIND_AUTO_CREATE);
	} else {
		bindService(IntentBeaconSrv, mConnection, Context.BIND_AUTO_CREATE);
	}
}
	
// The browse view also shows remote pages: it has the bridge only while it goes to one of the app's own (file:) pages.
private void setBrowseBridge(String url) {
	if (url.startsWith("file:")) {
		WebViewBrowse.addJavascriptInterface(new NavJavaScriptInterface(), "Android");
	} else {
		WebViewBrowse.removeJavascriptInterface("Android");
	}
}
/**
 * Looks up the history entry that a back step (-1) or forward step (+1) is about to reach and
 * applies the URL rule to it. The null check leaves the bridge unchanged when that index has no
 * entry.
 */
private void setBrowseBridge(int steps) {
	WebBackForwardList history = WebViewBrowse.copyBackForwardList();
	WebHistoryItem item = history.getItemAtIndex(history.getCurrentIndex() + steps);
	if (item != null) setBrowseBridge(item.getUrl());
}

/**
 * Decides on each launch whether to ask GCM for a registration. It runs only when DeviceID is
 * non-empty, and a non-numeric stored value makes parseInt throw, which skips registration.
 */
private void reg2gcm() {

	try {
			if (!DeviceID.equals("")) {
					
				  int intAppVerNum = GoWebApp.getVersionNum(getApplicationContext());
			      String strVersionNumPre = Prefs.getKey(getApplicationContext(),"versionNum");
			      
			      // On the first run the current version is stored. If a registration id already
			      // exists, the attempt counter is reset.
			      if(strVersionNumPre == null ) {
							Prefs.addKey(getApplicationContext(),"versionNum", String.valueOf(intAppVerNum)); 
							strVersionNumPre = String.valueOf(intAppVerNum);
							if(Prefs.getKey(getApplicationContext(),"deviceRegistrationID") != null ) {
								Prefs.addKey(getApplicationContext(),"notifocationInit", "0"); 
							}
				  }
			       
			      // After an app upgrade the counter is reset too. For example, stored "4" and
			      // installed 5 stores "5", and with a saved registration id notifocationInit
			      // becomes "0", so registration runs again.
			      if (Integer.parseInt(strVersionNumPre) < intAppVerNum){
						Prefs.addKey(getApplicationContext(),"versionNum", String.valueOf(intAppVerNum)); 
						  if(Prefs.getKey(getApplicationContext(),"deviceRegistrationID") != null ) {
								Prefs.addKey(getApplicationContext(),"notifocationInit", "0"); 
							}
			      }
					
					String strInitInt = Prefs.getKey(getApplicationContext(),"notifocationInit");
				    if(strInitInt == null ) {
						Prefs.addKey(getApplicationContext(),"notifocationInit", "0"); 
						strInitInt = "0";
					 }
					// Registration is tried while the counter is below 3. unregisterNotifications
					// stores "3" to stop these automatic attempts.
					if(Integer.parseInt(strInitInt) < 3) 
    			    {
				    	GCMRegistrar.checkDevice(this);
					    GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				    }		
			}
	} catch (Exception e) {
		Log.e(LOGTAG,  "Exception: " +e);
	}
}
@Override
public void onActivityResult(int requestCode, int resultCode, Intent intent) {
  // Request codes: 0 is the general barcode scan, 846 is the loyalty scan and 333 is the camera
  // photo.
  if (requestCode == 0) {
    String scanActionURL=""; 
    if (resultCode == RESULT_OK) {
      // Handle successful scan
      String contents = intent.getStringExtra("SCAN_RESULT");
      String fix_contents = contents.replaceAll("\\+", " plus ");    
        try {
      	 contents = URLEncoder.encode(fix_contents, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
      	 contents = contents.replaceAll("\\+", "%20");
  	     scanActionURL = "file:///android_asset/Content/ScannerAction.html";
  	     // ScannerAction.html reads this query-style string back through getScannerActionParams
  	     // after it loads.
  	     scanValRes = "scannval=" +contents;
   } else if (resultCode == RESULT_CANCELED) {
      // Handle cancel
      scanActionURL = "file:///android_asset/Content/ScannerAction.html";
      scanValRes = "scannval=Please try again";
    }
     Log.i(LOGTAG, scanActionURL);
     setBrowseBridge(scanActionURL);
     WebViewBrowse.loadUrl(scanActionURL); 
     WebViewBrowse.setVisibility(View.VISIBLE);
     WebViewBrowse.requestFocus(View.FOCUS_DOWN);
  } else if(requestCode == 846) {
	  if (resultCode == RESULT_OK) {
		  String contents = intent.getStringExtra("SCAN_RESULT");
		  // The scan counts only when the text before its first ':' (trimmed) equals the sid
		  // string resource. For example, "abc : 42" matches sid "abc". A scan without a colon
		  // gives null, which never matches.
		  String strSid = getApplicationContext().getString(R.string.sid);
		  int sidEnd = contents.indexOf(':');
		  String sidFromScan = sidEnd >= 0 ? contents.substring(0, sidEnd).trim() : null;
		  Log.i(LOGTAG, "0) sidFromScan:" +sidFromScan);
		  if(strSid.equals(sidFromScan)){
			  Log.i(LOGTAG, "1) contents:" +contents);
			  // Handle successful scan
			  Date now = new Date();
			  // Appends one record of the form "<scan text>:<date time>|". Every record ends in
			  // '|', and the scan text itself keeps its own colon, so the page must split on '|'
			  // first.
			  setLoyaltyData(getLoyaltyData()+contents+":"+DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(now)+"|");
			  Log.i(LOGTAG, "2) getLoyaltyData:" +getLoyaltyData());
			  mWebView.loadUrl("javascript:loadLoyaltyData()");
	      } else {
	    	  mWebView.loadUrl("javascript:notValidLoyaltyQR()");
	      }
	  }
  } else if(requestCode == 333 && mCurrentPhotoPath != null) {
	  // The decoder rounds inSampleSize 5 down to 4, so a 4000×3000 capture decodes to 1000×750.
	  BitmapFactory.Options bmOptions = new BitmapFactory.Options();
      bmOptions.inJustDecodeBounds = false;
      bmOptions.inSampleSize = 5;
      bmOptions.inPurgeable = true;
      Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
      
      // The downscaled image is written back over the camera file at JPEG quality 90. Any failure
      // here is ignored.
      try (FileOutputStream out = new FileOutputStream(mCurrentPhotoPath)) {
    	  bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      } catch(Exception e) {
    	  
      }
 	 // A media-scanner broadcast for the file's Uri, so that the rewritten photo appears in the
 	 // gallery.
 	 Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
     File photoFile= new File(mCurrentPhotoPath);
     Uri contentUri = Uri.fromFile(photoFile);
     // The preview ImageView is shown only when the page asked for it with showImage 1 in
     // addLocationPictureToMail.
     if(showIconLocationImg == 1) {
    	 try {
    		mImageView = findViewById(R.id.miv);
    	    mImageView.setImageURI(Uri.parse(mCurrentPhotoPath));
    	    mImageView.setVisibility(View.VISIBLE);
    	    mImageView.bringToFront();
    	 } catch(Exception e) {}
     }
     mediaScanIntent.setData(contentUri);
     sendBroadcast(mediaScanIntent);
     mWebView.loadUrl("javascript:loadCurrImg();");
  }
}
public String scanValRes;
/**
 * Starts a scanner activity by explicit class name within this package. The request code chosen by
 * the caller decides which branch of onActivityResult handles the result.
 */
private void dispatchScanner(int ActivityCode) {
  Intent intent = new Intent("com.mali.zxing.client.android.SCAN");
  intent.setClassName(this, "com.mali.zxing.client.android.CaptureActivity");
  startActivityForResult(intent, ActivityCode);
}


public void sendEmail(String subjectTxt, String bodyTxt, String toEmail) {
	String eol = System.getProperty("line.separator");
	// Each ';' in the body becomes a line break, and percent escapes are then decoded. For
	// example, "Hi;Name%3A%20X" becomes "Hi", a new line, then "Name: X".
	String s_fixed = bodyTxt.replaceAll(";", eol);
	s_fixed = Uri.decode(s_fixed);
    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("image/jpeg");	
    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{toEmail});
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectTxt);
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, s_fixed);	
    // An attachment is added only when CurrentPhotoName holds a non-empty name. Its Uri comes from
    // the AppointmentPhotoPath preference.
    if(!Prefs.getKey(this,"CurrentPhotoName").equals("")) {
    	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(Prefs.getKey(this,"AppointmentPhotoPath")));
    }
    startActivity(emailIntent);
}

private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
/**
 * Returns null when external storage is not mounted or the album folder neither exists nor can be
 * created. mkdirs also returns false for a folder that already exists, which is why exists() is
 * checked next.
 */
private File getAlbumDir() {
    File storageDir = null;
    if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() )  ) {
	    mAlbumStorageDirFactory = new BaseAlbumDirFactory(); 
        storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getApplicationContext().getString(R.string.app_name));   	
        if (storageDir != null) {
            if (! storageDir.mkdirs()) {
                if (! storageDir.exists()){
                    storageDir = null;
                }
            }
        } 
    }
    return storageDir;
}



/**
 * The file is named from the CurrentPhotoName preference. For example, "car1" in album /x/Album
 * gives /x/Album/car1.jpg, and "/x/Album/" is stored as CurrentPhotoPathPre.
 */
private File createImageFile() throws IOException {
  String imageFileName = Prefs.getKey(this,"CurrentPhotoName");
  File albumF = getAlbumDir();
  if (albumF == null) throw new IOException("No album directory: external storage is not mounted");
  Prefs.addKey(this,"CurrentPhotoPath", albumF.getAbsolutePath()+"/" + imageFileName+".jpg"); 
  Prefs.addKey(this,"CurrentPhotoPathPre", albumF.getAbsolutePath()+"/"); 
  return new File( albumF.getAbsolutePath()+"/" + imageFileName+".jpg");
} 
private File setUpPhotoFile() throws IOException {
	File photoFile = createImageFile();
    mCurrentPhotoPath = photoFile.getAbsolutePath();
	return photoFile;
}
public int showIconLocationImg =0;
public ImageView mImageView;
/**
 * If the file can't be prepared, the camera still opens but without EXTRA_OUTPUT. With
 * mCurrentPhotoPath null, onActivityResult then skips all processing for code 333.
 */
private void dispatchTakePictureIntent(int showImage) {
	showIconLocationImg = showImage;
	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    File picfile = null;
    try {
    	picfile = setUpPhotoFile();
        mCurrentPhotoPath = picfile.getAbsolutePath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(picfile));
    } catch (IOException e) {
        mCurrentPhotoPath = null;
    }
   startActivityForResult(takePictureIntent, 333);
}



	  
	  private void setDataForViews() {
		    // After a successful update this preference points to the private files directory.
		    // Otherwise the default, the bundled assets, is used.
		    dataPath = app_preferences.getString("dataPath", "file:///android_asset/Content/");
		    WebViewMenu.loadUrl(dataPath+"menu2.html");
		    mWebView.loadUrl(dataPath+"index2.html");
	  }
	  
	  	public boolean isOnline() {
		    boolean status=false;
		    try{
		        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		        // getActiveNetworkInfo returns null when there is no network. The resulting
		        // exception is caught, and the method reports false.
		        status = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		    }catch(Exception e){
		        status= false;
		      	 Log.e(LOGTAG, "isOnline  Exception: " +e.getMessage()+e.getStackTrace().toString());
		    }
		    return status;
		}

	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // With history in the current view, Back steps back, and the browse view fixes its bridge
	    // first. With an empty browse history, the overlays are hidden and the main page is
	    // restored. Any other case falls through to the default Back behaviour.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && currentView.canGoBack()) {
	      if (currentView == WebViewBrowse) setBrowseBridge(-1);
	      currentView.goBack();
	    } else if ((keyCode == KeyEvent.KEYCODE_BACK) && !currentView.canGoBack() && currentView.getId() == R.id.webviewbrowse){
	        WebViewBrowse.setVisibility(View.GONE);
	        WebViewNav.setVisibility(View.GONE);
	        WebViewLocation.setVisibility(View.GONE);
	        if(mImageView != null) {
	        	mImageView.setVisibility(View.GONE);
	        }
	    	mWebView.setVisibility(View.VISIBLE);
	    	mWebView.requestFocus(View.FOCUS_DOWN);
	        currentView= mWebView; 
	    } else {
	      return super.onKeyDown(keyCode, event);
	    }	
	    return true;
	  }
	  
	  @Override
	  public void onStart(){
		  Log.i(LOGTAG, "onStart()" );
			super.onStart();
		     try {
		    	 // The update check runs only while online, and it is delayed by one second after
		    	 // onStart.
		    	 if(isOnline()) {
		    		 Handler handler = new Handler();  
		 		     handler.postDelayed(new Runnable() {  
		 	                 public void run() {  	                  	                 
		 	                	new UpdateAppTask().execute();  
		 	                 }  
		 	             }, 1000); 
			    	 
		    	 }
		    	 // The literal "no" in the flurry_key resource turns analytics off. The same check
		    	 // guards onEndSession and logEvent.
		    	 if (!"no".equals(getString(R.string.flurry_key))) {
				    	FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		    	 }
		    	 Utils.WriteLogData(this, "1", "");
		    } catch (Exception e) {
		    	 Log.e(LOGTAG, "Exception: " +e);
		    }	
	  }
	  @Override
	  public void onStop(){
		 super.onStop();
		 Log.i(LOGTAG, "currentViewInt: "+ Integer.toString(currentViewInt));
		 if (!"no".equals(getString(R.string.flurry_key))) {
			 	FlurryAgent.onEndSession(this);
		 }
		 
		 // Beacon monitoring is paused whenever the activity stops. mBeaconsService is null until
		 // the bind completes.
		 if(mBeaconsService != null) {
   		    try {
   		    	mBeaconsService.setPause();
   		    } catch (Exception e) {}
   		 }
		 
		 try {
				new AsyncWriteToLog(this).execute("");				
		 } catch (Exception e) {
			 Log.e(LOGTAG, "onStop  AsyncWriteToLog " +e.getMessage()+" " +e.getStackTrace().toString());
		 }
		    
	  }
	  
	  @Override
	  protected void onDestroy() {
		  // A non-null IntentBeaconSrv means activateBeaconsService has bound mConnection, so it
		  // is unbound only in that case.
		  if (IntentBeaconSrv != null) {
			  unbindService(mConnection);
		  }
		  super.onDestroy();
	  }
	  @Override
	  protected void onPause() {
	      super.onPause();
	      if(mBeaconsService != null) {
		   		    try {
		   		    	mBeaconsService.setPause();
		   		    } catch (Exception e) {}
		  }
	  }
	  @Override
	  protected void onResume() {
	      super.onResume();
	      if(mBeaconsService != null) {
			   		    try {
			   		    	mBeaconsService.setResume();
			   		    } catch (Exception e) {}
		  }
	      
	  }
	  /**
	   * Only changes z-order and focus, with the menu placed above the main page. Visibility is
	   * left as it is.
	   */
	  public void setMainWebViewVisible() {
		  try {
			    mWebView.bringToFront();
			    WebViewMenu.bringToFront();
			    mWebView.requestFocus(View.FOCUS_DOWN);
				currentView= mWebView;
		  } catch(Exception e) {}
	  }
	  public void showProgBar(String msg) {
		      
		      // An indeterminate dialog that closes itself after 10 s unless showIndex has already
		      // dismissed it. Either path sets pdUpdate to null.
		      pdUpdate = ProgressDialog.show(this, "", msg, true);    
		      pdUpdate.show();
		      Handler handler = new Handler();  
	          handler.postDelayed(new Runnable() {  
	          public void run() { 
	        	 if(pdUpdate != null) {
	        		 pdUpdate.dismiss();  
	                 pdUpdate= null;
	        	 }
	         }  
	       }, 10000); 
	  }
	  // Create alert msg to the user
	   public void showOkmsg(String msg) {
		  AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		    alt_bld.setMessage(
		    		msg).setCancelable(
		      false).setPositiveButton("OK",
		      new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		              	dialog.dismiss();
		          }
		      });
		    AlertDialog alert = alt_bld.create();
		    alert.setTitle("instractions"); 
		    alert.show();
	   }
	   
	   /**
	    * Returns the installed versionCode, or 0 when the package lookup fails.
	    */
	   public static int getVersionNum(Context context) {
			int versionNum=0;
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionNum = pinfo.versionCode;
			} catch (Exception e) {}
			return versionNum;

		}  
	   
	   /**
	    * Returns the id cached under "uuid". When nothing is cached, it builds one from the
	    * telephony device id followed by the Android ID.
	    */
	   public static String getDeviceId(Context context) {
			SharedPreferences app_preferences =PreferenceManager.getDefaultSharedPreferences(context);
			String uuidStr = app_preferences.getString("uuid", "");
			if (uuidStr.equals("")){
				// Device ID
				try {
					// Android ID
					String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);					
					if (androidId!=null && !androidId.equals("")){
						// If the telephony lookup throws, uuidStr keeps this Android ID alone.
						uuidStr = androidId;
					} 	
						
					// Device ID
					TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
					String telephonyId = tManager.getDeviceId();
					if (telephonyId==null||telephonyId.equals("")){
						telephonyId ="000000000000000";
					}
					uuidStr = telephonyId+androidId;
					if (uuidStr.equals("000000000000000")){
						uuidStr = "";
					}
				} catch (Exception ignore) {
					
				}
				
				// An empty result is stored too, and since empty counts as "not cached", the next
				// call tries again.
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("uuid", uuidStr);
				editor.commit();
			}
			return uuidStr;
		}
	   
	   // Escapes a value for use inside a single-quoted JavaScript string literal
	   private static String escapeJs(String value) {
		   // Backslashes are doubled before quotes are escaped, so the backslash added for a quote
		   // is not doubled again. For example, it's becomes it\'s, and a null value becomes the
		   // text "null".
		   return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	   }
	   
	   /**
	    * Fills mBeaconsService when the bind completes. mBounded is set before the binder cast,
	    * and every caller wraps its service calls in try blocks.
	    */
	   ServiceConnection mConnection = new ServiceConnection() {

		    public void onServiceConnected(ComponentName className, 
		            IBinder binder) {
		       mBounded = true;
		       try {
		          BeaconMonitorService.LocalBinder mLocalBinder = (BeaconMonitorService.LocalBinder)binder;
		          mBeaconsService = mLocalBinder.getBeaconMonitorServiceInstance();
		       } catch (Exception e) {}
		    }

		    public void onServiceDisconnected(ComponentName className) {
		    	mBounded = false;
		        mBeaconsService = null;
		    }
	   };

	   BeaconMonitorService mBeaconsService;
	   boolean mBounded;
	   
	   // Installs the system-default TLS socket factory for HttpsURLConnection
	   public static void setDefaultSSLSocketFactory(){
			   SSLContext sslctx = null;
				try {
					
					sslctx = SSLContext.getInstance("TLS");
					
					sslctx.init(null, null, null);
					 
				} catch (NoSuchAlgorithmException e) {    
				} catch (Exception e) {
				}
				
				try {
					HttpsURLConnection.setDefaultSSLSocketFactory(sslctx.getSocketFactory());
				} catch (Exception e){ 
				}
		}
	   
	   /**
	    * One instance is injected into each WebView under "Android". Its methods run on the
	    * WebView's bridge thread, so those that touch views post to mHandler, while getters read
	    * preferences or fields directly.
	    */
	   public class NavJavaScriptInterface {
		   
		   @JavascriptInterface
		   public void addLocationPictureToMail(final int showImage) {
			    mHandler.post(new Runnable() {
			      public void run() {
			    	  dispatchTakePictureIntent(showImage);			    	        	           		    	        	              		    		 			                 
			      }
			    });
		   }
			       
           @JavascriptInterface
            public void showMsg(String msg) {
	    	     showOkmsg(msg);
           }
           @JavascriptInterface
            public void  recalcPosition() {
      		    mHandler.post(new Runnable() {
      		         public void run() {
      		        	WebViewLocation.loadUrl("javascript:geoLocationGetPosition();");
      		         }
      		     });
      		}
           @JavascriptInterface
              public void sendEmailWithImage(final String subjectTxt, final String bodyTxt, 
            		  final String toEmail) {
            	  mHandler.post(new Runnable() {
			 	      public void run() {
			 	    	sendEmail(subjectTxt, bodyTxt, toEmail);
			 	      }
               });
           }
           @JavascriptInterface
           public void barcodeScanner() {
        	   mHandler.post(new Runnable() {
        	      public void run() {
        	    	dispatchScanner(0);
                }
        	});
          }
           
           @JavascriptInterface
           public void loyaltyScanner() {
        	    mHandler.post(new Runnable() {
        	      public void run() {
        	   	    
        	    	dispatchScanner(846);
                
                }
        	    });
           }
           @JavascriptInterface
           public void setVinDetailsForm(final String make, final String model,final String year, final String vin) {
        	    mHandler.post(new Runnable() {
        	      public void run() {
        	    	Log.i(LOGTAG, "setVinDetailsForm('"+make+"', '"+model+"', '"+year+"', '"+vin+"')");
        	   	    mWebView.loadUrl("javascript:setVinDetailsForm('"+escapeJs(make)+"', '"+escapeJs(model)+"', '"+escapeJs(year)+"', '"+escapeJs(vin)+"')");
        	   	    WebViewBrowse.setVisibility(View.GONE);
      	            WebViewNav.setVisibility(View.GONE);
      	            mWebView.setVisibility(View.VISIBLE);
      	            mWebView.requestFocus(View.FOCUS_DOWN); 
      	           currentView = mWebView; 
        	    	
                }
        	    });
           }
           @JavascriptInterface
		   public void showIndex(){
					mHandler.post(new Runnable() {
					public void run() {
						mWebView.setVisibility(View.VISIBLE);
						mWebView.requestFocus(View.FOCUS_DOWN); 
					    WebViewMenu.setVisibility(View.VISIBLE); 
					    if(pdUpdate != null) {
					    	pdUpdate.dismiss(); 
					    	pdUpdate = null; 	    
						}
					    removeSplashScreen();
					    // beacons init
					    Log.d(LOGTAG,"Dic val: " +Prefs.getKey(getApplicationContext(), "MaxBeaconsAllowedKey"));
					    // The beacon service starts once, when MaxBeaconsAllowedKey is set and the
					    // switch is "On". beaconsSwitchState is never null here, because onCreate
					    // seeds it.
					    if(Prefs.getKey(getApplicationContext(), "MaxBeaconsAllowedKey")!= null && 
					    		Prefs.getKey(getApplicationContext(), "beaconsSwitchState").equals("On") && !beaconActivatedFlag) {
					    	activateBeaconsService();
					    	beaconActivatedFlag=true;
					    	
					    }
					    if (beaconActivatedFlag) {
						    // After an update the flag is consumed, and monitoring restarts 5 s
						    // later. This gives the asynchronous bind time to set mBounded before
						    // startMonitoringBeacons checks it.
						    if(Prefs.getKey(getApplicationContext(), "beaconRunAfterUpdate")!= null && 
						    		Prefs.getKey(getApplicationContext(), "beaconRunAfterUpdate").equals("Yes")) {
								Prefs.addKey(getApplicationContext(), "beaconRunAfterUpdate", "No"); 
								Log.d(LOGTAG,"beaconRunAfterUpdate");
								Handler handlerBStart = new Handler();  
							     handlerBStart.postDelayed(new Runnable() {  
						                public void run() { 
						                	startMonitoringBeacons();
						                }  
						            }, 5000); 
						    }
					    
					    }
					    
					 }
			    });
		   }
		   
		   @JavascriptInterface
		   public void showMenu(){
		     mHandler.post(new Runnable() {
			   public void run() {
			    	    Log.i(LOGTAG, "showMenu");
			        	 WebViewMenu.setVisibility(View.VISIBLE);			    	        	           		    	        	              		    		 		                       
			   }
			 });
		   }
		   @JavascriptInterface
	       public void  loadWebViewBrowseURl(final String url) {
			   mHandler.post(new Runnable() {
				      public void run() {
			  			Log.i(LOGTAG, "showMenu");
			  			setBrowseBridge(url);
			  			WebViewBrowse.loadUrl(url); 
			          }
			    });
		   }
			  
		   @JavascriptInterface
		   public void hideMenu(){
			 mHandler.post(new Runnable() {
		     public void run() {
					 Log.i(LOGTAG, "showMenu");
					 WebViewMenu.setVisibility(View.GONE);
			   }
			 });
		   }
		   
		   @JavascriptInterface
		   public void showMoreHeader(final String headerName) {
		      mHandler.post(new Runnable() {
			   public void run() {
					 hasHistoryFlag=false;
					 WebViewBrowse.clearHistory();
					 mWebView.clearHistory();
					 WebViewNav.clearHistory();
					 WebViewNav.loadUrl("javascript:showCanGoBack(0)");
					 WebViewNav.loadUrl("javascript:showCanGoForward(0)");
			         WebViewNav.loadUrl("javascript:showMoreHeader('"+escapeJs(headerName)+"')");
			         Log.i(LOGTAG, "showMoreHeader");
			    }
			  });
		   }
		   
		   @JavascriptInterface
		   public void showMoreHeaderHome(final String headerName) {
		     mHandler.post(new Runnable() {
			 public void run() {
		               hasHistoryFlag=false;
					   WebViewBrowse.clearHistory();
					   mWebView.clearHistory();
					   WebViewNav.clearHistory();
					   WebViewNav.loadUrl("javascript:showCanGoBack(0)");
					   WebViewNav.loadUrl("javascript:showCanGoForward(0)");
					   WebViewNav.loadUrl("javascript:showMoreHeaderHome('"+escapeJs(headerName)+"')");
					   Log.i(LOGTAG, "showMoreHeaderHome");
			    }
			 });
		   }
		   @JavascriptInterface
		    public void ShowView(final int intItem) {
		        mHandler.post(new Runnable() {
		            public void run() {
		            	WebViewNav.reload();
		            	Log.i(LOGTAG, "javascript:ShowView("+Integer.toString(intItem)+")");
		            	hasHistoryFlag=false;
		   			    WebViewBrowse.clearHistory();
		   				mWebView.clearHistory();
		   				WebViewNav.clearHistory();
		   				WebViewNav.loadUrl("javascript:showCanGoBack(0)");
		   			    WebViewNav.loadUrl("javascript:showCanGoForward(0)");
		   			    if(currentViewInt != intItem) {
		   			    	prevViewInt=currentViewInt;
		   			    	currentViewInt=intItem;
		   			    }
		   			    WebViewBrowse.loadUrl("about:blank");
		   			    WebViewBrowse.clearHistory();
		   			    WebViewNav.loadUrl("javascript:hideMoreHeader()"); 
		   			    mWebView.loadUrl("javascript:ShowViewAndFlip("+Integer.toString(intItem)+")");
		   			 }
		        });
		   }
		   @JavascriptInterface
		    public void ClickViewByName(final String viewName) {
		        mHandler.post(new Runnable() {
		            public void run() {
		            	WebViewMenu.loadUrl("javascript:ClickViewByName('"+escapeJs(viewName)+"')");
		   			 }
		        });
		   }
		   @JavascriptInterface
		    public void clearBrowser(){
		     mHandler.post(new Runnable() {
			   public void run() {
			    	    	WebViewBrowse.loadUrl("about:blank");
			    	        WebViewBrowse.clearHistory();
			    }
			 });
		   }
	       
		    @JavascriptInterface
		    public void showScanHistory() {
			  mHandler.post(new Runnable() {
	            public void run() {
	            	String  scanActionURL = "file:///android_asset/Content/ScannerAction.html";
	      	        scanValRes = "getHistory=1&scannval=NaN";
	      	        setBrowseBridge(scanActionURL);
	      	        WebViewBrowse.loadUrl(scanActionURL); 
	      	        WebViewBrowse.setVisibility(View.VISIBLE);
	      	        WebViewNav.setVisibility(View.GONE);
	      	        mWebView.setVisibility(View.GONE);
	      	        WebViewBrowse.requestFocus(View.FOCUS_DOWN);
	      	        currentView = WebViewBrowse;
				  }
	        });
		   }
		   
		    @JavascriptInterface
		    public String getScannerActionParams() {
		    	return scanValRes;
		    }
		    
		    @JavascriptInterface
		    public void flipView() {
		      if (currentView.getId() != R.id.webview) {
			   mHandler.post(new Runnable() {
			     public void run() {
			    	WebViewBrowse.setVisibility(View.GONE);
	  	            WebViewNav.setVisibility(View.GONE);
	  	            WebViewLocation.setVisibility(View.GONE);
	  	            if(mImageView !=null){
	  	            	mImageView.setVisibility(View.GONE);
	  	            }
	  	            mWebView.setVisibility(View.VISIBLE);
	  	            mWebView.requestFocus(View.FOCUS_DOWN); 
	  	            currentView = mWebView; 
	  	         				  }});
	  	        }
		    }
		    @JavascriptInterface
			public void loadNavLocation(){
				mHandler.post(new Runnable() {
			    public void run() {
				 WebViewLocation.loadUrl("file:///android_asset/Content/navLocation.html");
				}
			    });
			}
			  @JavascriptInterface
			public void hideLocationImageView() {   
		 	   mHandler.post(new Runnable() {
				public void run() {
			        if(mImageView !=null){
			        	mImageView.setVisibility(View.GONE);			    		    		    	    
	  	            }
				  }
		    });
		  }
		    
		    @JavascriptInterface
		    public void reload() {
		        mHandler.post(new Runnable() {
		            public void run() {
		            	WebViewBrowse.reload(); 
				    }
		        });
		   }
		    @JavascriptInterface
		    public void goBack() {
		    	fromNav=true;
		        mHandler.post(new Runnable() {
		            public void run() {
		            	 setBrowseBridge(-1);
		            	 WebViewBrowse.goBack();	    	    
			     }
		        });
		   }
		    @JavascriptInterface
		    public void goForward() {
		        mHandler.post(new Runnable() {
		            public void run() {   
		            	 setBrowseBridge(1);
		            	 WebViewBrowse.goForward();
			           }
		        });
		   }
		    
		    @JavascriptInterface
			public void goBackToWebApp() {		   		    	        		    	    
		      mHandler.post(new Runnable() {
	            public void run() {
	            	WebViewBrowse.setVisibility(View.GONE);
	  	            WebViewNav.setVisibility(View.GONE);
	  	            WebViewLocation.setVisibility(View.GONE);
	  	            if(mImageView !=null){
	  	            	mImageView.setVisibility(View.GONE);			    		    		    	    
	  	            }
	  	            mWebView.setVisibility(View.VISIBLE);
	  	            mWebView.requestFocus(View.FOCUS_DOWN); 
	  	            currentView = mWebView; 
	  	            hasHistoryFlag=false;
	  			    WebViewBrowse.clearHistory();
	  				mWebView.clearHistory();
	  				WebViewNav.clearHistory();
	  				WebViewNav.loadUrl("javascript:showCanGoBack(0)");
	  			    WebViewNav.loadUrl("javascript:showCanGoForward(0)");	    	    
			          }
		         });
			  }
		    
		    @JavascriptInterface
			public void goBackToMore() {		   		    	        		    	    
		      mHandler.post(new Runnable() {
	            public void run() {
	            	mWebView.loadUrl("javascript:ShowViewAndFlip(5)");	    	    
			          }
		         });
			  }
		    
		    @JavascriptInterface
		    public void logEvent(String description)
		    {
		    	if (!"no".equals(getApplicationContext().getString(R.string.flurry_key))) {
				    	FlurryAgent.onEvent(description);
			    }
		    	
		    	if (description.equals("Tab: Notifications")){
		    		Utils.WriteLogData(getApplicationContext(), "3", "");
		    	}
		    	if (description.equals("Tab: Beacons")){
		    		Utils.WriteLogData(getApplicationContext(), "5", "");
		    	}
		    }
		    
		    @JavascriptInterface
		    public String getDToken() {
		    	 SharedPreferences app_preferences =
			     PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			     return app_preferences.getString("uuid", "");
		    }
		    
		    @JavascriptInterface
		    public void setScanAsJson(String scanedJsonData) {
			    SharedPreferences app_preferences =
			    PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			    SharedPreferences.Editor editor = app_preferences.edit();
			    editor.putString("scannedJson", scanedJsonData);
			    editor.commit(); 
		    }
		    
		    @JavascriptInterface
		    public String getScanAsJson() {
			    SharedPreferences app_preferences =
			    PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			    return app_preferences.getString("scannedJson", "");
		    }
		    
		    @JavascriptInterface
		    public String isRegForNotifications() {
			    String registrationId = Prefs.getKey(getApplicationContext(), "deviceRegistrationID");
				if (registrationId!=null){
					registrationId = "yes";
		        } else { 
		        	registrationId = "no";
		        }
				return registrationId;
		    }
		    
		    @JavascriptInterface
		    public int getMarketVerNum() {
			    return GoWebApp.getVersionNum(getApplicationContext());
		    }
		    
		    @JavascriptInterface
		    public void registerNotifications() {
			    
	    		mHandler.post(new Runnable() {
		            public void run() {
		                if (!DeviceID.equals("")){
							Prefs.addKey(getApplicationContext(),"notifocationInit", "0");
	    			        GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
	    			    } else {
	    			    	DeviceRegistrar.notifyUser(getApplicationContext(),"DeviceID Missing, contact support");
	    			    }
					}
		        });
		    }
		    
		    @JavascriptInterface
		    public void unregisterNotifications() {
			    
	    		mHandler.post(new Runnable() {
		            public void run() {
		                if (!DeviceID.equals("")){
	    			        Prefs.addKey(getApplicationContext(),"notifocationInit", "3");
	    			        GCMRegistrar.unregister(getApplicationContext());
	    			    } else {
	    			    	DeviceRegistrar.notifyUser(getApplicationContext(),"DeviceID Missing, contact support");
	    			    }
					}
		        });
		    }
		    
		    @JavascriptInterface
		    public void setLoyalty(String loyaltyData) {
		        setLoyaltyData(loyaltyData);
		        
		    }
		    
		    @JavascriptInterface
		    public String getLoyalty() {
			    return getLoyaltyData();
		    }
		    
		    @JavascriptInterface
			public void setSLoginUsername(String SLUsernameData) {
		         Prefs.addKey(getApplicationContext(), "SLUsernameData", SLUsernameData); 
			}
		
		    @JavascriptInterface
		    public void setSLoginPassword(String SLPasswordData) {
		         Prefs.addKey(getApplicationContext(), "SLPasswordData", SLPasswordData);	    
			}
		    
		    @JavascriptInterface
		    public String getSLoginUsername()
		    {
		        return Prefs.getKey(getApplicationContext(), "SLUsernameData");
		    }
		
		    @JavascriptInterface
		    public String getSLoginPassword()
		    {
		    	return Prefs.getKey(getApplicationContext(), "SLPasswordData");
		    }
		
		    @JavascriptInterface
		    public String isSetSLoginData()
		    {
		    	String ans = "no";
		        String name = Prefs.getKey(getApplicationContext(), "SLUsernameData");
		    	String pass = Prefs.getKey(getApplicationContext(), "SLPasswordData");
		    	if (name!=null && pass!=null){
					if (!name.equals("")&&!pass.equals("")){
						ans = "yes";
					}
				}
				return ans;	
		    }
			
		    @JavascriptInterface
			public void ShowSLoginSettings(){
				mHandler.post(new Runnable() {
				public void run() {
					 mWebView.loadUrl("javascript:$.mobile.changePage('#SLoginSettingsPage', { transition: 'fade'} );");
					 flipView();
			    }
				 });	
			}
		
		    @JavascriptInterface
			public void signIn(final String form) {	    
			    mHandler.post(new Runnable() {
		            public void run() {		          
		             WebViewBrowse.removeJavascriptInterface("Android");
		             WebViewBrowse.loadData(form, "text/html; charset=utf-8", "UTF-8");
		             mWebView.setVisibility(View.GONE);
		             WebViewBrowse.setVisibility(View.VISIBLE);
		             WebViewNav.setVisibility(View.VISIBLE);
		             WebViewBrowse.requestFocus(View.FOCUS_DOWN);
		             currentView = WebViewBrowse;
		             hasHistoryFlag=false;
		             WebViewBrowse.clearHistory();
		 		     mWebView.clearHistory();
		 		     WebViewNav.clearHistory();
		 		     WebViewNav.loadUrl("javascript:showCanGoBack(0)");
		 		     WebViewNav.loadUrl("javascript:showCanGoForward(0)");
		 		     WebViewNav.loadUrl("javascript:showSLoginSettings(1)");
			         }
		           });
		        }
		
		    @JavascriptInterface
			public void showSLoginBtn(){
				mHandler.post(new Runnable() {
		    	public void run() {
				     WebViewNav.loadUrl("javascript:showSLoginSettings(1)");
				 }
			   });
		    }
		    
		    @JavascriptInterface
			public void setKeyVal(String key, String val) {
		         Prefs.addKey(getApplicationContext(), key, val); 
		    }
		    
		    @JavascriptInterface
		    public String getValByKey(String key)
		    {
		        return Prefs.getKey(getApplicationContext(), key);
		    }
		    
		    @JavascriptInterface
		    public void startMonitoringBeacons()
		    {
		    	 Prefs.addKey(getApplicationContext(),"beaconsSwitchState", "On"); 
				 Prefs.addKey(getApplicationContext(),"beaconsBackgroundMode", "Off"); 
		    	 if( mBounded) {
		    		 try {
		    			 mBeaconsService.startMonitoringBeacons();
		    		 } catch (Exception e) {}
		    		 
		    	 }
		    }
		   
		    @JavascriptInterface
		    public void stoptMonitoringBeacons()
		    {
		    	 Prefs.addKey(getApplicationContext(),"beaconsSwitchState", "Off"); 
		    	 if( mBounded) {
		    		 try {
		    			 mBeaconsService.stoptMonitoringBeacons();
		    		 } catch (Exception e) {}
		    	 }
		    }
		    
		    @JavascriptInterface
		    public String getISO2Language() {
		    	return Locale.getDefault().getLanguage();
		    } 
		    
		    @JavascriptInterface
		    public String getBluetoothState() {
		    	String ans="Off";
		    	 BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		    	 if (bluetooth != null && bluetooth.isEnabled()) {
		    		 ans="On";
		    	 } 
		    	 
		    	 return ans;
		    }
		    
		    @JavascriptInterface
		    public String getBeaconsSwitchState() {
		    	return  Prefs.getKey(getApplicationContext(),"beaconsSwitchState");
		    }
		    
		    
		    
		    @JavascriptInterface
		    public String isLEAvailable() {
		    	String ans="";
		    	if( mBeaconsService != null) {
		    		 try {
		    			 ans = mBeaconsService.verifyBluetooth();
		    		 } catch (Exception e) {}
		    		 
		    	 }
		    	return ans;
		    }
	   }//End of NavJavaScriptInterface class
	   final class MyWebChromeClient extends WebChromeClient {
		    /**
		     * Grants every origin's geolocation request at once, with retain set to false so the
		     * grant is not stored.
		     */
		    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		        callback.invoke(origin, true, false);
		    }
			    
		}//End of MyWebChromeClient class
	    /**
	     * Handles every link clicked in the main page and always returns true, so mWebView never
	     * leaves its own page. Links open in the browse view, and some schemes go to other apps.
	     */
	    private class GoWebViewClient extends WebViewClient { 
	     @Override  
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {   
	         // tel:, sms:, market: and mailto: links, plus map links without "maligeo=1", leave
	         // the app through ACTION_VIEW.
	         if(  url.startsWith("tel:") ||
	        		 url.startsWith("sms:") ||
	        		 url.startsWith("market:") ||
	            ( url.toLowerCase().contains("map.google.com") && !url.toLowerCase().contains("maligeo=1") ) ||//entring this condition will exit the app
	            url.startsWith("mailto:") 
	           ) {
	         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
	          startActivity(intent);
	         } else {
	        	 Log.i(LOGTAG, "GoWebViewClient-shouldOverrideUrlLoading url: " +url);
	          setBrowseBridge(url);
	          WebViewBrowse.loadUrl(url); 			  
	          mWebView.setVisibility(View.GONE);
	   	      WebViewNav.setVisibility(View.VISIBLE);
	   	      WebViewBrowse.setVisibility(View.VISIBLE);
	   	      WebViewBrowse.requestFocus(View.FOCUS_DOWN);	    	       	 
	   	      // A "maligeo=1" URL shows the location panel instead of the nav bar and starts its
	   	      // loading indicator. onPageFinished later calls finishLoading.
	   	      if(url.toLowerCase().contains("maligeo=1")) {
		   	    WebViewNav.setVisibility(View.GONE);
		   	    WebViewLocation.setVisibility(View.VISIBLE);
		   	    WebViewLocation.bringToFront(); 
				WebViewLocation.loadUrl("javascript:startLoading();");
	   	      }
	   	      currentView = WebViewBrowse;   
	         } 
	         return true;
	       } 
	       @Override  
	       public void onPageFinished(WebView view, String url) {  
	    	Log.i(LOGTAG, "onPageFinished - inside GoWebViewClient: " +url);
	    	 // startTab is applied 500 ms after index2.html finishes and is then cleared, so later
	    	 // reloads don't apply it again.
	    	 if (startTab != null && view.getUrl().toLowerCase().contains("index2.html")){
	    		 Handler handler = new Handler();  
			        handler.postDelayed(new Runnable() {  
		                public void run() {  
		                	setStartTab(startTab);
					    	startTab = null;
		                }  
		            }, 500);  
	    	 }
	    	 if (url.toLowerCase().contains("#settingspage")){
	    		 Log.i(LOGTAG, "calling setNotificationState()");
	    		  mWebView.loadUrl("javascript:setNotificationState();");
	    	 }
	    	 if (url.toLowerCase().contains("maligeo=1")) {
		    	 WebViewNav.setVisibility(View.GONE);
			   	 WebViewLocation.setVisibility(View.VISIBLE);
			   	 WebViewLocation.bringToFront(); 
				 WebViewLocation.loadUrl("javascript:finishLoading();");
		     }
	    	
	       }   
	       
	       public void setStartTab(String strTab){
	        	WebViewMenu.loadUrl("javascript:ShowViewByName('"+ escapeJs(strTab) +"')");
	    		Log.i(LOGTAG, "setStartTab:"+strTab);
	    	}
	       @Override   
	       public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	    	 Log.i(LOGTAG, "onPageStarted - GoWebViewClient");
	    	 // The nav arrows follow the browse view's history, since those arrows drive
	    	 // WebViewBrowse.
	    	 if(WebViewBrowse.canGoBack()) {  	    	
	    		  WebViewNav.loadUrl("javascript:showCanGoBack(1)");
	    	 } else {
	    	      WebViewNav.loadUrl("javascript:showCanGoBack(0)");
	    	 }
	    	 if(WebViewBrowse.canGoForward()) {     	    	   	    		 
	    		  WebViewNav.loadUrl("javascript:showCanGoForward(1)"); 
	    	 } else {
		      WebViewNav.loadUrl("javascript:showCanGoForward(0)");	    	    
	    	 }
	    	 WebViewNav.loadUrl("javascript:showProgressBar()");
	    	 if (url.toLowerCase().contains("maligeo=1")) {
		    	 WebViewNav.setVisibility(View.GONE);
			   	 WebViewLocation.setVisibility(View.VISIBLE);
			   	 WebViewLocation.bringToFront(); 
			 }
	       } 

		   @Override
		   public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		        // Any certificate error cancels the load.
		        handler.cancel();
		   }
		         
		   @Override
		   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    // Handle the error
			   if (!failingUrl.contains("android_asset/Content")) {
				   WebViewMenu.loadUrl("file:///android_asset/Content/menu2.html");
				   mWebView.loadUrl("file:///android_asset/Content/index2.html");
			       Log.e(LOGTAG, "onReceivedError - loadUrl from base file. ");
			   }
		   }
       }//End of GoWebViewClient class 
       
 /**
  * Keeps links clicked inside the browse view in that view, sending the same external schemes to
  * other apps as GoWebViewClient does.
  */
 private class WebViewBrowseClient extends WebViewClient { 
  @Override  
  public boolean shouldOverrideUrlLoading(WebView view, String url) {   
    if(  url.startsWith("tel:") ||
       		 url.startsWith("sms:") ||
       		 url.startsWith("market:") ||
           ( url.toLowerCase().contains("map.google.com") && !url.toLowerCase().contains("maligeo=1") ) ||//entring this condition will exit the app
           url.startsWith("mailto:") 
          ) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
        startActivity(intent); 
    } else {
       Log.i(LOGTAG, "WebViewBrowseClient-shouldOverrideUrlLoading url: " +url);
       setBrowseBridge(url);
       WebViewBrowse.loadUrl(url); 
       if(url.toLowerCase().contains("maligeo=1")) {
	   	    WebViewNav.setVisibility(View.GONE);
	   	    WebViewLocation.setVisibility(View.VISIBLE);
	   	    WebViewLocation.bringToFront(); 
			WebViewLocation.loadUrl("javascript:startLoading();");
       }
    }
    return true;    
  } 
  @Override  
  public void onPageFinished(WebView view, String url) {  
	   // ShowView, clearBrowser and the error path use about:blank to empty the view. Skipping it
	   // keeps those loads from changing visibility or baseHistoryURL.
	   if (!url.equals("about:blank")) {
		   Log.i(LOGTAG, "onPageFinished - inside WebViewBrowseClient: " +url);
		   WebViewNav.loadUrl("javascript:hideProgressBar()");
		   // For example, after a history reset, page A finishes and becomes the base. If the user
		   // goes from A to B and then taps the nav back arrow, A finishes with fromNav true,
		   // matches the base, and the back arrow is hidden.
		   if(!hasHistoryFlag) {
			  baseHistoryURL=url;
			  hasHistoryFlag=true;
		   }
		   Log.i(LOGTAG, "WebViewBrowse.getUrl(): " +WebViewBrowse.getUrl() );
		   Log.i(LOGTAG, "baseHistoryURL: " +baseHistoryURL);
		   if(fromNav) {
			   if(WebViewBrowse.getUrl() != null) {
				  if( WebViewBrowse.getUrl().equalsIgnoreCase(baseHistoryURL)) {
					 Log.i(LOGTAG, "javascript:showCanGoBack(0)");
					 WebViewNav.loadUrl("javascript:showCanGoBack(0)");	    		 
				  }
			   }
		   }
		   // Cleared after every finished non-blank page, so a later link load never reuses a
		   // stale back flag.
		   fromNav=false;
		   if (url.toLowerCase().contains("maligeo=1")) {
		    	 WebViewNav.setVisibility(View.GONE);
			   	 WebViewLocation.setVisibility(View.VISIBLE);
			   	 WebViewLocation.bringToFront(); 
				 WebViewLocation.loadUrl("javascript:finishLoading();");
		   }
	   }
  }   
  @Override   
  public void onPageStarted(WebView view, String url, Bitmap favicon) { 
	  // Any real page starting here brings the browse view and nav bar forward and makes
	  // WebViewBrowse the target of the Back key.
	  if (!url.equals("about:blank")) {
		  Log.i(LOGTAG, "onPageStarted - WebViewBrowseClient");
		  mWebView.setVisibility(View.GONE);
		  WebViewNav.setVisibility(View.VISIBLE);
		  WebViewBrowse.setVisibility(View.VISIBLE);
		  WebViewBrowse.requestFocus(View.FOCUS_DOWN);
		  currentView = WebViewBrowse; 
		  if(WebViewBrowse.canGoBack()) {
			WebViewNav.loadUrl("javascript:showCanGoBack(1)");
		  } else {
		    WebViewNav.loadUrl("javascript:showCanGoBack(0)");
		  }
		  if(WebViewBrowse.canGoForward()) {     	
		    WebViewNav.loadUrl("javascript:showCanGoForward(1)"); 
		  } else {
	       WebViewNav.loadUrl("javascript:showCanGoForward(0)");	
		  }
		  WebViewNav.loadUrl("javascript:showProgressBar()");
		  if (url.toLowerCase().contains("maligeo=1")) {
		    	 WebViewNav.setVisibility(View.GONE);
			   	 WebViewLocation.setVisibility(View.VISIBLE);
			   	 WebViewLocation.bringToFront(); 
		  }
	  }
  } 

  @Override
  	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      handler.cancel();
  }
     
   @Override
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    // Handle the error
	    setBrowseBridge("file:///android_asset/Content/errorPage.html");
	    // The bundled error page replaces the failed page in the same view, with the bridge
	    // attached first because it is a file: URL.
	    view.loadUrl("file:///android_asset/Content/errorPage.html");
	    if ((description.toLowerCase().equals("the url could not be found.")))
	       Log.i(LOGTAG, "WebViewBrowseClient - onReceivedError - loadUrl from base file. ");
  }
       }//End of WebViewBrowseClient class
		   
			   
		   public AlarmManager am;
		   
		   /**
		    * Set from the "startTab" intent extra in onCreate and cleared after it is applied
		    * once.
		    */
		   String startTab=null;
		   
		   public Dialog mSplashDialog;
		    
		    /**
		     * Safe to call more than once: showIndex and the 10 s timer both call it, and only the
		     * first call dismisses the dialog.
		     */
		    protected void removeSplashScreen() {
		        if (mSplashDialog != null) {
		            mSplashDialog.dismiss();
		            mSplashDialog = null;
		        }
		    }        
		    protected void showSplashScreen() {
		        // The dialog can't be cancelled, so only removeSplashScreen closes it.
		        mSplashDialog = new Dialog(this, R.style.SplashScreen);
		        mSplashDialog.setContentView(R.layout.splashscreen);
		        ImageView img = mSplashDialog.findViewById(R.id.image_splash);
		        img.setImageResource(R.drawable.splash);  
		        mSplashDialog.setCancelable(false);
		        mSplashDialog.show();
		        
		        Handler handler = new Handler();  
		        handler.postDelayed(new Runnable() {  
	                public void run() {  
	                	removeSplashScreen();  
	                }  
	            }, 10000); 
		    }
		    
		    int totalHeight;
		    int statusBarHeight;
		    int totalWidth;
			/**
			 * Checks the server's version number against curr_ver_num and, when it is newer,
			 * downloads five page files into private storage. It then repoints dataPath at that
			 * storage and reloads the pages on the UI thread.
			 */
			private class UpdateAppTask extends AsyncTask<Void, Void, String> 
			{
		        protected String doInBackground(Void... urls) {
		             SharedPreferences app_preferences =
		     	     PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		     	     SharedPreferences.Editor editor = app_preferences.edit();
		     	     String res="";
		     	     DefaultHttpClient httpclient = new DefaultHttpClient();
		     	     // The request URL is the get_curr_ver_num string resource followed by the sid
		     	     // resource.
		     	     String reqURL = getApplicationContext().getString(R.string.get_curr_ver_num)+getApplicationContext().getString(R.string.sid);
		     	     URI reqURI=null;
			     	    HttpParams httpParameters = new BasicHttpParams();
			     	    // Connect and read timeouts are both 10 s. They apply to the version check
			     	    // and to every file download, since all of them share this client.
			     	    HttpConnectionParams.setConnectionTimeout(httpParameters, 10*1000);
			     	    HttpConnectionParams.setSoTimeout(httpParameters, 10*1000);
			     	    httpclient.setParams(httpParameters);
		     	     try {
		     	    	   Log.i(LOGTAG, reqURL);
		     	           reqURI = new URI(reqURL);
		     	     } catch (URISyntaxException e1) {
		     	           Log.e(LOGTAG, "Exception: " +e1);
		     	     }
		     	     HttpGet httpget = new HttpGet(reqURI);
		     	     // Make the httpget call
		     	     try {
		     	    	  HttpResponse response = httpclient.execute(httpget);
				          HttpEntity entity = response.getEntity(); 
		     	          String responseBody = EntityUtils.toString(entity);
		     	          int currInt = app_preferences.getInt("curr_ver_num", 0);
		     	          // The body must be a bare integer, with whitespace allowed. For example,
		     	          // stored 3 and body "4\n" give 4 > 3, so files are downloaded. A
		     	          // non-numeric body throws, and res stays "".
		     	          int newInt = Integer.parseInt(responseBody.trim());
		     	          Log.i(LOGTAG, "if(new_app_ver > prev_app_ver); "+ responseBody.trim()+ "; "+ Integer.toString(currInt));
		     	          if(newInt > currInt) {	     	        	               				        		                     			              			 
		     	        	String webAppURL = getApplicationContext().getString(R.string.web_app_URL)+getApplicationContext().getString(R.string.sid)+"/";
			     	        // && stops at the first file that doesn't return "OK". dataPath and
			     	        // curr_ver_num change only when all five succeed, so a failed attempt
			     	        // is repeated on a later start.
			     	        if( (downloadFile(webAppURL,"index2.html",httpclient)).equals("OK") &&
			     	        	(downloadFile(webAppURL,"menu2.html",httpclient)).equals("OK") &&
			     	        	(downloadFile(webAppURL,"Main.jpg",httpclient)).equals("OK") &&
			     	        	(downloadFile(webAppURL,"S2image1.jpg",httpclient)).equals("OK") &&
			     	        	(downloadFile(webAppURL,"Home.jpg",httpclient)).equals("OK")) {
			     	        	// The field is updated on the background thread, and it is also
			     	        	// saved to preferences. onPostExecute reads the saved value.
			     	        	dataPath = "file:///data/data/"+
			     	                    getApplicationContext().getPackageName()+"/files/";
			     	        	editor.putInt("curr_ver_num", newInt);
			     	        	editor.putString("dataPath", dataPath);
			     	        	editor.commit(); 
			     	        	res="Loading update.\n Please wait...";
			     	        } 
		     	          } 
		     	    } catch(Exception e) {
		     	    	 Log.e(LOGTAG, "Exception: " +e);
		     	    }
		     	 // Shut down only after every download, because downloadFile reuses this same
		     	 // client.
		     	 httpclient.getConnectionManager().shutdown();
		  	     return res;
		        }
		        
		        /**
		         * Returns "OK" only for HTTP 200 with the body written. Each file is saved under
		         * its remote name in private storage, replacing any earlier copy. Any other status
		         * or an exception gives "Exception".
		         */
		        private String downloadFile(String pathName,String fileName,DefaultHttpClient httpclient) {
		        	 String status = "OK";
		        	 try {
					    	URI reqURI = new URI(pathName+fileName);
					    	HttpGet httpget = new HttpGet(reqURI);
			     	        HttpResponse response = httpclient.execute(httpget);
			     	        Log.i(LOGTAG, pathName+fileName+": " +Integer.toString(response.getStatusLine().getStatusCode()));
			     	        if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
		     	        	    try (FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE)) {
		     	        	    	fos.write(EntityUtils.toByteArray(response.getEntity()));
		     	        	    }
		     	        	   
			     	        } else {
			     	        	status = "Exception";
			     	        }
		     	      } catch(Exception e) {
		     	    	 status = "Exception";
		     	      }
		        	 Log.i(LOGTAG, pathName+fileName+": " +status);
		        	 return status;
		        }
		        /**
		         * Runs on the UI thread once an update is in place. It clears the WebView caches
		         * so old copies aren't served, reloads both pages from the saved dataPath, and
		         * sets beaconRunAfterUpdate so that the next showIndex restarts monitoring.
		         */
		        protected void onPostExecute(String msg) {
		             if(msg != "") {
		            	 showProgBar(msg);
		            	 String path = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						    .getString("dataPath", "file:///android_asset/Content/");
		            	 mWebView.clearCache(true);
		            	 WebViewMenu.clearCache(true);
		            	 WebViewMenu.loadUrl(path+"menu2.html");
					     mWebView.loadUrl(path+"index2.html"); 
					     setMainWebViewVisible();
					     Prefs.addKey(getApplicationContext(), "beaconRunAfterUpdate", "Yes");
		             }
		        }
		    }
	/**
	 * Returns "" when no loyalty records have been stored yet.
	 */
	public String getLoyaltyData() { 		    
    	        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString("loyaltyData", "");
	}
	
	/**
	 * commit writes synchronously, so a getLoyaltyData call right afterwards, as in
	 * onActivityResult, sees the new value.
	 */
	public void setLoyaltyData(String loyaltyData) { 
		SharedPreferences app_preferences =
  	    PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
  	    SharedPreferences.Editor editor = app_preferences.edit();
  	    editor.putString("loyaltyData", loyaltyData);
  	    editor.commit();	  
    }
	
	
}
