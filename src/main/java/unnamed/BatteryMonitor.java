/*
 * Registers a battery-change broadcast receiver on an activity and removes it again; the receiver
 * is built once per monitor with a reference to it, and register must come before unregister.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryMonitor {
    public static int batteryLevel = 0;
    private BroadcastReceiver receiver = new BatteryReceiver(this);

    public void register(Activity context) {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregister(Activity context) {
        context.unregisterReceiver(receiver);
    }
}
