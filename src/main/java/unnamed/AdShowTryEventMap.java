/*
 * Builds the base parameter map for one interstitial show attempt. It copies the install data,
 * feature, source and placement from the service, then adds the wait timing and whether a timeout
 * ended the wait. tryShow adds success, context and status keys before logging it.
 */
package unnamed;

import java.util.HashMap;

public final class AdShowTryEventMap extends HashMap<String, Object> {
    public AdShowTryEventMap(SmartInterstitialService service, String version, boolean wasWaitingForAd, long waitDurationMs, boolean timeout) {
        put("install_date_UTC", service.installDate);
        put("install_version", service.installVersion);
        put("version", version);
        put("ad_type", "INTR");
        put("feature", service.feature);
        put("feature_source", service.featureSource);
        put("placement", service.placement);
        put("smart_ver", 85);
        put("was_waiting_for_ad", wasWaitingForAd);
        put("wait_duration_ms", waitDurationMs);
        put("wait_duration_group", AdRevenueTracker.waitBucket(waitDurationMs));
        put("timeout", timeout);
    }
}
