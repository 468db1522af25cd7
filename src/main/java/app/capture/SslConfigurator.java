/*
 * Builds two TLS contexts whose trust managers trust the certificates in the raw keystores
 * api_console and api_cloud, then initialises SdkPreferences and RemoteFlags. Each context is
 * built only when CurrencyCodes.getServerTime() is at or below a fixed millisecond cutoff;
 * otherwise, or when loading fails, its field stays null. applySsl installs a context's socket
 * factory on an HTTPS connection, falls back to the default factory when the context is null, and
 * only logs a warning for plain HTTP connections.
 */
package app.capture;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import clock.CurrencyCodes;
import pro.userx.R;
import pro.userx.RemoteFlags;

public class SslConfigurator {

    public final Context context;
    /**
     * Null unless the time check passed and the keystore loaded; applySsl treats null as a request
     * for the default factory.
     */
    public SSLContext apiConsoleSslContext;
    public SSLContext apiCloudSslContext;

    public SslConfigurator(Context context) {
        this.context = context;
        // Each block loads the keystore with a null password, builds a TrustManagerFactory of the
        // default algorithm from it, and initialises a TLS context with no key managers and the
        // default random source.
        if (CurrencyCodes.getServerTime() <= 1639180800000L) {
            InputStream consoleStream = null;
            try {
                consoleStream = context.getResources().openRawResource(R.raw.api_console);
                KeyStore consoleKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                consoleKeyStore.load(consoleStream, null);
                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(consoleKeyStore);
                // Create an SSLContext that uses our TrustManager
                apiConsoleSslContext = SSLContext.getInstance("TLS");
                apiConsoleSslContext.init(null, tmf.getTrustManagers(), null);
            } catch (final Exception ex) {
                Log.e("BaseTask", "Unable to init api_console ssl", ex);
            } finally {
                // The stream is closed whether or not the context was built; a close failure is
                // only printed.
                if (consoleStream != null) {
                    try { consoleStream.close(); } catch (Exception e) { e.printStackTrace(); }
                }
            }
        }
        if (CurrencyCodes.getServerTime() <= 1639180800000L) {
            InputStream stream = null;
            try {
                stream = context.getResources().openRawResource(R.raw.api_cloud);
                KeyStore consoleKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                consoleKeyStore.load(stream, null);
                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(consoleKeyStore);
                // Create an SSLContext that uses our TrustManager
                apiCloudSslContext = SSLContext.getInstance("TLS");
                apiCloudSslContext.init(null, tmf.getTrustManagers(), null);
            } catch (final Exception ex) {
                Log.e("BaseTask", "Unable to init api_cloud ssl", ex);
            } finally {
                if (stream != null) {
                    try { stream.close(); } catch (Exception e) { e.printStackTrace(); }
                }
            }
        }
        // These run whether or not either context was built.
        SdkPreferences.init(context);
        RemoteFlags.init(context);
    }

    /**
     * Example: passing apiCloudSslContext while it is still null gives the connection the default
     * SSL socket factory instead of one limited to the bundled certificates.
     */
    public static void applySsl(HttpURLConnection connection, SSLContext ctx) {
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            SSLSocketFactory sslSocketFactory;
            if (ctx == null) {
                Logger2.logWarning("BaseTask", "SSLContext is null! Using default SSL socket factory");
                sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            } else {
                Logger2.logWarning("BaseTask", "Initialized secured SSL socket factory");
                sslSocketFactory = ctx.getSocketFactory();
            }
            httpsConnection.setSSLSocketFactory(sslSocketFactory);
        } else {
            Logger2.logWarning("BaseTask", "Using http connection!");
        }
    }

}
