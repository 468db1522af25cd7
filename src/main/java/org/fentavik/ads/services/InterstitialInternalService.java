/*
 * Passes an interstitial ad's close event to the assigned listener after logging it; with no
 * listener set, the event is only logged.
 */
package org.fentavik.ads.services;

import android.util.Log;

import callbacks.AdCloseListener;
import callbacks.AdEvent;

import unnamed.AdLoader;

public class InterstitialInternalService implements AdCloseListener {
    public static volatile InterstitialInternalService instance;
    public AdLoader adLoader;
    public AdCloseListener listener;

    @Override
    public final void onAdClosed(AdEvent adEvent) {
        Log.d("SmartIntAdService", "Finish showing ad");
        // Read once into a local, so the null check and the call use the same reference.
        AdCloseListener adCloseListener = this.listener;
        if (adCloseListener != null) {
            adCloseListener.onAdClosed(adEvent);
        }
    }
}
