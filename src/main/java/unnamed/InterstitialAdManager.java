/*
 * Loads AdMob interstitials into a fixed array of slots and shows the first free loaded one when a
 * feature asks, reporting each attempt. showAd stores the feature and placement and calls
 * scheduleShow, which shows at once, fails at once for a zero timeout, or sets waitingForAd and
 * may arm timeoutRunnable. While waiting, each load result reaches onLoadFinished, which calls
 * tryShow once hasReadyAd is true; the timeout also calls tryShow. tryShow clears the waiting
 * state, applies a cooldown shared through the static lastShowTime, and shows an ad or reports why
 * not. The listener hears the end of the request there or from the ad's full-screen callbacks.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.yandex.metrica.YandexMetrica;

import java.util.Calendar;
import java.util.HashMap;

import org.fentavik.SmartManager;
import org.fentavik.ui.SmartInterstitialActivity;

// загрузка и показ межстраничной рекламы AdMob
public final class InterstitialAdManager implements Application.ActivityLifecycleCallbacks, AdShower {
    /**
     * Epoch milliseconds of the last successful show. It is static, so the cooldown spans every
     * instance in the process; 0 means no show yet and turns the cooldown check off.
     */
    public static long lastShowTime;
    public final feature.FeatureListener listener;
    public final String logTag;
    public final Handler handler = new Handler();
    public final Context context;
    public final SharedPreferences prefs;
    public Activity activity;
    /**
     * Outcome of the last show attempt (admob, cooldown, missing, disabled or invalid_ui), sent as
     * the status field of AdShowTry.
     */
    public String lastStatus = null;
    /**
     * Stays null when ads are disabled at construction; loadAds and hasReadyAd treat null as
     * nothing to load and nothing to wait for.
     */
    public AdSlot[] slots;
    /**
     * Set when a load round starts and cleared only by tryShow, so loadAds does nothing between a
     * round and the next show attempt.
     */
    public boolean loadInProgress = false;
    /**
     * Set by showAd and cleared by notifyListener or loadAds; while it is set, further showAd
     * calls are ignored.
     */
    public boolean showPending = false;
    public boolean shownOnce = false;

    // показ ждёт окончания загрузки
    public boolean waitingForAd = false;
    public String featureName;
    public String featureSource;
    public String placement;
    // момент начала ожидания рекламы для показа
    public long requestTime;
    // время окончания последней попытки загрузки
    public long waitStartTime;
    public long installVersion;
    public String installDate;

    //вызов если ждет показа и не дождался
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            // The waitingForAd check skips the show if a load result already ended the wait.
            if (InterstitialAdManager.this.waitingForAd) {
                InterstitialAdManager.this.tryShow(true, true);
            }
        }
    };

    public InterstitialAdManager(final Context context, handlers.FeatureCallback callback) {
        super();
        this.context = context;
        this.logTag = "SmartIntAdService";
        this.listener = callback;
        this.prefs = context.getSharedPreferences("INTR", Context.MODE_PRIVATE);
        if (!SmartManager.adsDisabled) {
            AdSettingsProvider settings = AdSettingsProvider.getInstance(context);
            AdUnitParser manager = settings.getAdUnitParser();
            AdConfig conf = settings.getConfig(true);
            String currency = conf.getCurrency();
            String country = conf.getCountry();
            String network = conf.getNetwork();
            String source = conf.getSource();
            String sub = conf.sub;
            installDate = conf.installDate;
            installVersion = conf.installVersion;
            log("Common ad settings: " + currency + ", " + country + ", " + network + " / " + source + " / " + sub);
            String[] units = manager.getAdUnits(context);
            this.slots = new AdSlot[units.length];
            for (int i = 0; i < units.length; i++) {
                // Each unit string is a spec, optionally followed by |revenue: unit/60|2.5 gives a
                // slot with spec unit/60 and revenue 2.5, and a non-numeric revenue leaves 0.0.
                String[] split = units[i].split("\\|");
                AdSlot slot = new AdSlot(split[0]);
                if (split.length > 1) {
                    try {
                        slot.revenue = Double.parseDouble(split[1]);
                        log(split[0]);
                    } catch (NumberFormatException ignored) {
                    }
                }
                this.slots[i] = slot;
            }
        }
    }

    @Override
    public final void attachActivity(Activity activity) {
    }

    @Override
    public final void loadAds() {
        if (loadInProgress) return;
        showPending = false;
        boolean removed = SmartManager.adsDisabled;
        var currentSlots = slots;
        // With ads disabled or no slots, every slot is marked finished so hasReadyAd reports true.
        // A pending wait then ends at once and the listener is notified, so the feature goes on
        // without an ad.
        if (removed || currentSlots == null) {
            if (currentSlots != null) {
                for (var slot : currentSlots) {
                    slot.ready = true;
                }
            }
            if (!waitingForAd) {
                return;
            }
            waitingForAd = false;
            handler.removeCallbacks(timeoutRunnable);
            notifyListener(false);
            return;
        }
        refreshSlots();
        loadInProgress = true;
        // Decides per slot whether to request a new ad: a loaded, unshown ad is kept, a slot whose
        // ad was shown is reloaded, and a finished slot without an ad is retried. A slot still
        // loading (ready false) is left alone; new slots start with needsLoad true and are loaded
        // in the first round.
        for (var slot : currentSlots) {
            boolean ready = slot.ready;
            if (ready && !slot.showing && slot.ad != null) {
                slot.ready = true;
            } else if (slot.showing) {
                slot.ready = false;
                slot.needsLoad = true;
                slot.showing = false;
            } else if (ready && slot.ad == null) {
                slot.ready = false;
                slot.needsLoad = true;
            }
        }
        for (var slot : currentSlots) {
            if (slot.needsLoad) {
                // Clears the previous ad before requesting, so the slot offers nothing until the
                // new result arrives.
                slot.bindAd(null);

                slot.needsLoad = false;
                try {
                    InterstitialAd.load(context, slot.unitSpec, AdRequestFactory.createRequest(context), (new InterstitialAdLoadCallback() {
                        @Override
                        public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // ready means the attempt finished, not that an ad exists; it is set
                            // on failure too, so hasReadyAd stops waiting for this slot.
                            slot.ready = true;
                            if (loadAdError.getResponseInfo() != null) {
                                loadAdError.getResponseInfo().getResponseId();
                            }
                            InterstitialAdManager.this.onLoadFinished();
                        }

                        @Override
                        public final void onAdLoaded(@NonNull InterstitialAd ad) {
                            slot.ready = true;
                            slot.bindAd(ad);
                            ad.getAdUnitId();
                            InterstitialAdManager.this.onLoadFinished();
                        }
                    }));
                } catch (Exception ex) {
                    // A synchronous failure to start the request is handled like a failed load.
                    ex.getMessage();
                    slot.ready = true;
                    this.onLoadFinished();
                }
            }
        }

        analytics.EventReporter.logSimpleEvent(this.context, "AdLoading");
    }

    /**
     * Runs after each slot's load result. The timestamp lets tryShow measure how long before the
     * show the ad was ready. A show is tried only when one is pending and hasReadyAd says nothing
     * more is worth waiting for; that can also mean every slot failed, which gives the status
     * missing.
     */
    public final void onLoadFinished() {
        waitStartTime = System.currentTimeMillis();
        boolean waiting = this.waitingForAd;

        boolean hasReady = hasReadyAd();
        refreshSlots();

        if (!waiting) return;

        if (hasReadyAd())
            tryShow(true, false);
    }

    // показывает готовую рекламу сразу или ждёт загрузки до таймаута
    public final void scheduleShow(int timeout) {
        if (hasReadyAd()) {
            tryShow(false, false);
        } else if (timeout == 0) {
            tryShow(false, true);
        } else {
            this.waitingForAd = true;
            this.requestTime = System.currentTimeMillis();
            // A negative timeout waits with no timer, so only a load result can end the wait.
            if (timeout > 0) {
                handler.postDelayed(timeoutRunnable, timeout);
            }
        }
    }


    public final void log(String text) {
        Log.d(this.logTag, text);
    }

    //реализация статистики
    public final void trackShowTry(boolean success) {
        // Keeps two persistent counters in the INTR preferences, impressions and showTries, and
        // logs the running number plus a dedicated event for the first and second of each. A
        // failed try counts only toward showTries.
        Context ctx = context;
        try {
            boolean extendedEvents = SmartManager.extendedEvents;
        } catch (Exception e) {
            log("Error during InterstitialTryShow event write: " + e.getMessage());
            analytics.EventReporter.logEvent(ctx, "AdLifecycleError", new TryShowErrorEventMap(e));
        }

        try {
            int impressions;
            int tries;
            // With 1 stored impression, a success gives 2, logs INTR_impression_2 and stores 2; a
            // failure sets 0, so no milestone case matches.
            if (success) {
                impressions = prefs.getInt("impressions", 0) + 1;
            } else {
                impressions = 0;
            }

            switch (impressions) {
                case 1 -> {
                    analytics.EventReporter.logSimpleEvent(ctx, "INTR_impression_1");
                }
                case 2 -> {
                    analytics.EventReporter.logSimpleEvent(ctx, "INTR_impression_2");
                }
            }

            if (success) {
                AdSettingsProvider.saveImpressionCount(ctx, impressions);
                analytics.EventReporter.logEventWithCount(ctx, "INTR_impression", "no", impressions);
                tries = prefs.getInt("impressions", 0);
                prefs.edit().putInt("impressions", tries + 1).apply();
            }

            // With 1 stored try this gives 2, logs INTR_showTry_2, and the stored count becomes 2.
            tries = prefs.getInt("showTries", 0) + 1;
            switch (tries) {
                case 1 -> {
                    analytics.EventReporter.logSimpleEvent(ctx, "INTR_showTry_1");
                }
                case 2 -> {
                    analytics.EventReporter.logSimpleEvent(ctx, "INTR_showTry_2");
                }
            }

            analytics.EventReporter.logEventWithCount(ctx, "INTR_showTry", "no", tries);
            int showTries = prefs.getInt("showTries", 0);
            prefs.edit().putInt("showTries", showTries + 1).apply();
        } catch (Exception e) {
            log("onTryShow error: " + e.getMessage());
        }
    }

    /**
     * Ends any wait and builds the AdShowTry parameters, then takes one of three outcomes: out of
     * context (no usable activity, or the app in the background), a shown ad, or no ad. waitWait
     * says the show had been waiting for a load; waitTimeout says the wait ended without one.
     */
    public final void tryShow(boolean waitWait, boolean waitTimeout) {
        loadInProgress = false;
        waitingForAd = false;
        handler.removeCallbacks(timeoutRunnable);

        Context ctx = this.context;
        String version = Long.valueOf(AdSettingsProvider.getVersionCode(ctx)).toString();
        long currentTime;
        long waitDuration;
        // When the show waited for a load, the duration is now minus requestTime. Otherwise it is
        // the last load finish minus now, a negative value showing how far ahead the ad was ready:
        // a load that finished 1500 ms earlier gives -1500, bucketed as adv 1-2s.
        if (waitWait) {
            currentTime = System.currentTimeMillis();
            waitDuration = requestTime;
        } else {
            currentTime = waitStartTime;
            waitDuration = System.currentTimeMillis();
        }

        long waitDurationMs = currentTime - waitDuration;
        HashMap<String, Object> InterAD = new HashMap<String, Object>() {
            {
                this.put("install_date_UTC", InterstitialAdManager.this.installDate);
                this.put("install_version", InterstitialAdManager.this.installVersion);
                this.put("version", version);
                this.put("ad_type", "INTR");
                this.put("feature", InterstitialAdManager.this.featureName);
                this.put("feature_source", InterstitialAdManager.this.featureSource);
                this.put("placement", InterstitialAdManager.this.placement);
                this.put("smart_ver", 85);
                this.put("was_waiting_for_ad", waitWait);
                this.put("wait_duration_ms", waitDurationMs);
                String group = AdRevenueTracker.waitBucket(waitDurationMs);
                this.put("wait_duration_group", group);
                this.put("timeout", waitTimeout);
            }
        };
        Log.d(logTag, "InstallDateLA try " + installDate + " wait " + waitWait + " time " + System.currentTimeMillis() + " wst " + requestTime + " lct " + waitStartTime + " dur " + (currentTime - waitDuration));
        // Reset so that a later timed wait starts from its own request time.
        requestTime = 0L;
        boolean isBackground = SmartManager.isInBackground();
        boolean success = false;
        if (activity != null && !activity.isFinishing() && !isBackground) {
            if (!shownOnce) {
                AdSlot[] slots = this.slots;
                String shown;
                if (!SmartManager.adsDisabled && slots != null) {
                    currentTime = Calendar.getInstance().getTimeInMillis();
                    long throttleMs = SmartManager.interstitialCooldownMs;
                    boolean cooldownPassed = false;
                    // The cooldown applies only when both a configured interval and a previous
                    // show exist. With 30000 ms and the last show 10000 ms ago, 10000 <= 30000
                    // blocks the show with status cooldown.
                    if (throttleMs > 0L && lastShowTime > 0L && currentTime <= lastShowTime + throttleMs) {
                        shown = "cooldown";
                        lastStatus = shown;
                    } else {
                        cooldownPassed = true;
                    }

                    if (cooldownPassed) {
                        // Shows the first slot holding an ad that is not already showing; marking
                        // it showing makes the next loadAds reload that slot.
                        for (AdSlot slot : slots) {
                            boolean showed = false;
                            if (!slot.showing && slot.ad != null && activity != null) {
                                slot.showing = true;
                                slot.ad.show(activity);
                                showed = true;
                            }

                            if (showed) {
                                lastShowTime = System.currentTimeMillis();
                                lastStatus = "admob";
                                success = true;
                                break;
                            }
                        }

                        if (!success) {
                            shown = "missing";
                            lastStatus = shown;
                        }
                    }
                } else {
                    shown = "disabled";
                    lastStatus = shown;
                }

                // On success the listener is not notified here; the ad's dismiss or show-failure
                // callback does that later.
                if (success) {
                    InterAD.put("success", true);
                    InterAD.put("out_of_context", false);
                    InterAD.put("is_background", false);
                    InterAD.put("status", lastStatus);
                    analytics.EventReporter.logEvent(ctx, "AdShowTry", InterAD);
                    this.trackShowTry(true);
                    return;
                }
            }

            boolean extendedEvents = SmartManager.extendedEvents;
            // A request already marked shownOnce skips the show logic and reports the status
            // disabled.
            if (shownOnce) lastStatus = "disabled";
            // NoAd is logged with the map before the success and status fields are added to it.
            analytics.EventReporter.logEvent(ctx, "NoAd", InterAD);
            InterAD.put("success", false);
            InterAD.put("out_of_context", false);
            InterAD.put("is_background", false);
            InterAD.put("status", lastStatus);
            analytics.EventReporter.logEvent(ctx, "AdShowTry", InterAD);
            try {
                YandexMetrica.sendEventsBuffer();
            } catch (NoClassDefFoundError | Exception ignored) {
            }

            this.trackShowTry(false);
            // Without an ad the request ends here, and the listener is told so that the feature
            // continues.
            this.notifyListener(false);
        } else {
            // This path leaves the persistent try counters unchanged.
            log("Out of context - skip ad show, is background ".concat(String.valueOf(isBackground)));
            lastStatus = "invalid_ui";
            InterAD.put("success", false);
            InterAD.put("out_of_context", true);
            InterAD.put("is_background", isBackground);
            InterAD.put("status", lastStatus);
            analytics.EventReporter.logEvent(ctx, "AdShowTry", InterAD);
            try {
                YandexMetrica.sendEventsBuffer();
            } catch (NoClassDefFoundError | Exception ignored) {
            }
            this.notifyListener(false);
        }
    }


    //уведомление колбеком
    public final void notifyListener(boolean amClosed) {
        // Clearing showPending lets the next showAd be accepted; the listener gets the feature,
        // source and placement of the request that ended.
        showPending = false;

        if (listener != null) {
            listener.onComplete(new feature.FeatureParams(featureName, featureSource, placement));
        }
    }


    /**
     * Returns true when a show need not wait, meaning a free loaded ad exists or every slot has
     * finished loading. Slots are checked in order and the first still-loading slot returns false,
     * so a ready ad in a later slot is not seen while an earlier slot loads. A null slot array
     * returns true.
     */
    public final boolean hasReadyAd() {
        var slots = this.slots;
        if (slots == null)
            return true;
        for (var slot : slots) {
            if (slot.ready && slot.ad != null && !slot.showing)
                return true;
            else if (!slot.ready)
                return false;
        }
        return true;
    }

    // перебирает состояние слотов, ничего не изменяя
    public final void refreshSlots() {
        for (int i = 0; i < slots.length; i++) {
            AdSlot slot = slots[i];

            boolean ready = slot.ready;
            boolean shown = slot.showing;
            double value = slot.revenue;
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Only the destruction of a SmartInterstitialActivity ends the request: this manager is
        // removed from the lifecycle callbacks of the stored activity's application, and the
        // listener is notified.
        if (activity instanceof SmartInterstitialActivity) {
            if (this.activity != null) {
                this.activity.getApplication()
                        .unregisterActivityLifecycleCallbacks(this);
            }
            this.notifyListener(true);
        }

    }


    /**
     * Synchronized and guarded by showPending, so only one request is active at a time; shownOnce
     * is reset and the activity is stored for tryShow.
     */
    @Override
    public final synchronized void showAd(Activity activity, String feature, String source, String placed, int timeout) {
        if (showPending) {
            log("Show called multiple times - ignoring");
            return;
        }
        showPending = true;
        this.featureName = feature;
        this.featureSource = source;
        this.placement = placed;
        this.shownOnce = false;
        this.activity = activity;
        scheduleShow(timeout);
    }

    /**
     * One ad unit and its load state: ready marks a finished load attempt, needsLoad asks loadAds
     * for a new request, and showing marks an ad handed to the SDK until the next load round.
     */
    public final class AdSlot {
        public boolean ready = false;
        public boolean needsLoad = true;
        public boolean showing = false;
        /**
         * RPM parsed from the unit string, passed to trackAdMobRpm when the ad opens.
         */
        public double revenue = 0.0;
        public final String unitSpec;
        public final String adUnitId;
        public InterstitialAd ad;
        public long ttl;


        /**
         * spec must be unitId/ttl; without the /ttl part, or with a non-numeric ttl, the
         * constructor throws.
         */
        public AdSlot(String spec) {
            super();
            ttl = 0L;
            String[] parts = spec.split("/");
            unitSpec = spec;
            adUnitId = parts[0];
            ttl = Long.parseLong(parts[1]);
        }

        /**
         * Attaches revenue and full-screen callbacks to a newly loaded ad; null only clears the
         * slot.
         */
        public final void bindAd(final InterstitialAd untyped) {
            ad = untyped;
            if (untyped == null) {
                return;
            }

            untyped.setOnPaidEventListener((value) -> {
                // The paid event reuses unitSpec, which trackAdMobRevenue splits into unit id and
                // ttl.
                AdRevenueTracker.trackAdMobRevenue(context, unitSpec, value, "INTR", featureName, featureSource, placement);
            });

            untyped.setFullScreenContentCallback(new FullScreenContentCallback() {
                public void onAdDismissedFullScreenContent() {
                    // Dropping the ad keeps hasReadyAd and tryShow from offering it again; showing
                    // stays true until loadAds reloads the slot.
                    ad = null;
                    notifyListener(true);
                }

                public void onAdFailedToShowFullScreenContent(AdError error) {
                    String adUnitId = unitSpec;
                    Context ctx = context;
                    analytics.EventReporter.logEventWithParam(ctx, "AdShowFailed", "ad_unit", adUnitId);
                    notifyListener(false);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    AdSettingsProvider settings = AdSettingsProvider.getInstance(context);
                    AdUnitParser manager = settings.getAdUnitParser();
                    AdConfig conf = settings.getConfig(true);
                    String currency = conf.getCurrency();
                    String country = conf.getCountry();
                    String network = conf.getNetwork();
                    String traffic = conf.getSource();
                    String sub = conf.sub;
                    // When open tracking is enabled, the slot's configured revenue is reported as
                    // the RPM of this impression.
                    boolean show = manager.isOpenTrackingEnabled(context);
                    InterstitialAdManager.this.log("Ad opened " + unitSpec + " from " + country + " [" + network + ", " + traffic + ", " + sub + "]");
                    if (show) {
                        AdRevenueTracker.trackAdMobRpm(context, unitSpec, adUnitId, ttl, revenue, "INTR", featureName, featureSource, placement, conf);
                    }
                }
            });
        }
    }


}
