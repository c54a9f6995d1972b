/*
 * Shows the splash layout with the app name, version and build number, then posts a
 * FinishActivityRunnable for this activity to run one second later.
 */
package de.alsanor.rungps.CoreUV.gui.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import de.alsanor.rungps.R;

import unnamed.AppContext;
import unnamed.FinishActivityRunnable;

// splash screen shown on app startup
public class Splash extends Activity { 
	private final int delayMillis = 1000;
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash); 
		// sets version info in splash window
		((TextView) this.findViewById(R.id.version)).setText
		("Run.GPS " + AppContext.VERSION + " build " + 
		 	AppContext.versionCode);
		// The Handler is created in onCreate on the main thread, so the runnable runs there after
		// delayMillis (1000 ms).
		new Handler().postDelayed(new FinishActivityRunnable 
			(this), delayMillis); 
	} 
}
