/*
 * Main activity: it hands resources to the text helpers, stops early if /sdcard is not writable,
 * keeps a per-install ID in preferences and passes it and the APK modification time to
 * LicenseManager, opens the splash screen, installs TrainerView, asks for a text-to-speech data
 * check and starts TrainerUVService. As ValueChangeListener it opens URLs either in an outside
 * viewer or in HTMLViewerActivity. onPause saves session, settings and recorder state, and window
 * focus switches ScreenRenderer on and off.
 */
package de.alsanor.rungps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import de.alsanor.rungps.CoreUV.gui.android.HTMLViewerActivity;
import de.alsanor.rungps.CoreUV.gui.android.Splash;

import java.io.File;

import unnamed.AppContext;
import unnamed.AppState;
import unnamed.AssetViewer;
import unnamed.BatteryMonitor;
import unnamed.ByteStream;
import unnamed.ExitDelayThread;
import unnamed.Feedback;
import unnamed.ImageCache;
import unnamed.LicenseManager;
import unnamed.ScreenRenderer;
import unnamed.Speech;
import unnamed.Strings;
import unnamed.TimeUtil;
import unnamed.Translations;
import unnamed.TrainerView;
import unnamed.ValueChangeListener;

/**
 * activity class
 */
public class TrainerUV extends Activity implements ValueChangeListener {
	
	public ScreenRenderer display = ScreenRenderer.getInstance();

	/**
	 * Registered in onResume and unregistered in onPause, so it is active only while the activity
	 * is in front.
	 */
	BatteryMonitor activityTracker = new BatteryMonitor();

	@Override
	public void onValueChanged(String url, boolean newWindow) {
		try {
			// newWindow true lets the system pick a handler for ACTION_VIEW; false keeps the page
			// in HTMLViewerActivity. Failures such as no matching activity are only printed.
			if(newWindow) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			else {
				Intent i = new Intent(this, HTMLViewerActivity.class);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 99 is the request code of the TTS data check in onCreate; resultCode 1 is
		// TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, so speech is enabled only on a passed check,
		// and Speech.getInstance() runs after the flag is set.
		if(requestCode == 99)
		{
			Speech.setEnabled(resultCode == 1);
			Speech.getInstance();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		AppState.stopped = false;

		unnamed.Translations.setResources(this.getResources());
		unnamed.Strings.setResources(this.getResources());
		
		File fl1 = new File("/sdcard/");
		// Without a writable /sdcard the user sees a toast, ExitDelayThread is started and the
		// return skips all setup below, including the service.
		if(!fl1.canWrite())
		{
			Toast.makeText(this, "SD card is missing :-( SD card is" +
					" required to run Run.GPS!", Toast.LENGTH_LONG)
			.show();
			
			(new ExitDelayThread(this)).start();
			
			return;
		}
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE); 
		// 0 is the default for a missing key, so the first run stores TimeUtil.now() and later
		// runs reuse it; commit writes synchronously.
		long userID = (long) settings.getLong("userID", 0);
		if(userID == 0) {
			userID = TimeUtil.now();
			SharedPreferences.Editor editor = 
				settings.edit();
			editor.putLong("userID", userID);
			editor.commit();
		}
		LicenseManager.setFirstRunTime(userID);
		
		// The APK file's last-modified time becomes the second run time; skipped when the path is
		// null or the file is missing.
		String codePath = this.getPackageCodePath();
		if(codePath != null) {
			File fl = new File(codePath);
			if(fl.exists()) LicenseManager.setSecondRunTime(fl.lastModified());
		}

		// per splash screen
    	Intent intent = new Intent(this, Splash.class);
    	// Splash is started before the content view is set, so it opens above this activity.
    	this.startActivity(intent);
    	
    	ImageCache.init(getResources());

    	// SDK_INT > 4 means API level 5 and above.
    	if(Build.VERSION.SDK_INT > 4)
    		ByteStream.setActivity(this); 
		
		setContentView(new TrainerView(this, this));
		
		Speech.setContext(this);
		
		// TTS init
	      Intent checkIntent = new Intent();
	      checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	      // The answer arrives in onActivityResult with request code 99.
	      startActivityForResult(checkIntent, 99);
	      
	      try
			{
			  // A failing service start is logged and onCreate goes on.
			  startService(new Intent(this, TrainerUVService.class));
			}
			catch(Exception ex)
			{
				Log.e("Run.GPS", "service creation", ex);
			}
			
			AssetViewer.setWebView(this);
			
      	// Feedback finishes this activity when the application quits.
      	Feedback.getInstance().setActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(new Intent(this, TrainerUVService.class));
	}


	@Override
	protected void onPause() {
		
		AppContext ac = AppContext.getInstance();
		
		// Each part is saved only if it exists, and all saving happens before super.onPause.
		if(ac.getSession() != null)
			ac.getSession().flushProtocol();
		
		if(ac.getSettings() != null) {
			
			ac.saveLastPosition();
			ac.getSettings().save();
		}
	
		if(ac.getRecorder() != null)
			ac.getRecorder().saveConfiguration();
		
		super.onPause();
		
		activityTracker.unregister(this);
	}
	
	@Override
	protected void onResume() { 
	    super.onResume();
		
	    activityTracker.register(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// Rendering is enabled only while the window has focus.
		ScreenRenderer.getInstance().setEnabled(hasFocus);
	}
}
