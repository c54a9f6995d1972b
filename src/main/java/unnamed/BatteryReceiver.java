package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Receives the sticky battery broadcast and stores the charge in percent (0..100) in
 * BatteryMonitor.batteryLevel. A broadcast without a level leaves the stored value unchanged.
 */
final class BatteryReceiver extends BroadcastReceiver {
	final BatteryMonitor monitor;

	BatteryReceiver(BatteryMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (level >= 0 && scale > 0) {
			BatteryMonitor.batteryLevel = level * 100 / scale;
		}
	}
}
