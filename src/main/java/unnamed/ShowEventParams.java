/*
 * Builds the parameter map for a rewarded-ad show event from the ad service's install and
 * placement details, plus how long the caller waited for the ad.
 */
package unnamed;

import java.util.HashMap;

public final class ShowEventParams extends HashMap<String, Object> {
    public ShowEventParams(
            MaxRewardedAdService source,
            String appVersion,
            boolean wasWaiting,
            long duration,
            boolean timeout
    ) {
        put("install_date_UTC", source.installDate);
        put("install_version", source.installVersion);

        put("version", appVersion);

        put("ad_type", "REWA");

        put("feature", source.feature);
        put("feature_source", source.featureSource);
        put("placement", source.placement);

        put("smart_ver", 85);

        put("was_waiting_for_ad", wasWaiting);
        put("wait_duration_ms", duration);
        // Besides the raw duration, a bucketed form from AdRevenueTracker.waitBucket is stored for
        // grouping.
        put("wait_duration_group", AdRevenueTracker.waitBucket(duration));
        put("timeout", timeout);
    }
}
