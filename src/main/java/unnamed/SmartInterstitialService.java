/*
 * Drives one interstitial ad unit through the AppLovin MAX SDK. attachActivity creates the
 * listener and ad object, and loadAds starts a load, queued until SmartManager reports
 * initialization. showAd records the feature, source and placement, then either shows at once or
 * waits for the load to settle, optionally with a timeout. Load callbacks mark the listener loaded
 * and call onAdReady, which resumes a waiting show through tryShow. tryShow checks context,
 * suppression, cooldown and readiness, then logs AdShowTry events and impression counters.
 * reportResult tells the feature callback the round is over and clears showInProgress so the next
 * showAd is accepted.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.yandex.metrica.YandexMetrica;

import java.util.Calendar;
import java.util.List;

import org.fentavik.SmartManager;
import org.fentavik.ui.SmartInterstitialActivity;

import fc.FeatureListener;
import fc.FeatureParams;
import gc.FeatureHost;
import hc.EventLogger;

public final class SmartInterstitialService implements Application.ActivityLifecycleCallbacks, AdShower {

    /**
     * Static, so the cooldown check in tryShow spans every instance; 0 means nothing has been
     * shown yet and disables the cooldown.
     */
    public static long lastShownTimeMillis;

    /**
     * Set by showAd and attachActivity; tryShow skips the show when it is null or finishing, and
     * the listener constructor passes it to the new ad object.
     */
    public Activity currentActivity;
    public final Context applicationContext;
    public final String logTag;
    /**
     * Called from reportResult with the current feature, source and placement after each finished,
     * skipped or failed round; null is tolerated.
     */
    public final FeatureListener resultCallback;
    /**
     * Private preference file holding the lifetime impressions and showTries counters that
     * recordImpression increments.
     */
    public final SharedPreferences prefs;
    /**
     * Only filled when ads are enabled at construction; otherwise show-try events carry null and 0
     * for these.
     */
    public String installDate;
    public long installVersion;

    /**
     * Guards loadAds against repeat requests; tryShow clears it so the next loadAds call can start
     * a new load.
     */
    public boolean loadRequested = false;
    /**
     * True from an accepted showAd until reportResult or loadAds clears it; while true, further
     * showAd calls are dropped.
     */
    public boolean showInProgress = false;

    // флаг, что показ рекламы не требуется
    public boolean suppressShow = false;

    /**
     * Captured by showAd and read later by event maps, revenue tracking and the result callback,
     * so they always describe the most recent request.
     */
    public String feature, featureSource, placement; // текущие параметры показа

    // статус последней попытки показа
    // max, cooldown
    public String showStatus;

    // ожидание объявления от сервера
    public boolean waitingForAd = false;
    /**
     * Bound to the constructing thread's looper; it runs timeoutRunnable, which is removed
     * whenever a wait ends another way.
     */
    public final Handler handler;

    // таймаут ожидания от сервера
    public long requestTimeMillis; // отметка времени когда ответ получен
    public long waitStartMillis; // отметка времени когда началось ожидание

    /**
     * Null until attachActivity runs with ads enabled; most methods treat null the same as ads
     * being disabled.
     */
    public AppLovinAdListener interstitial; // объект с блоком интерстишиала на AppLovin

    public SmartInterstitialService(Context context, FeatureHost callback) {
        handler = new Handler();
        showStatus = null;
        applicationContext = context;
        logTag = "SmartIntAdService";
        resultCallback = callback;
        prefs = applicationContext.getSharedPreferences("INTR", 0);
        if (!SmartManager.adsDisabled) {
            // Settings are only read when ads are enabled
            AdConfig adConfig = AdSettingsProvider.getInstance(applicationContext).getConfig(true);
            // Only the install date and version are kept; the other values just feed the log line
            // below.
            String adTypes = adConfig.getAdTypes();
            String source = adConfig.getSource();
            String trigger = adConfig.getTrigger();
            String exclude = adConfig.getExclude();
            String lastUpdate = adConfig.lastUpdate;
            installDate = adConfig.installDate;
            installVersion = adConfig.installVersion;
            log("Common ad settings: " + adTypes + ", " + source + ", " + trigger + " / " + exclude + " / " + lastUpdate);
        }
    }

    @Override
    public final void attachActivity(Activity activity) {
        // Rebinds only when no listener exists yet or a different activity arrives, so repeat
        // calls with the same activity keep the loaded ad; with ads disabled interstitial can stay
        // null.
        if (interstitial == null || !activity.equals(currentActivity)) {
            if (!SmartManager.adsDisabled) {
                // Must come before the listener is built, because AppLovinAdListener passes
                // currentActivity into the new MaxInterstitialAd.
                currentActivity = activity;
                // ad unit id from resources
                String maxId = applicationContext.getResources().getString(2131951732);
                interstitial = new AppLovinAdListener(maxId);
                log("bind to activity " + activity.hashCode());
            }
        }
    }

    @Override
    public final void loadAds() {
        // One load per show round: loadRequested stays true until tryShow clears it.
        if (!loadRequested) {
            boolean needsLoad;
            // Clearing this here also lets showAd accept a new request even if an earlier round
            // never reported.
            showInProgress = false;
            // With no listener or ads disabled, loading counts as settled. A waiting show gets a
            // failed result; either way the method returns.
            if (SmartManager.adsDisabled || interstitial == null) {
                if (interstitial != null)
                    interstitial.loaded = true;
                if (!waitingForAd)
                    return;
                waitingForAd = false;
                handler.removeCallbacks(timeoutRunnable);
                reportResult(false);
                return;
            }
            loadRequested = true;
            // Case split: a loaded, ready ad not yet shown is kept; a listener whose ad was shown
            // is reset and marked for reload; a loaded ad that is no longer ready is marked for
            // reload; otherwise the listener's own needsLoad stands, which is true for a fresh
            // listener.
            if (interstitial.loaded && !interstitial.showing && interstitial.maxAd.isReady())
                needsLoad = true;
            else {
                needsLoad = false;
            }
            if (needsLoad) {
                interstitial.loaded = true;
            } else if (interstitial.showing) {
                // The previous ad was handed to showAd and cannot be reused; clearing loaded makes
                // isLoadSettled false until the new load finishes.
                interstitial.loaded = false;
                interstitial.needsLoad = true;
                interstitial.showing = false;
            } else if (interstitial.loaded && !interstitial.maxAd.isReady()) {
                interstitial.loaded = false;
                interstitial.needsLoad = true;
            } else {
                needsLoad = interstitial.needsLoad;
            }
            interstitial.maxAd.getAdUnitId();

            final AppLovinAdListener pending = interstitial;
            // Only a listener flagged for reload calls loadAd; the flag is cleared first so later
            // passes skip it until something sets it again.
            if (pending.needsLoad) {
                pending.needsLoad = false;
                try {
                    if (SmartManager.initialized) { // already initialized
                        log("AppLovin load smart after initialization");
                        MaxInterstitialAd ad = pending.maxAd;
                        ad.loadAd();
                    } else {
                        log("AppLovin load smart before initialization");
                        // The load is deferred to a listener in SmartManager.pendingInitListeners;
                        // its onInitialized loads the same pending listener's ad captured above.
                        MenuAdapter appLovinLoadListener = new MenuAdapter() {
                            @Override
                            public final void onInitialized() {
                                log("AppLovin load smart after initialization await");
                                MaxInterstitialAd ad = pending.maxAd;
                                ad.loadAd();
                            }
                        };
                        SmartManager.pendingInitListeners.add(appLovinLoadListener);
                    }
                } catch (Exception e) {
                    e.getMessage();
                    // If starting the load throws, the listener counts as settled and onAdReady
                    // runs, so a waiting show proceeds now instead of waiting for its timer.
                    interstitial.loaded = true;
                    interstitial.maxAd.getAdUnitId();
                    onAdReady();
                }
            }
            EventLogger.logEvent(applicationContext, "AdLoading");
        }
    }

    // событие - загрузка может начаться или завершиться
    public final void onAdReady() {
        // Stamps the settle time used for the non-waiting wait duration, then resumes a show only
        // if one was waiting and the listener is settled; load success and load failure both
        // arrive here.
        requestTimeMillis = System.currentTimeMillis();
        boolean wasWaiting = waitingForAd;
        isLoadSettled();
        if (wasWaiting) {
            if (isLoadSettled())
                tryShow(true, false);
        }
    }

    // задать тип показа - показать объявление на овын или встать в ожидание
    public final void scheduleShow(int timeoutMillis) {
        // Already settled shows now; a timeout of 0 attempts now, flagged as a timeout; otherwise
        // the call waits, with a timer only for positive values, so a negative value waits until
        // onAdReady. With 5000 the timer calls tryShow(true, true) after five seconds unless
        // onAdReady resumes first.
        if (isLoadSettled())
            tryShow(false, false);
        else {
            if (timeoutMillis == 0) {
                tryShow(false, true);
            } else {
                waitingForAd = true;
                waitStartMillis = System.currentTimeMillis();
                if (timeoutMillis > 0) {
                    handler.postDelayed(timeoutRunnable, timeoutMillis);
                }
            }
        }
    }

    /**
     * Settled means no listener, or its last load finished with or without an ad; readiness is
     * checked separately in tryShow through isReady.
     */
    public final boolean isLoadSettled() {
        return interstitial == null || interstitial.loaded;
    }

    public final void log(String message) {
        Log.d(logTag, message);
    }

    public final void recordImpression(boolean success) {
        Context context = applicationContext;
        try {
            boolean trackingEnabled = SmartManager.trackingEnabled;
        } catch (Exception e) {
            log("Error during InterstitialTryShow event write: " + e.getMessage());
            EventLogger.logEventMap(context, "AdLifecycleError", new AdLifecycleErrorEventMap(e));
        }
        // Counter or logging failures are caught and only logged, so the caller still goes on to
        // report the result.
        try {
            // On success the impression number is the stored count plus one, e.g. stored 1 gives 2
            // and logs INTR_impression_2; on failure it is 0, so no milestone fires and nothing is
            // stored.
            int shows = success ? 1 + prefs.getInt("impressions", 0) : 0;
            if (shows == 1)
                EventLogger.logEvent(context, "INTR_impression_1");
            else if (shows == 2)
                EventLogger.logEvent(context, "INTR_impression_2");
            if (success) {
                AdSettingsProvider.saveImpressionCount(context, shows);
                EventLogger.logCountEvent(context, "INTR_impression", "no", shows);
                prefs.edit().putInt("impressions", 1 + prefs.getInt("impressions", 0)).apply();
            }
            // Every attempt, shown or not, counts as a show try, with the same first- and
            // second-try milestone events.
            shows = 1 + prefs.getInt("showTries", 0);
            if (shows == 1)
                EventLogger.logEvent(context, "INTR_showTry_1");
            else if (shows == 2)
                EventLogger.logEvent(context, "INTR_showTry_2");
            EventLogger.logCountEvent(context, "INTR_showTry", "no", shows);
            prefs.edit().putInt("showTries", 1 + prefs.getInt("showTries", 0)).apply();
        }
        catch (Exception e) {
            String message = e.getMessage();
            log("onTryShow error: " + message);
        }
    }

    // попытка показа рекламы
    public final void tryShow(boolean wasWaiting, boolean timeout) {
        Long smartVersion = AdSettingsProvider.getVersionCode(applicationContext);
        String version = smartVersion.toString();
        // Ends the round: loadRequested is cleared so loadAds may run again, and the wait and its
        // timer are dropped so timeoutRunnable cannot start a second attempt.
        loadRequested = false;
        waitingForAd = false;
        handler.removeCallbacks(timeoutRunnable);
        final AdShowTryEventMap tryShowEvent;
        // When waiting, the duration is the time since the wait began, e.g. a start of 10000 and
        // now 13500 give 3500; otherwise it is the last settle stamp minus now.
        tryShowEvent = new AdShowTryEventMap(
                this,
                version,
                wasWaiting,
                wasWaiting ? System.currentTimeMillis() - waitStartMillis : requestTimeMillis - System.currentTimeMillis(),
                timeout
        );
        waitStartMillis = 0;

        boolean ignore;
        boolean isBackground = false;
        if (SmartManager.isInBackground()) { // app has gone to the background, don't show ad
            isBackground = true;
            ignore = true;
        } else if (currentActivity == null || currentActivity.isFinishing()) // not a valid frontend UI
            ignore = true;
        else
            ignore = false;

        // out of context - don't show ad
        if (ignore) {
            log("Out of context - skip ad show, is background " + isBackground);
            // invalid_ui covers both a background app and a missing or finishing activity;
            // is_background tells them apart in the event.
            showStatus = "invalid_ui";

            tryShowEvent.put("success", false);
            tryShowEvent.put("out_of_context", true);
            tryShowEvent.put("is_background", isBackground);
            tryShowEvent.put("status", showStatus);
            EventLogger.logEventMap(applicationContext, "AdShowTry", tryShowEvent); // out of context
            // Flushes buffered metrics events; any error, including the library class missing at
            // run time, is swallowed.
            try {
                YandexMetrica.sendEventsBuffer();
            } catch (NoClassDefFoundError | Exception e) {
            }
            reportResult(false);
        } else {
            boolean impression = false;
            Context context = applicationContext;

            // Every showAd resets suppressShow to false, so it only affects a round if set after
            // that call.
            if (suppressShow) {
                impression = false;
                showStatus = "disabled";
            }
            // реклама разрешена к показу
            else {
                boolean adWasShown = false;

                if (SmartManager.adsDisabled || interstitial == null) { // ads removed or smart disabled
                    impression = false;
                    showStatus = "disabled";
                } else {
                    boolean cooldownDone = true;
                    Calendar c = Calendar.getInstance();
                    long now = c.getTimeInMillis();
                    // The cooldown applies only when both the configured length and the last show
                    // time are positive. With a cooldown of 30000 and a last show at 100000,
                    // attempts stay blocked until now passes 130000, and 130000 itself is still
                    // blocked.
                    if (SmartManager.interstitialCooldownMs > 0 && lastShownTimeMillis > 0 && now <= lastShownTimeMillis + SmartManager.interstitialCooldownMs) {
                        cooldownDone = false;
                        showStatus = "cooldown"; // cooldown status
                    }
                    if (!cooldownDone) {
                        adWasShown = false;
                    }
                    // MAX CASE
                    else {
                        boolean isloaded = false;
                        // Ready needs a finished load, no show in flight and the SDK reporting
                        // isReady; anything else ends as missing.
                        if (interstitial != null && interstitial.loaded && !interstitial.showing) {
                            isloaded = interstitial.maxAd.isReady();
                        }
                        if (isloaded) {
                            if (currentActivity!=null) {
                                // Marking showing tells loadAds this ad is used up and must be
                                // reloaded.
                                interstitial.showing=true;
                                interstitial.maxAd.showAd();
                                adWasShown=true;
                            }
                        }
                        // показ удался
                        if (adWasShown) {
                            // The cooldown is measured from this stamp, shared across instances
                            // through the static field.
                            lastShownTimeMillis=System.currentTimeMillis();
                            showStatus = "max";
                        } else
                            showStatus = "missing";
                    }
                    impression = adWasShown;
                }
            }
            // A successful show does not call reportResult here; the round ends later in
            // onAdHidden, onAdDisplayFailed or when SmartInterstitialActivity is destroyed.
            if (impression) {
                tryShowEvent.put("success", true);
                tryShowEvent.put("out_of_context", false);
                tryShowEvent.put("is_background", false); // always false here
                tryShowEvent.put("status", showStatus);
                EventLogger.logEventMap(context, "AdShowTry", tryShowEvent); // success
                recordImpression(true);
            } else {
                // showStatus keeps "disabled", "cooldown" or "missing" from above. NoAd is logged
                // before the keys below are added.
                EventLogger.logEventMap(applicationContext, "NoAd", tryShowEvent);

                tryShowEvent.put("success", false);
                tryShowEvent.put("out_of_context", false);
                tryShowEvent.put("is_background", false); // always false here
                tryShowEvent.put("status", showStatus);
                EventLogger.logEventMap(applicationContext, "AdShowTry", tryShowEvent); // failure
                try {
                    YandexMetrica.sendEventsBuffer();
                } catch (NoClassDefFoundError | Exception e) {
                }
                // A failure counts a show try but no impression, then ends the round at once.
                recordImpression(false);
                reportResult(false);
            }
        }
    }

    public final void reportResult(boolean roundShown) {
        // Clearing showInProgress is what lets the next showAd through; the callback gets the
        // feature, source and placement captured by that showAd.
        showInProgress = false;
        if (resultCallback != null) {
            FeatureParams featureListenerParams = new FeatureParams(feature, featureSource, placement);
            resultCallback.onResult(featureListenerParams);
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Only the dedicated interstitial activity ends a round here. It is reported as shown
        // after these callbacks are unregistered from the current activity's application.
        if (activity instanceof SmartInterstitialActivity) {
            if (currentActivity != null)
                currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            reportResult(true);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final synchronized void showAd(Activity activity, String type, String source, String id,  int showDelayMs) {
        // Together with synchronized, showInProgress drops overlapping requests until the current
        // round reports a result.
        if (showInProgress) {
            log("Show called multiple times - ignoring");
        } else {
            showInProgress = true;
            feature = type;
            featureSource = source;
            placement = id;
            // Each request clears suppressShow so an earlier suppression does not carry over.
            suppressShow = false;

            // The requesting activity becomes the show target, but the listener is not rebuilt
            // here; only attachActivity does that.
            currentActivity = activity;
            scheduleShow(showDelayMs);
        }
    }

    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            // The flag is checked because the wait may already have ended through onAdReady; the
            // attempt is reported with both wasWaiting and timeout true.
            if (waitingForAd) {
                tryShow(true, true);
            }
        }
    };


    /**
     * Holds the state of one MaxInterstitialAd and receives its callbacks, feeding load results
     * into onAdReady and show outcomes into reportResult.
     */
    public final class AppLovinAdListener implements MaxAdListener {

        /**
         * loaded: the last load finished, with or without an ad. needsLoad: loadAds should call
         * loadAd, and it starts true so the first loadAds loads. showing: the ad went to showAd
         * and must be replaced.
         */
        public boolean loaded=false;
        public boolean needsLoad=true;
        public boolean showing =false;

        public final MaxInterstitialAd maxAd;

        public AppLovinAdListener(final String adUnitId) {
            maxAd=new MaxInterstitialAd(adUnitId, currentActivity);
            maxAd.setListener(this);
            // Revenue callback
            maxAd.setRevenueListener(new MaxAdRevenueListener() {
                // Paid revenue is attributed to whatever feature, source and placement are current
                // when this callback arrives.
                @Override
                public final void onAdRevenuePaid(MaxAd ad) {
                    AdRevenueTracker.trackMaxRevenue(applicationContext, ad, "INTR", feature, featureSource, placement);
                }
            });
        }

        @Override
        public final void onAdLoaded(MaxAd ad) {
            // Set before onAdReady, which needs isLoadSettled true to resume a waiting show.
            loaded=true;
            ad.getAdUnitId();

            SmartInterstitialService.this.onAdReady();
        }

        @Override
        public final void onAdDisplayed(MaxAd ad) {
            Context c = applicationContext;
            // The ad settings are re-read to log them and passed, with the ad's network name and
            // the current feature context, to the RPM tracker.
            AdConfig adConfig = AdSettingsProvider.getInstance(c).getConfig(true);
            adConfig.getAdTypes();
            String source = adConfig.getSource();
            String trigger = adConfig.getTrigger();
            String exclude = adConfig.getExclude();
            String lastUpdate = adConfig.lastUpdate;
            log("Ad opened " + maxAd.getAdUnitId() + " from "+source+" ["+trigger+", "+exclude+", "+lastUpdate+"]");

            AdRevenueTracker.trackRpm(c, maxAd.getAdUnitId(), null, 0L, 0.0, "INTR", feature, featureSource, placement, adConfig, ad.getNetworkName());
        }

        @Override
        public final void onAdHidden(MaxAd ad) {
            log("onAdHidden");
            // Closing the ad ends the round as shown and frees showAd; showing stays true, so the
            // next loadAds reloads.
            reportResult(true);
        }

        @Override
        public final void onAdClicked(MaxAd ad) {
        }


        @Override
        public final void onAdLoadFailed(String adUnitId, MaxError error) {
            log("onAdLoadFailed [" + error.getCode() + "]: " + error.getMessage() + "; mediated network error [" + error.getMediatedNetworkErrorCode() + "] " + error.getMediatedNetworkErrorMessage());

            // Joins each waterfall network's load state with a semicolon and CRLF, e.g. two
            // responses give the first state, the separator, then the second.
            String responses = "";
            List<MaxNetworkResponseInfo> resps = error.getWaterfall().getNetworkResponses();
            for (MaxNetworkResponseInfo responseInfo : resps) {
                if (responses.length() > 0) {
                    responses += ";\r\n";
                }
                responses += responseInfo.getAdLoadState();
            }
            log("loadResponses: " + responses);

            // A failed load still counts as settled, so a waiting show proceeds now; with no ready
            // ad it ends as missing unless an earlier check applies.
            loaded=true;
            interstitial.maxAd.getAdUnitId();
            error.getMessage();

            SmartInterstitialService.this.onAdReady();
        }


        @Override
        public final void onAdDisplayFailed(MaxAd ad, MaxError error) {
            log("onAdDisplayFailed");
            Context mContext=applicationContext;
            String adUnitId = maxAd.getAdUnitId();

            // A display failure logs the ad unit and ends the round as not shown; showing stays
            // true, so the next loadAds requests a fresh ad.
            EventLogger.logParamEvent(mContext, "AdShowFailed", "ad_unit", adUnitId);
            reportResult(false);
        }
    }
}
