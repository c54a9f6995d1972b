/*
 * Service that sets up tracking once in onCreate: startGps initialises AppContext and feedback,
 * links the GPS source to AppContext, hands over the LocationManager, creates two wake locks and,
 * per recorder settings, keeps the screen on and auto-connects GPS and the heart-rate unit. A
 * saved last position, if any, is set on the GPS source and fed to the session as a valid fix.
 * Static running and instance let stopIfRunning stop the service from elsewhere; onBind returns
 * null, so binding is not offered.
 */
package de.alsanor.rungps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.PowerManager;

import unnamed.AppContext;
import unnamed.Feedback;
import unnamed.GeoPoint;
import unnamed.GpsLocationProvider;
import unnamed.GpsPoint;
import unnamed.TalkingInformationEngine;
import unnamed.UserProfile;

public class TrainerUVService extends Service
{
 	/**
 	 * instance is set at the start of startGps and running only at its end; stopIfRunning clears
 	 * both.
 	 */
 	private static boolean running = false; 
	private static TrainerUVService instance = null;

	public static void stopIfRunning() {
		
		// Does nothing unless startGps completed; clearing running lets a later startGps run its
		// setup again.
		if(running && instance != null) {
			
			running = false;
			instance.stopSelf();
			instance = null;
		} 
	}

	/**
	 * Synchronized and guarded by running, so repeated calls after success skip setup.
	 */
	public synchronized void startGps() {
		
		if(!running) {
		 	 		
			instance = this;
			
	       	AppContext ac = AppContext.getInstance();
			
			// init runs before the GPS source, recorder, settings and session are used below.
			ac.init();
			
			Feedback feedback = Feedback.getInstance();
			feedback.loadConfiguration(false);
			
			// AppContext is attached as listener before any start of the GPS source further down.
			ac.getGpsSource().addListener(ac);
			
			feedback.initOverlay();

			LocationManager locationManager = 
				(LocationManager) 
				getSystemService(Context.LOCATION_SERVICE);
			// The location manager is handed over before the optional GPS start below.
			GpsLocationProvider.setLocationManager(locationManager);
			
			TalkingInformationEngine.getInstance();
		        
    	PowerManager pm = (PowerManager) 
			getSystemService(Context.POWER_SERVICE);
      feedback.setWakeLocks(
    		pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Run.GPS.WakeLock1"),
    		// screen dim, acquire causes wakeup, on after release
    		pm.newWakeLock(805306374, "Run.GPS.WakeLock2")
    	  );

    	if(ac.getRecorder().isKeepBacklightTurnedOn()) {
    	
    		feedback.setKeepAwake(true);
    	}
    	
      	if(ac.getRecorder().isAutoConnectGPS()) {
     		
     		ac.getGpsSource().start();
     	}
  
     	if(ac.getRecorder().isAutoConnectHRM()) {
     		
     		ac.getUnitFormat().connect();
     	}
     	
     	// load last known position from settings
     	
    	UserProfile settings = ac.getSettings();
    	
    	GeoPoint lastPos = new GeoPoint();
    	
    	// Missing values read as 0.0; the saved altitude is kept in the distance field and later
    	// copied to rawAltitude.
    	lastPos.latitude = settings.getDoubleParameter("latitude", 0.0);
    	lastPos.longitude = settings.getDoubleParameter("longitude", 0.0);
    	lastPos.distance = settings.getDoubleParameter("altitude", 0.0);
			
			// 0/0 counts as no saved position, so a fix exactly at latitude 0 and longitude 0 is
			// not restored.
			if(lastPos.latitude != 0 || lastPos.longitude != 0) {
				
				ac.getGpsSource().setLocation(lastPos);
				
				// empty but valid GPS data
				
				GpsPoint gpsPt = new GpsPoint();
				
				gpsPt.flag = false;
				gpsPt.valid = true;
				gpsPt.latitude = lastPos.latitude;
				gpsPt.longitude = lastPos.longitude;
				gpsPt.rawAltitude = lastPos.distance;
				
      	ac.getSession().onGpsFix(gpsPt);
			}
			
			// Set last, so an exception earlier leaves running false and a later call retries the
			// setup.
			running = true;
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
  
	@Override
	public void onCreate() 
	{
        startGps();
	}
}
