/*
 * Lazily builds one shared network client with 10-second connect, read and write timeouts and
 * caches it in a static field for later calls.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public final class AdClientHolder {
    public static int retries = 1;
    public static String sessionId;
    public static boolean configured;
    public static Context appContext;
    public static netconfig.TimeoutConfig client;

    public static netconfig.TimeoutConfig getClient() {
        // The first call builds and stores the client, and later calls return that same instance.
        netconfig.TimeoutConfig adClient = client;
        if (adClient == null) {
            netconfig.TimeoutConfig.Builder builder = new netconfig.TimeoutConfig.Builder(0);
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            builder.connectTimeout = 10000L;
            builder.connectUnit = timeUnit;
            builder.readTimeout = 10000L;
            builder.readUnit = timeUnit;
            builder.writeTimeout = 10000L;
            builder.writeUnit = timeUnit;
            adClient = new netclient.TimeoutClient(builder);
            client = adClient;
        }
        return adClient;
    }
}
