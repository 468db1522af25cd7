// Stand-in for the AppLovin ad SDK's settings: keeps the verbose-logging flag.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private boolean verboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
