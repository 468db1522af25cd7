/*
 * Loads rewarded ads from Google Mobile Ads into slots built from configured ad unit strings,
 * shows one on request, and records analytics about each attempt. The constructor parses the
 * units. loadAds starts a load per slot, and each load callback calls onLoadFinished. showAd goes
 * through requestShow to sendShowEvent, which shows the first slot holding an ad. That slot's
 * full-screen callback ends the flow in onRewardFinished, which clears pending and notifies the
 * listener. The loading, waiting and pending flags and each slot's ready, showing, needsLoad and
 * ad fields are shared state that these methods read and change.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;

import adevents.AdEventListener;
import adevents.AdShowInfo;
import analytics.EventLogger;
import org.fentavik.SmartManager;

public final class RewardedAdService implements AdPreloader {
    public final String logTag = "SmartRewAdService";
    public final AdEventListener listener;
    public String feature;
    public String featureSource;
    public String placement;
    public String installDate;
    public long installVersion;
    public final SharedPreferences prefs;
    /**
     * Stays null when ads are disabled at construction, and several methods check for that before
     * using it.
     */
    public AdSlot[] adSlots;
    /**
     * Set by loadAds and cleared only by sendShowEvent, so once loads start, further loadAds calls
     * return at once until a show attempt has run.
     */
    public boolean loading = false;
    /**
     * True while a show request is waiting for a slot to finish loading; onLoadFinished or
     * waitTimeoutRunnable then sends the show event.
     */
    public boolean waiting = false;
    public final Handler handler = new Handler();
    public final Context context;
    public String lastStatus = null;
    public Activity activity;
    /**
     * Set to the current time by onLoadFinished and used by sendShowEvent when no wait was in
     * progress.
     */
    public long loadStartTime;
    public long waitStartTime;
    public RewardedAdService(Context ctx, loader.AdLoader listener) {
        this.context = ctx;
        this.listener = listener;
        prefs = ctx.getSharedPreferences("REWA", Context.MODE_PRIVATE);
        if (!SmartManager.adsDisabled) {
            AttributionManager am = AttributionManager.getInstance(ctx);
            AdUnitParser parser = am.getUnitParser();
            AdConfig conf = am.getConfig(true);
            String appId = conf.getPublisherId();
            String interstitialIds = conf.getInterstitialId();
            String rewardedIds = conf.getRewardedId();
            String bannerIds = conf.getBannerId();
            String cost = conf.extraInfo;
            installDate = conf.installDate;
            installVersion = conf.installVersion;
            log("Common ad settings: " + appId + ", " + interstitialIds + ", " + rewardedIds + " / " + bannerIds + " / " + cost);
            // Each unit string has the form "unit/interval" with an optional "|price". For
            // example, "abc/30|1.5" gives a slot for "abc/30" with price 1.5.
            String[] unitsForType = parser.getAdUnits(ctx);
            adSlots = new AdSlot[unitsForType.length];
            for (int index = 0; index < unitsForType.length; index++) {
                String unitStr = unitsForType[index];
                String[] unitPrice = unitStr.split("\\|");
                // The part before any "|" must contain "/" followed by a whole number, or the
                // AdSlot constructor throws and construction fails.
                AdSlot slot = new AdSlot(unitPrice[0]);
                if (unitPrice.length > 1) {
                    try {
                        slot.price = Double.parseDouble(unitPrice[1]);
                        log(unitPrice[0]);
                    } catch (NumberFormatException ex) {
                        // an unparsable price keeps the default
                    }
                }
                adSlots[index] = slot;
            }
        }
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void loadAds() {
        // A second call while loads are outstanding does nothing, so no slot is loaded twice.
        if (loading) {
            return;
        }
        pending = false;
        // With ads disabled, every slot is marked finished so isAnyReady stops blocking. A waiting
        // show request is cancelled and ends without a reward.
        if (SmartManager.adsDisabled) {
            if(adSlots != null) {
                for (AdSlot x : adSlots) {
                    x.ready = true;
                }
            }
            if (!waiting) {
                return;
            } else {
                waiting = false;
                handler.removeCallbacks(waitTimeoutRunnable);
                onRewardFinished(false, null, 0);
                return;
            }

        }
        refreshSlots();
        loading = true;
        // This pass decides which slots to reload. A loaded, unshown slot is kept. A slot marked
        // showing had its ad used, so it is reset for reload. A slot whose last load finished
        // without an ad is reloaded.
        for(AdSlot adSlot : adSlots) {
            if(adSlot.ready && !adSlot.showing && adSlot.ad != null) {
                adSlot.ready = true;
            } else if(adSlot.showing) {
                adSlot.ready = false;
                adSlot.needsLoad = true;
                adSlot.showing = false;
            } else if(adSlot.ready && adSlot.ad == null) {
                adSlot.ready = false;
                adSlot.needsLoad = true;
            }
        }
        for(AdSlot adSlot : adSlots) {
            if(!adSlot.needsLoad) {
                continue;
            }
            final AdSlot slot = adSlot;
            final String unitStr = adSlot.adUnitId;
            // The old ad is dropped before the new request, so the slot counts as showable only
            // after onAdLoaded assigns a fresh one.
            slot.assignAd(null);
            slot.needsLoad = false;
            try {
                RewardedAd.load(context, unitStr, AdRequestFactory.build(context), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Here ready means the load attempt has ended, not that an ad exists.
                        // isAnyReady relies on this to stop waiting even after a failure.
                        slot.ready = true;
                        String adId = null;
                        if (loadAdError.getResponseInfo() != null) {
                            adId = loadAdError.getResponseInfo().getResponseId();
                        }
                        onLoadFinished();
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        slot.ready = true;
                        slot.assignAd(ad);
                        ad.getAdUnitId();
                        onLoadFinished();
                    }
                });
            }
            catch (Exception ex) {
                ex.getMessage();
                slot.ready = true;
                onLoadFinished();
            }
        }
        EventLogger.logEvent(context,"AdLoading");
    }

    @Override
    public int getState() {
        if(adSlots == null) {
            return 0;
        }
        int readyCount = 0;
        for(AdSlot adSlot : adSlots) {
            if(adSlot.ready && !adSlot.showing && adSlot.ad != null) {
                readyCount += 1;
            }
        }
        return readyCount;
    }
    public void onLoadFinished() {
        loadStartTime = System.currentTimeMillis();
        // The waiting flag is read before the checks so a show is sent only if a request was
        // already waiting when this load finished.
        boolean wasWaiting = waiting;
        isAnyReady();
        refreshSlots();
        if(!wasWaiting) {
            return;
        }
        // If no slot can show yet, the request keeps waiting for the next load to finish or for
        // the timeout.
        if(isAnyReady()) {
            sendShowEvent(true, false);
        }
    }
    /**
     * Set by showAd and cleared by onRewardFinished or loadAds. While it is true, repeated showAd
     * calls are ignored.
     */
    public boolean pending = false;
    /**
     * One ad unit and its current ad. It is also the reward listener passed to show, so an earned
     * reward is stored on the slot that showed it.
     */
    public final class AdSlot implements OnUserEarnedRewardListener {

        public final String name;
        public final String adUnitId;
        public RewardedAd ad;
        public RewardItem reward;
        public boolean ready = false;
        public boolean needsLoad = true;
        public boolean showing = false;
        public double price = 0.0;
        public long loadIntervalMs = 0;

        /**
         * adUnitId keeps the whole string, and the name and interval come from splitting it. For
         * "abc/30", name is "abc" and loadIntervalMs is 30.
         */
        public AdSlot(String str) {
            String[] id = str.split("/");
            this.adUnitId = str;
            this.name = id[0];
            this.loadIntervalMs = Long.parseLong(id[1]);
        }

        public void assignAd(RewardedAd ad) {
            this.ad = ad;
            // Clearing the reward on every assignment stops a reward earned from an earlier ad
            // from being granted again.
            this.reward = null;
            if (ad != null) {
                ad.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        AdRevenueTracker.trackAdMobRevenue(context, adUnitId, adValue, "REWA", feature, featureSource, placement);
                    }
                });
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dropping the ad on dismissal keeps the slot out of the showable count
                        // until it is reloaded.
                        AdSlot.this.ad = null;
                        if(reward != null) {
                            onRewardFinished(true, reward.getType(), reward.getAmount());
                        } else {
                            onRewardFinished(false, null, 0);
                        }

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        EventLogger.logEventValue(context,"AdShowFailed","ad_unit",adUnitId);
                        onRewardFinished(false, null, 0);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        AttributionManager am = AttributionManager.getInstance(context);
                        AdUnitParser parser = am.getUnitParser();
                        AdConfig conf = am.getConfig(true);
                        conf.getPublisherId();
                        String interstitialIds = conf.getInterstitialId();
                        String rewardedIds = conf.getRewardedId();
                        String bannerIds = conf.getBannerId();
                        String cost = conf.extraInfo;
                        boolean useRpm = parser.isRpmEnabled(context);

                        log("Ad opened " + adUnitId + " from " + interstitialIds + " [" + rewardedIds + ", " + bannerIds + ", " + cost + "]");
                        // RPM revenue is reported only when the unit parser enables it for this
                        // context.
                        if(useRpm) {
                            AdRevenueTracker.trackAdMobRpm(context, adUnitId, name, loadIntervalMs, price, "REWA", feature, featureSource, placement, conf);
                        }
                    }
                });
            }
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            reward = rewardItem;
        }
    }
    /**
     * Scans slots in order and stops at the first one that decides the result. With slots
     * [finished without ad, still loading, loaded], it passes the first, returns false at the
     * second, and never reaches the third. It returns true when no slot is found still loading, or
     * when there are no slots at all.
     */
    public boolean isAnyReady() {
        if(adSlots == null) {
            return true;
        }
        // true once a slot can show; false at the first slot still loading
        boolean anyReady = true;
        for(AdSlot adSlot : adSlots) {
            if(adSlot.ready && !adSlot.showing && adSlot.ad != null) {
                anyReady = true;
                break;
            } else if(!adSlot.ready) {
                anyReady = false;
                break;
            }
        }
        return anyReady;
    }

    public void refreshSlots() {
        // reads every slot's state without acting on it
        for(int i = 0; i < adSlots.length; i++) {
            AdSlot adSlot = adSlots[i];
            double price = adSlot.price;
            if (adSlot.ready) {
                boolean showing = adSlot.showing;
            }
        }
    }
    /**
     * Posted by requestShow for a positive timeout. If the request is still waiting when it runs,
     * the show is sent marked as waited and timed out.
     */
    public final Runnable waitTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(waiting) {
                sendShowEvent(true, true);
            }
        }
    };

    @Override
    public synchronized void showAd(Activity act, String featureType) {
        if(pending) {
            log("Show called multiple times - ignoring");
            return;
        }
        pending = true;
        this.feature = "chat";
        this.featureSource = featureType;
        this.placement = "Message_Limit_Rewarded";
        this.activity = act;
        requestShow(0);
    }
    /**
     * With a timeout of 0, a request that finds nothing ready is sent at once as timed out. A
     * positive value waits up to that many milliseconds. A negative value waits with no timer,
     * until onLoadFinished sends the show.
     */
    public void requestShow(int timeout) {
        if (isAnyReady()) {
            sendShowEvent(false, false);
            return;
        }

        if(timeout == 0) {
            sendShowEvent(false, true);
            return;
        }
        waiting = true;
        waitStartTime = System.currentTimeMillis();
        if(timeout > 0) {
            handler.postDelayed(waitTimeoutRunnable, timeout);
        }
    }

    /**
     * Always clears pending so a new showAd can proceed, and then notifies the listener if there
     * is one.
     */
    public void onRewardFinished(boolean granted, String type, int amount) {
        pending = false;
        if(listener != null) {
            listener.onAdFinished(new AdShowInfo(feature, featureSource, placement));
        }
    }

    /**
     * The waiting parameter shadows the field. The field is cleared and the timeout cancelled
     * first, so a timer that fires later finds nothing waiting.
     */
    public void sendShowEvent(boolean waiting, boolean timeout) {
        loading = false;
        this.waiting = false;
        handler.removeCallbacks(waitTimeoutRunnable);
        String version = Long.valueOf(AttributionManager.getVersionCode(context)).toString();
        // When a wait happened, the duration is the time since requestShow began waiting. For
        // example, a start at 1000 and a call at 3500 give 2500 ms.
        long waitTimeMs = waiting ? (System.currentTimeMillis() - waitStartTime) : (loadStartTime - System.currentTimeMillis());
        final long finalWaitTime = waitTimeMs;
        HashMap<String, Object> map  = new HashMap<String, Object>() {{
            put("install_date_UTC", installDate);
            put("install_version", installVersion);
            put("version", version);
            put("ad_type", "REWA");
            put("feature", feature);
            put("feature_source", featureSource);
            put("placement", placement);
            put("smart_ver", 85);
            put("was_waiting_for_ad", waiting);
            put("wait_duration_ms", finalWaitTime);
            put("wait_duration_group", AdRevenueTracker.waitBucket(finalWaitTime));
            put("timeout", timeout);
        }};
        log("InstallDateLA try "+ installDate+" wait "+ waiting+" time "+ System.currentTimeMillis()+" wst "+waitStartTime+" lct "+loadStartTime+" dur "+waitTimeMs);
        waitStartTime = 0;
        boolean background = SmartManager.isBackground();
        // Out of context means no activity, a finishing activity, or a backgrounded app. Nothing
        // is shown, and the show finishes without a reward.
        if(activity == null || activity.isFinishing() || background) {
            log("Out of context - skip ad show, is background " + background);
            lastStatus = "invalid_ui";
            map.put("success", false);
            map.put("out_of_context", true);
            map.put("is_background", background);
            map.put("status", lastStatus);
            EventLogger.logEventMap(context,"AdShowTry", map);
            try {
                YandexMetrica.sendEventsBuffer();
            } catch (NoClassDefFoundError | Exception e) {

            }
            onRewardFinished(false, null, 0);
            return;
        }
        boolean success = false;
        // The status becomes "disabled" when ads are off or there are no slots, "admob" when an ad
        // was shown, and "missing" when no slot had an ad.
        if(SmartManager.adsDisabled || adSlots == null) {
            lastStatus = "disabled";
        } else {
            for (AdSlot adSlot : adSlots) {
                // Takes the first slot that has an ad and is not already showing. Marking it
                // showing before show lets the next loadAds reset it for reload.
                if (!adSlot.showing && adSlot.ad != null && activity != null) {
                    adSlot.showing = true;
                    adSlot.ad.show(activity, adSlot);
                    success = true;
                    break;
                }
            }
            lastStatus = "admob";
            if(!success) {
                lastStatus = "missing";
            }
        }
        // Without an ad, the attempt ends here with no reward. On success, onRewardFinished is
        // instead called later by the slot's full-screen callback.
        if(!success) {
            // The NoAd event is logged with the map before the success and status keys are added.
            EventLogger.logEventMap(context,"NoAd", map);
            map.put("success", false);
            map.put("out_of_context", false);
            map.put("is_background", false);
            map.put("status", lastStatus);
            EventLogger.logEventMap(context,"AdShowTry", map);
            try {
                YandexMetrica.sendEventsBuffer();
            } catch (NoClassDefFoundError | Exception e) {

            }
            recordImpression(false);
            onRewardFinished(false, null, 0);
            return;
        }
        map.put("success", true);
        map.put("out_of_context", false);
        map.put("is_background", false);
        map.put("status", lastStatus);
        EventLogger.logEventMap(context,"AdShowTry", map);
        recordImpression(true);
    }
    public void log(String msg) {
        Log.d(logTag, msg);
    }

    /**
     * shown is true when an ad was shown. For example, with 0 stored impressions, a shown attempt
     * logs REWA_impression_1 and stores 1. showTries counts every attempt that reaches here.
     */
    public void recordImpression(boolean shown) {
        try {
            boolean trackingDisabled = SmartManager.trackingDisabled;
        } catch (Exception e) {
            log("Error during RewardedTryShow event write: " + e.getMessage());
            EventLogger.logEventMap(context, "AdLifecycleError", new RewardedTryShowEvent(e));
        }
        try {
            // An attempt with no ad gives 0, so the first and second impression events fire only
            // for shown ads.
            int impression = shown ? prefs.getInt("impressions", 0) + 1 : 0;
            if (impression == 1) {
                EventLogger.logEvent(context,"REWA_impression_1");
            } else if (impression == 2) {
                EventLogger.logEvent(context,"REWA_impression_2");
            }
            if(shown) {
                EventLogger.logEventValue(context,"REWA_impression","no",impression);
                prefs.edit().putInt("impressions", prefs.getInt("impressions", 0) + 1).apply();
            }
            // Counts every attempt, shown or not. For example, with 1 stored try this logs
            // REWA_showTry_2 and stores 2.
            int tries = prefs.getInt("showTries", 0) + 1;
            if (tries == 1) {
                EventLogger.logEvent(context,"REWA_showTry_1");
            } else if (tries == 2) {
                EventLogger.logEvent(context,"REWA_showTry_2");
            }
            EventLogger.logEventValue(context,"REWA_showTry","no", tries);
            prefs.edit().putInt("showTries", prefs.getInt("showTries", 0) + 1).apply();
        } catch (Exception e) {
            log("onTryShow error: " + e.getMessage());
        }
    }
}
