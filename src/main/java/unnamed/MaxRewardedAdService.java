/*
 * Loads and shows one AppLovin MAX rewarded ad and reports outcomes to an AdResultListener.
 * attachActivity creates a RewardedAdHolder; its MAX callbacks update the holder's flags and call
 * back into the service. loadAds starts a load, showAd goes through requestShow, and finishShow
 * either starts the SDK show or ends with a failed result. The service and the holder share
 * loadInProgress, showRequested and waitingForAd, which finishShow, loadAds and notifyResult
 * reset. Show tries and impressions are counted in SharedPreferences and logged through
 * EventLogger.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import adhandlers.AdResultHandler;
import adlisteners.AdResult;
import adlisteners.AdResultListener;
import analytics.EventLogger;
import org.fentavik.SmartManager;

/**
 * attachActivity must run before loadAds. Until a RewardedAdHolder exists, loadAds requests
 * nothing and getState returns 0.
 */
public final class MaxRewardedAdService implements AdPreloader {
    public final String logTag;
    public final Context appContext;
    /**
     * The private preferences file "REWA" holds the impressions and showTries counters that
     * recordShowTry writes.
     */
    public final SharedPreferences prefs;

    /**
     * Set by attachActivity and showAd. finishShow skips the show when this is null or finishing.
     */
    public Activity activity;
    public final AdResultListener listener;

    /**
     * These three are set only by showAd and feed revenue tracking and each AdResult. They stay
     * null until showAd runs.
     */
    public String feature;
    public String featureSource;
    public String placement;

    /**
     * Copied from the ad config in the constructor, and only when ads are not disabled. Otherwise
     * they stay null and 0.
     */
    public String installDate;
    public long installVersion;

    /**
     * Set by loadAds and cleared only by finishShow. After a load starts, further loadAds calls
     * return at once until a show attempt ends.
     */
    public boolean loadInProgress = false;
    /**
     * Blocks a repeated showAd. loadAds and notifyResult clear it.
     */
    public boolean showRequested = false;
    /**
     * True while requestShow waits for a load to settle. onLoadFinished or timeoutRunnable ends
     * the wait through finishShow.
     */
    public boolean waitingForAd = false;
    /**
     * Wall-clock milliseconds. This and showStartTime feed the duration sent with the show event.
     */
    public long lastLoadTime;
    public long showStartTime;
    /**
     * Created with no argument, so it uses the constructing thread's looper. It runs
     * timeoutRunnable.
     */
    public final Handler handler = new Handler();
    /**
     * The last show outcome that finishShow set: "invalid_ui", "max", "missing" or "disabled".
     */
    public String status = null;

    /**
     * Wraps one MaxRewardedAd, created with the service's activity at construction, and acts as
     * its listener.
     */
    public final class RewardedAdHolder implements MaxRewardedAdListener {
        public final MaxRewardedAd maxRewardedAd;
        /**
         * Means a load attempt has finished. onAdLoaded, onAdLoadFailed and a throwing load all
         * set it, so isAdReady also checks the SDK's isReady.
         */
        public boolean adLoaded = false;
        /**
         * loadAds starts an SDK load only while this is true, and clears it first.
         */
        public boolean readyToLoad = true;
        /**
         * Set when finishShow starts the SDK show. If it is still set, the next loadAds treats the
         * ad as used and resets the flags.
         */
        public boolean showing = false;
        /**
         * Stored by onUserRewarded. onAdHidden reads it to choose the arguments it passes to
         * notifyResult.
         */
        public MaxReward reward;

        /**
         * Reset by a successful load and raised by each failure. It sets the delay computed in
         * onAdLoadFailed.
         */
        public int retryCount;

