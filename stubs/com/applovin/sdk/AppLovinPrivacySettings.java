// Stand-in for the AppLovin ad SDK's privacy settings: keeps the consent, age-restriction and
// do-not-sell choices in the app's SharedPreferences.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static final String PREFS = "applovin_privacy";

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        save(context, "has_user_consent", hasUserConsent);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        save(context, "is_age_restricted_user", isAgeRestrictedUser);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        save(context, "do_not_sell", doNotSell);
    }

    private static void save(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
