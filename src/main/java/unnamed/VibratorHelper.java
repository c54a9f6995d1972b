/*
 * Static holder for the device Vibrator; vibrate buzzes for 200 ms and does nothing until
 * setVibrator supplies one.
 */
package unnamed;

import android.os.Vibrator;

public class VibratorHelper {
	public static void vibrate() {
		if (vibrator != null){
			vibrator.vibrate(200);
		}
	}
	public static void setVibrator(Vibrator v) {
		vibrator = v;
	}
	static Vibrator vibrator;
	
}
