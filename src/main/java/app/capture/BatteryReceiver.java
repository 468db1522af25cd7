/*
 * Handles a single battery broadcast: it unregisters itself first, turns the level and scale
 * extras into a percentage and reports it, using -1 when an extra is missing or invalid.
 */
package app.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public final class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.unregisterReceiver(this);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int percentage = -1;
            // Example: level 45, scale 50 gives 4500 / 50 = 90; a scale of 0 leaves -1 and avoids
            // division by zero.
            if (level >= 0 && scale > 0) {
                percentage = (level * 100) / scale;
            }
            BatteryReporter.reportBatteryLevel(percentage);
        } catch (Throwable throwable) {
            Logger2.logThrowable("BatteryReceiver", throwable);
        }
    }
}
