/*
 * Turns ad revenue callbacks into analytics events: MAX and AdMob paid callbacks, or a configured
 * RPM when an ad opens, become a parameter set from buildPaidEvent that is logged as AdPaid or
 * AdOpened_<currency>. The usePaidEvents flag decides which of these paths also records a
 * PaidAction and reports revenue to YandexMetrica. A PaidAction goes to Singular and is queued as
 * an action record for attribution. The paid-callback paths do this when the flag is on, and
 * trackRpm does it when the flag is off. Each public tracker ends by flushing the YandexMetrica
 * event buffer.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdValue;
import com.singular.sdk.Singular;
import com.yandex.metrica.AdRevenue;
import com.yandex.metrica.AdType;
import com.yandex.metrica.YandexMetrica;

import java.util.Currency;
import java.util.HashMap;

import org.fentavik.SmartManager;

public final class AdRevenueTracker extends analytics.EventReporter {

    /**
     * Collects the fields shared by every revenue event: the build version code as a decimal
     * string, the ad and placement identifiers, and revenue. It then adds currency, payout,
     * conversion action and click id, plus the install, traffic and user fields that the config
     * puts in.
     */
    public static EventParams buildPaidEvent(Context ctx, AdConfig conf, String adType, String adUnit, String feature, String featureSource, String placement, double revenue) {
        String version = Long.valueOf(AdSettingsProvider.getVersionCode(ctx)).toString();
        EventParams params = new EventParams(conf, version, adType, adUnit, feature, featureSource, placement, revenue);
        params.put("currency", conf.getCurrency());
        params.put("payout", conf.payout);
        params.put("conversionAction", conf.conversionAction);
        conf.putInstallParams(params);
        params.put("singularClickId", conf.singularClickId);
        conf.putTrafficParams(params);
        conf.putUserParams(params);
        return params;
    }

    /**
     * Buckets a signed wait in milliseconds. Negative values mean the ad was ready that long
     * before the show (adv), and positive values mean the show waited for it. Checks run from the
     * lowest bound up, so -1500 fails < -2000 and lands in adv 1-2s, 50 lands in -100 - 100ms, and
     * 7000 falls through to wait >5s.
     */
    public static String waitBucket(long wait) {
        if (wait < -5000L)
            return "adv >5s";
        if (wait < -3000L)
            return "adv 3-5s";
        if (wait < -2000L)
            return "adv 2-3s";
        if (wait < -1000L)
            return "adv 1-2s";
        if (wait < -600L)
            return "adv 0.6-1s";
        if (wait < -300L)
            return "adv 300-600ms";
        if (wait < -100L)
            return "adv 100-300ms";
        if (wait < 100L)
            return "-100 - 100ms";
        if (wait < 300L)
            return "wait <300ms";
        if (wait < 600L)
            return "wait 300-600ms";
        if (wait < 1000L)
            return "wait 0.6-1s";
        if (wait < 2000L)
            return "wait 1-2s";
        if (wait < 3000L)
            return "wait 2-3s";
        if (wait < 5000L)
            return "wait 3-5s";
        return "wait >5s";
    }

    public static void trackMaxRevenue(Context ctx, MaxAd ad, String adType, String feature, String featureSource, String placement) {
        AdConfig conf = AdSettingsProvider.getInstance(ctx).getConfig(true);
        double revenue = ad.getRevenue();
        // A negative reported revenue is clamped to 0, so the events never carry a negative value.
        if (revenue < 0)
            revenue = 0;
        // RPM is revenue per thousand impressions: 0.0025 per impression gives 2.5.
        double rpm = 1000 * revenue;
        String adUnitId = ad.getAdUnitId();
        EventParams params = buildPaidEvent(ctx, conf, adType, adUnitId, feature, featureSource, placement, revenue);
        if (SmartManager.usePaidEvents) {
            trackPaidAction(ctx, params, adType, null, 0, adUnitId, rpm, revenue, "USD", feature, featureSource, placement);
        }
        // These fields are put after the PaidAction call, for the AdPaid event; the code reports
        // MAX revenue as USD, so the currency taken from the config is set to USD here.
        params.put("currency", "USD");
        params.put("precision", ad.getRevenuePrecision());
        params.put("network", ad.getNetworkName());
        analytics.EventReporter.logEvent(ctx, "AdPaid", params);
        if (SmartManager.usePaidEvents) {
            reportYandexRevenue(adUnitId, adType, rpm,
                    revenue, "USD", conf.getCountry(), conf.getNetwork(), conf.getSource(),
                    conf.sub, ad.getNetworkName(), placement);
        }
        // Catching NoClassDefFoundError skips the flush when the YandexMetrica classes are absent
        // at runtime; any other exception is ignored too.
        try {
            YandexMetrica.sendEventsBuffer();
        } catch (NoClassDefFoundError | Exception ignored) {
        }

    }

    /**
     * Logs a PaidAction event and reports it to Singular as custom revenue. It then appends a
     * numbered AdActionRecord to the stored actions request and tries to send the pending actions.
     * AdMob callers pass unitId and ttl with a null MAX unit; the MAX caller passes the MAX unit
     * with a null unitId and ttl 0.
     */
    public static void trackPaidAction(Context ctx, EventParams params, String adType, String unitId, long ttl, String maxAdUnitId, double rpm, double originalPrice, String currency, String feature, String featureSource, String placement) {
        analytics.EventReporter.logEvent(ctx, "PaidAction", params);
        Singular.customRevenue("PaidAction", currency, originalPrice, params);

        AdSettingsProvider settings = AdSettingsProvider.getInstance(ctx);
        // Locking the shared settings makes reading the counter, adding the record, incrementing
        // the counter and saving one step, so concurrent callers that lock the same object never
        // reuse an action number.
        synchronized (settings) {
            AdConfig conf2 = settings.getConfig(false);
            ActionsRequest actions = settings.getActionsRequest();
            Log.d("TR@CK_Attribution", "Creating action no." + actions.actionCounter);
            // текущее время в UTC
            yb.b_2 now = new yb.b_2();
            yb.a_2 chronology = yb.e_2.a(now.d.I(yb.g.d));
            if (chronology != now.d) {
                now = new yb.b_2(now.c, chronology);
            }
            // The record gets the current time formatted as yyyy-MM-dd HH:mm:ss and the current
            // counter, which is incremented after use: with actionCounter 4 this record is no. 4
            // and the next one is 5.
            actions.actions.add(new AdActionRecord(now.a("yyyy-MM-dd HH:mm:ss"),
                    adType, rpm, originalPrice, unitId, ttl, maxAdUnitId, actions.actionCounter++, feature, featureSource, placement));
            settings.saveActionsRequest(actions);

            AdConfig installInfo = settings.installInfo;
            // Records stay queued, not sent, while install info is missing; when it exists but is
            // not loaded they are sent only if forceActionSend is set.
            if (installInfo == null || (!SmartManager.forceActionSend && !installInfo.isLoaded())) {
                Log.d("TR@CK_Attribution", "Install info is not loaded yet - skip app action send");
            } else {
                Log.d("TR@CK_Attribution", "Trying to send app actions");
                settings.sendActions(ctx, actions);
            }
            return;

        }
    }

    public static void trackAdMobRevenue(Context ctx, String unitSpec, AdValue value, String adType, String feature, String featureSource, String placement) {
        AdConfig conf = AdSettingsProvider.getInstance(ctx).getConfig(true);
        // AdMob reports revenue in micro units: 2500 micros becomes 0.0025, which gives an RPM of
        // 2.5.
        double revenue = value.getValueMicros() / 1000000.0;
        double rpm = revenue * 1000;
        EventParams params = buildPaidEvent(ctx, conf, adType, unitSpec, feature, featureSource, placement, revenue);
        if (SmartManager.usePaidEvents) {
            // unitSpec must be "unitId/ttl"; a missing part or a non-numeric ttl throws here and
            // nothing after it runs.
            String[] parts = unitSpec.split("/");
            trackPaidAction(ctx, params, adType, parts[0], Long.parseLong(parts[1]), null, rpm, revenue, value.getCurrencyCode(), feature, featureSource, placement);
        }
        params.put("currency", value.getCurrencyCode());
        params.put("precisionType", value.getPrecisionType());
        analytics.EventReporter.logEvent(ctx, "AdPaid", params);
        if (SmartManager.usePaidEvents) {
            reportYandexRevenue(unitSpec, adType, rpm,
                    revenue, value.getCurrencyCode(), conf.getCountry(), conf.getNetwork(), conf.getSource(),
                    conf.sub, "AdMob", placement);
        }
        try {
            YandexMetrica.sendEventsBuffer();
        } catch (NoClassDefFoundError | Exception ignored) {
        }

    }

    public static void trackAdMobRpm(Context ctx, String adUnitId, String unitId, long ttl, double rpm, String adType, String feature, String featureSource, String placement, AdConfig conf) {
        trackRpm(ctx, adUnitId, unitId, ttl, rpm, adType, feature, featureSource, placement, conf, "AdMob");
    }

    /**
     * Reports revenue derived from a configured RPM: rpm 2.5 gives revenue 0.0025 per impression.
     * It records the PaidAction and the Yandex revenue only when usePaidEvents is off, the
     * opposite of the paid-callback paths, so under either setting exactly one path reports them.
     */
    public static void trackRpm(Context ctx, String adUnitId, String unitId, long ttl, double rpm, String adType, String feature, String featureSource, String placement, AdConfig conf, String adNetwork) {
        double revenue = rpm / 1000;
        EventParams params = buildPaidEvent(ctx, conf, adType, adUnitId, feature, featureSource, placement, revenue);
        if (!SmartManager.usePaidEvents) {
            trackPaidAction(ctx, params, adType, unitId, ttl, null, rpm, revenue, conf.getCurrency(), feature, featureSource, placement);
        }
        params.put("RPM", rpm);
        // The event name carries the config currency: AdOpened_USD when the currency is USD.
        analytics.EventReporter.logEvent(ctx, "AdOpened_" + conf.getCurrency(), params);
        if (!SmartManager.usePaidEvents) {
            reportYandexRevenue(adUnitId, adType, rpm,
                    revenue, conf.getCurrency(), conf.getCountry(), conf.getNetwork(), conf.getSource(),
                    conf.sub, adNetwork, placement);
        }
        try {
            YandexMetrica.sendEventsBuffer();
        } catch (NoClassDefFoundError | Exception ignored) {
        }

    }

    /**
     * Sends one ad revenue record to YandexMetrica with the RPM and attribution fields as a string
     * payload. Any failure is caught and only logged, such as an unknown currency code rejected by
     * Currency.getInstance or a null type reaching the switch.
     */
    public static void reportYandexRevenue(String adUnitId, String type, double rpm, double revenue, String currency, String country, String network, String source, String sub, String adNetwork, String placement) {
        try {
            HashMap<String, String> payload = new HashMap<>();
            payload.put("RPM", Double.toString(rpm));
            payload.put("country", country);
            payload.put("network", network);
            payload.put("source", source);
            payload.put("sub", sub);
            AdRevenue.Builder builder = AdRevenue.newBuilder(revenue, Currency.getInstance(currency)).withAdNetwork(adNetwork).withAdUnitId(adUnitId);
            AdType adType;
            // Short ad-type codes map to YandexMetrica ad types; any unlisted code is reported as
            // OTHER.
            switch (type) {
                case "BCOL", "BSMA" -> adType = AdType.BANNER;
                case "BMED" -> adType = AdType.MREC;
                case "INTR" -> adType = AdType.INTERSTITIAL;
                case "NATI" -> adType = AdType.NATIVE;
                case "REWA" -> adType = AdType.REWARDED;
                default -> adType = AdType.OTHER;
            }
            builder.withAdType(adType).withAdPlacementName(placement).withPayload(payload);
            YandexMetrica.reportAdRevenue(builder.build());
        } catch (Exception e) {
            Log.d("TR@CK_Events", "logYandexPurchase error: " + e.getMessage());
        }
    }
}
