// Stand-in for the AppLovin ad SDK's configuration: the country code, taken here from the
// device's locale instead of the ad server.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkConfiguration {
    private final String countryCode;

    AppLovinSdkConfiguration(Context context) {
        this.countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public String getCountryCode() {
        return countryCode;
    }
}