        public RewardedAdHolder(String adUnitId) {
            // getInstance takes the service's activity field, which attachActivity assigns before
            // it builds the holder.
            maxRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
            maxRewardedAd.setListener(this);
            maxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
                    // Each paid impression is reported with the feature, source and placement from
                    // the latest showAd.
                    AdRevenueTracker.trackMaxRevenue(appContext, maxAd, "REWA", feature, featureSource, placement);
                }
            });
        }

        /**
         * All three conditions are needed: a finished load, no show in progress, and the SDK
         * reporting the ad ready.
         */
        public boolean isAdReady() {
            return adLoaded && !showing && maxRewardedAd.isReady();
        }

        public void loadAd() {
            // If the SDK setup has not finished, the load is deferred. A callback is added to
            // SmartManager.initCallbacks and loads the ad when onInitialized runs.
            if (SmartManager.initialized) {
                log("AppLovin load smart after initialization");
                maxRewardedAd.loadAd();
            } else {
                log("AppLovin load smart before initialization");
                SmartManager.initCallbacks.add(new InitCallback() {
                    @Override
                    public void onInitialized() {
                        log("AppLovin load smart after initialization await");
                        maxRewardedAd.loadAd();
                    }
                });
            }
        }

        @Override
        public void onAdLoaded(@NonNull MaxAd maxAd) {
            // Marks the load finished and clears the retry count. onLoadFinished can then end a
            // show that is waiting for this ad.
            adLoaded = true;
            retryCount = 0;
            onLoadFinished();
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd maxAd) {
            // Logs the opened ad unit with the config's source names, then records the impression
            // through trackRpm with the MAX network name.
            AdConfig adConfig = AttributionManager.getInstance(appContext).getAdConfig(true);
            String defaultName = adConfig.getDefaultName();
            String rewardAdsSource = adConfig.getRewardAdsSource();
            String firebaseCustomName1 = adConfig.getFirebaseCustomName1();
            String firebaseCustomName2 = adConfig.getFirebaseCustomName2();
            String firebaseCustomName3 = adConfig.firebaseCustomName3;
            log("Ad opened " + maxRewardedAd.getAdUnitId()
                    + " from " + rewardAdsSource + " [" + firebaseCustomName1 + ", " + firebaseCustomName2
                    + ", " + firebaseCustomName3 + "]"
            );

            AdRevenueTracker.trackRpm(
                    appContext,
                    maxRewardedAd.getAdUnitId(),
                    null,
                    0L,
                    0.0,
                    "REWA",
                    feature,
                    featureSource,
                    placement,
                    adConfig,
                    maxAd.getNetworkName()
            );
        }

        @Override
        public void onAdHidden(@NonNull MaxAd maxAd) {
            log("onAdHidden");
            // If a reward arrived during this display, notifyResult gets true with its label and
            // amount; otherwise it gets false, null and 0.
            if (reward != null) {
                notifyResult(true, reward.getLabel(), reward.getAmount());
            } else {
                notifyResult(false, null, 0);
            }
        }

        @Override
        public void onAdClicked(@NonNull MaxAd maxAd) {
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
            // Logs the MAX and mediated network error codes and messages, then one load state per
            // waterfall response, joined by ";\r\n".
            StringBuilder sb = new StringBuilder();
            sb.append("onAdLoadFailed [")
                    .append(error.getCode())
                    .append("]: ")
                    .append(error.getMessage())
                    .append("; mediated network error [")
                    .append(error.getMediatedNetworkErrorCode())
                    .append("] ")
                    .append(error.getMediatedNetworkErrorMessage());
            log(sb.toString());

            String responseString = "";
            for (MaxNetworkResponseInfo response : error.getWaterfall().getNetworkResponses()) {
                if (responseString.length() > 0) {
                    responseString += ";\r\n";
                }
                responseString += response.getAdLoadState();
            }
            log("loadResponses: " + responseString);

            // Marking the attempt finished lets a show waiting in requestShow end now through
            // onLoadFinished, instead of at its timeout.
            adLoaded = true;
            onLoadFinished();

            ++retryCount;
            // The delay is 2 to the power of min(6, retryCount) seconds: 2 s after the first
            // failure, 4 s after the second, and 64 s from the sixth failure on.
            long millis = TimeUnit.SECONDS.toMillis((long)Math.pow(2, Math.min(6, retryCount)));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, millis);
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError error) {
            // Logs AdShowFailed with the unit id and calls the holder's loadAd directly, outside
            // loadAds and its flags, before reporting the result.
            log("onAdDisplayFailed");
            EventLogger.logEventParam(appContext, "AdShowFailed", "ad_unit", maxRewardedAd.getAdUnitId());
            loadAd();
            notifyResult(false, null, 0);
        }

        @Override
        public void onRewardedVideoStarted(@NonNull MaxAd maxAd) {}

        @Override
        public void onRewardedVideoCompleted(@NonNull MaxAd maxAd) {}

        @Override
        public void onUserRewarded(@NonNull MaxAd maxAd, @NonNull MaxReward reward) {
            // Only stored here. The result is reported when onAdHidden fires.
            this.reward = reward;
        }
    }

    public RewardedAdHolder rewardedAd;

    /**
     * Posted by requestShow when the timeout is positive. If the show is still waiting when this
     * runs, finishShow ends it as timed out.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitingForAd) {
                finishShow(true, true);
            }
        }
    };

    /**
     * Does not create the holder; attachActivity does that. When ads are disabled, the ad config
     * is not read.
     */
    public MaxRewardedAdService(Context context, AdResultHandler listener) {
        this.appContext = context;
        this.logTag = "SmartRewAdService";
        this.listener = listener;
        this.prefs = appContext.getSharedPreferences("REWA", Context.MODE_PRIVATE);

        if (!SmartManager.adsDisabled) {
            AdConfig adConfig = AttributionManager.getInstance(context).getAdConfig(true);
            String defaultName = adConfig.getDefaultName();
            String rewardAdsSource = adConfig.getRewardAdsSource();
            String firebaseCustomName1 = adConfig.getFirebaseCustomName1();
            String firebaseCustomName2 = adConfig.getFirebaseCustomName2();
            String firebaseCustomName3 = adConfig.firebaseCustomName3;
            this.installDate = adConfig.installDate;
            this.installVersion = adConfig.installVersion;

            log("Common ad settings: "
                    + defaultName + ", " + rewardAdsSource + ", "
                    + firebaseCustomName1 + " / " + firebaseCustomName2 + " / " +firebaseCustomName3
            );
        }
    }

    @Override
    public void attachActivity(Activity activity) {
        // A new holder is built only on the first call or for a different activity. With ads
        // disabled, even the activity field keeps its old value.
        if (rewardedAd == null || !activity.equals(this.activity)) {
            if (!SmartManager.adsDisabled) {
                this.activity = activity;
                String id = appContext.getResources().getString(R.string.applovin_rewarded_ad_unit_ID);
                this.rewardedAd = new RewardedAdHolder(id);
                log("bind to activity " + activity.hashCode());
            }
        }
    }

    @Override
    public void loadAds() {
        // Returns while a load is in progress. Only finishShow clears that flag.
        if (loadInProgress) {
            return;
        }

        // Clears the showAd guard so a new show can be requested after this load.
        showRequested = false;

        // With ads disabled or no holder, nothing is loaded. If requestShow is waiting, the wait
        // ends: its timeout is removed and a failed result is reported.
        if (SmartManager.adsDisabled || rewardedAd == null) {
            if (rewardedAd != null) {
                rewardedAd.adLoaded = true;
            }
            if (!waitingForAd) {
                return;
            }
            waitingForAd = false;
            handler.removeCallbacks(timeoutRunnable);
            notifyResult(false, null, 0);
            return;
        }

        loadInProgress = true;
        // Reconciles the flags before loading. A ready ad is kept. An ad still marked showing is
        // treated as used. A finished load whose ad the SDK no longer reports ready is cleared so
        // it can load again.
        if (rewardedAd.isAdReady()) {
            rewardedAd.adLoaded = true;
        } else{
            if (rewardedAd.showing) {
                rewardedAd.adLoaded = false;
                rewardedAd.readyToLoad = true;
                rewardedAd.showing = false;
            } else if (rewardedAd.adLoaded) {
                if (!rewardedAd.maxRewardedAd.isReady()) {
                    rewardedAd.adLoaded = false;
                    rewardedAd.readyToLoad = true;
                }
            } else if (!rewardedAd.readyToLoad) {
            }
        }

        // The flag is cleared before loading, so a second loadAds does not start another SDK load.
        if (rewardedAd.readyToLoad) {
            rewardedAd.readyToLoad = false;
            try {
                rewardedAd.loadAd();
            } catch (Exception e) {
                rewardedAd.adLoaded = true;
                onLoadFinished();
            }
        }

        EventLogger.logEvent(appContext, "AdLoading");
    }

    @Override
    public int getState() {
        // Returns 1 only when ads are enabled, a holder exists and its ad is ready; otherwise 0.
        if (!SmartManager.adsDisabled && rewardedAd != null && rewardedAd.isAdReady()) {
            return 1;
        } else {
            return 0;
        }
    }

    public void onLoadFinished() {
        // Records the time used for the show duration. A waiting show ends once isLoadSettled
        // holds.
        lastLoadTime = System.currentTimeMillis();
        if (waitingForAd) {
            if (isLoadSettled()) {
                finishShow(true, false);
            }
        }
    }

    public boolean isLoadSettled() {
        // No holder counts as settled, so requestShow goes straight to finishShow, which reports a
        // failed show.
        if (rewardedAd == null) {
            return true;
        }
        return rewardedAd.adLoaded;
    }

    /**
     * The timeout is in milliseconds. 0 ends at once as timed out, a positive value waits that
     * long, and a negative value waits with no timer until onLoadFinished.
     */
    public void requestShow(int timeout) {
        if (isLoadSettled()) {
            finishShow(false, false);
            return;
        }
        if (timeout == 0) {
            this.finishShow(false, true);
            return;
        }
        waitingForAd = true;
        showStartTime = System.currentTimeMillis();
        if (timeout > 0) {
            handler.postDelayed(timeoutRunnable, timeout);
        }
    }

    /**
     * The method is synchronized, and showRequested makes it ignore repeat calls until
     * notifyResult or loadAds clears it.
     */
    @Override
    public synchronized void showAd(Activity activity, String featureSource) {
        if (showRequested) {
            log("Show called multiple times - ignoring");
            return;
        }
        showRequested = true;

        // The feature and placement are fixed values; only the source comes from the caller.
        this.feature = "chat";
        this.featureSource = featureSource;
        this.placement = "Message_Limit_Rewarded";

        this.activity = activity;
        // With a timeout of 0 there is no wait. If the load has not settled, the result is a
        // failed show marked as timed out.
        this.requestShow(0);
    }

    public void finishShow(boolean wasWaiting, boolean timeout) {
        // Ends any wait first, so a later timeoutRunnable or onLoadFinished does not call this
        // again for the same wait.
        loadInProgress = false;
        waitingForAd = false;
        handler.removeCallbacks(timeoutRunnable);

        String version = Long.valueOf(AttributionManager.getAppVersion(appContext)).toString();
        // For a waited show this is the time since requestShow started waiting: a wait begun at
        // 1000 and ended at 3500 gives 2500. Otherwise it is lastLoadTime minus the current time.
        long duration = wasWaiting
                ?   System.currentTimeMillis() - showStartTime
                :   lastLoadTime - System.currentTimeMillis()
        ;
        HashMap<String, Object> showParams = new ShowEventParams(this, version, wasWaiting, duration, timeout);
        showStartTime = 0;

        // With no activity, a finishing activity or the app in the background, the show is
        // skipped, logged as "invalid_ui" and reported as failed.
        boolean isBackground = SmartManager.isBackground();
        if (activity == null || activity.isFinishing() || isBackground) {
            log("Out of context - skip ad show, is background " + isBackground);
            status = "invalid_ui";

            showParams.put("success", false);
            showParams.put("out_of_context", true);
            showParams.put("is_background", isBackground);
            showParams.put("status", status);
            EventLogger.logEventMap(appContext, "", showParams);

            try {
                // NoClassDefFoundError is caught too, so a class missing at runtime does not stop
                // the result from being reported.
                YandexMetrica.sendEventsBuffer();
            } catch (NoClassDefFoundError | Exception e) {
            }
            notifyResult(false, null, 0);
            return;
        }

        boolean showResult = false;
        // "max" means the SDK show was started, "missing" means no ad was ready, and "disabled"
        // means ads are off or there is no holder.
        if (!SmartManager.adsDisabled && rewardedAd != null) {
            showResult = false;
            if (rewardedAd.isAdReady() && activity != null) {
                // Marked as showing before the SDK call, so isAdReady turns false and the next
                // loadAds resets the holder.
                rewardedAd.showing = true;
                rewardedAd.maxRewardedAd.showAd();
                showResult = true;
            }

            if (showResult) {
                status = "max";
            } else {
                status = "missing";
            }
        } else {
            status = "disabled";
        }

        // When the show starts, no result is reported here; onAdHidden or onAdDisplayFailed
        // reports it later.
        if (showResult) {
            showParams.put("success", true);
            showParams.put("out_of_context", false);
            showParams.put("is_background", false);
            showParams.put("status", status);
            EventLogger.logEventMap(appContext, "", showParams);

            recordShowTry(true);
        } else {
            EventLogger.logEventMap(appContext, "", showParams);

            showParams.put("success", false);
            showParams.put("out_of_context", false);
            showParams.put("is_background", false);
            showParams.put("status", status);
            EventLogger.logEventMap(appContext, "", showParams);

            try {
                YandexMetrica.sendEventsBuffer();
            } catch (NoClassDefFoundError | Exception e) {
            }

            recordShowTry(false);

            // A show that never started reports its failed result here.
            notifyResult(false, null, 0);
        }
    }

    /**
     * Clears the showAd guard so the next showAd is accepted. Then it gives the listener an
     * AdResult built from the feature, source and placement of the latest showAd.
     */
    public void notifyResult(boolean success, String rewardLabel, int rewardAmount) {
        showRequested = false;
        if (listener != null) {
            listener.onAdResult(new AdResult(feature, featureSource, this.placement));
        }
    }

    /**
     * Each call raises showTries, and a shown ad also raises impressions. The first and second
     * value of each counter get their own event.
     */
    public void recordShowTry(boolean shown) {
        if (SmartManager.eventsEnabled) {
            try {
            } catch (Exception e) {
                log("Error during RewardedTryShow event write: " + e.getMessage());
                EventLogger.logEventMap(appContext, "AdLifecycleError", new TryShowErrorEvent(e));
            }
        }
        try {
            int impressions = 0;
            if (shown) {
                // Read before the stored value is written, so the event matches the count about to
                // be saved.
                impressions = prefs.getInt("impressions", 0) + 1;
            }
            switch (impressions) {
                case 1:
                    EventLogger.logEvent(appContext, "REWA_impression_1");
                    break;
                case 2:
                    EventLogger.logEvent(appContext, "REWA_impression_2");
                    break;
            }
            if (shown) {
                prefs.edit().putInt("impressions", prefs.getInt("impressions", 0) + 1).apply();
            }

            // With 1 stored, this call logs REWA_showTry_2 and REWA_showTry with 2, then stores 2.
            int showTries = prefs.getInt("showTries", 0) + 1;
            switch (showTries) {
                case 1:
                    EventLogger.logEvent(appContext, "REWA_showTry_1");
                    break;
                case 2:
                    EventLogger.logEvent(appContext, "REWA_showTry_2");
                    break;
            }
            EventLogger.logEventParam(appContext, "REWA_showTry", "", showTries);
            prefs.edit().putInt("showTries", prefs.getInt("showTries", 0) + 1).apply();
        } catch (Exception e) {
            // A failure in reading preferences or logging is only logged, so finishShow goes on to
            // report its result.
            log("onTryShow error: " + e.getMessage());
        }
    }

    public void log(String message) {
        Log.d(logTag, message);
    }
}
