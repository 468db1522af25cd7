/*
 * Tracks where an app install came from and reports the install, a possible later conversion and
 * queued in-app actions to a tracking backend. All state lives in one private preferences file.
 * onInstallReferrer builds the install record from a device snapshot (prepareLocalInstallInfo,
 * fillInstallInfo) plus the key=value pairs of the Play install referrer, saves it as JSON and
 * calls registerInstall. registerInstall does one of two things: it starts a referrer connection
 * whose listener calls back into onInstallReferrer, or it sends the install, tries the conversion
 * and flushes actions saved earlier. Boolean preference flags (InstallRegistered,
 * ConversionActionTriggered, ConversionRegistered, LocalInstallRegistered) keep each report from
 * repeating. Most methods, and the network callbacks, synchronize on the single instance before
 * touching shared fields.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.fentavik.SmartManager;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import analytics.EventLogger;
import analytics.Session;
import core.SmartConfig;

/**
 * Used as a process-wide singleton through getInstance. Its monitor guards the cached fields and
 * the read-modify-write sequences on preferences.
 */
public final class AttributionManager {

    /**
     * Private preferences file named attribution. It holds the JSON install info, local install
     * info, ad params, parsed referrer pairs, queued actions and the once-only flags.
     */
    public final SharedPreferences prefs;

    /**
     * Cache filled either from the referrer's ad_params or lazily by loadAdParams. It stays null
     * until one of those runs.
     */
    public AdUnitParser adParams = null;

    /**
     * Device-only snapshot with no referrer data. onInstallReferrer copies it as the base of
     * installInfo.
     */
    public AdConfig localInstallInfo = null;
    /**
     * Install record enriched from the referrer. It is null until loaded from preferences or built
     * by onInstallReferrer, and that null check decides whether the referrer still has to be read.
     */
    public AdConfig installInfo = null;

    /**
     * Built on first use in registerInstall and reused for later connections. The listener ends
     * the connection after an OK setup.
     */
    public InstallReferrerClient referrerClient;

    /**
     * Set while a sendActions request is in flight so that only one batch is sent at a time. It is
     * cleared on transport failure and after a successful response.
     */
    public boolean sendingActions = false;
    /**
     * Counts the action requests started in this process. It is used only in log output.
     */
    public long actionRequestCount = 0L;

    /**
     * Retrofit service created lazily by getApi and kept for the life of the instance.
     */
    public TrackerApi api;

    public static AttributionManager instance;

    /**
     * Creates the instance on the first call with the given context. Later contexts are ignored,
     * so the preferences file is opened only once.
     */
    public static AttributionManager getInstance(Context b) {
        if (instance == null) instance = new AttributionManager(b);
        return instance;
    }

    public AttributionManager(Context b) {

        this.prefs = b.getSharedPreferences("attribution", Context.MODE_PRIVATE);

    }

    /**
     * Marks the conversion action as happened and tries to report it. This runs only when budget
     * is positive and the stored conversion action is exactly ShowInterstitial; any other value,
     * an empty value or missing install info leaves everything unchanged.
     */
    public static void triggerConversion(Context b, int budget) {

        AttributionManager manager = AttributionManager.getInstance(b);

        synchronized (manager) {

            // Loads without creating a blank record, so installInfo can stay null and the method
            // then does nothing.
            if (manager.installInfo == null)
                manager.loadInstallInfo(false);

            if (manager.installInfo != null) {

                String cvn = manager.installInfo.conversionAction;

                if (cvn != null && cvn.length() > 0)
                    cvn = manager.installInfo.conversionAction;
                else
                    cvn = null;

                if (budget > 0) {

                    boolean isInterstitial = "ShowInterstitial".equals(cvn);

                    if (isInterstitial) {

                        synchronized (manager) {

                            // commit writes synchronously, so the flag is on disk before
                            // registerConversionIfReady reads it back.
                            manager.prefs.edit().putBoolean("ConversionActionTriggered", true).commit();
                            manager.registerConversionIfReady(b);

                        }

                    }

                }

            }

        }

    }

    /**
     * Writes one fixed debug message. It is also called from branches that involve no listener, so
     * the message alone does not tell which path ran.
     */
    public static void logEmptyListener() {
        Log.d("TR@CK_Attribution", "InstallReferrerListener is empty during notification call");
    }

    /**
     * Once InstallRegistered is set, only the conversion is retried. Otherwise the install is sent
     * when install info exists, carries an advertising ID unless that is optional, and has a tid
     * or tracking without one is allowed.
     */
    public void registerInstall(Context b) {

        synchronized (this) {

            if (this.prefs.getBoolean("InstallRegistered", false)) {

                Log.d("TR@CK_Attribution", "Install is already registered or permanent skip enabled");

                logEmptyListener();

                this.registerConversionIfReady(b);

            } else {

                this.loadInstallInfo(false);

                // Missing install info, or a missing advertising ID when one is required, sends
                // control to the referrer; the listener then calls onInstallReferrer, which calls
                // this method again. If the record exists and only the ID is missing, the listener
                // skips reading because installInfo is non-null, and refreshInstallInfo adds the
                // ID later.
                if (this.installInfo == null || (!SmartManager.advertisingIdOptional && !this.installInfo.hasAdvertisingId)) {

                    Log.d("TR@CK_Attribution", "Empty install info, connecting to GP...");

                    if (this.referrerClient == null) {
                        this.referrerClient = InstallReferrerClient.newBuilder(b).build();
                    }

                    // A new listener is created per connection, with this instance as both manager
                    // and lock, so its retry counter starts at zero each time.
                    this.referrerClient.startConnection(new InstallReferrerListener(this, this, b));

                } else {

                    logEmptyListener();

                    // The request is only enqueued here. InstallRegistered is set only when the
                    // server answers with errorCode 0, so if this attempt fails the next
                    // registerInstall sends again.
                    if (SmartManager.trackWithoutTid || this.installInfo.hasTid()) {

                        this.sendInstall(b);

                        this.registerConversionIfReady(b);

                        // Actions stored before install info existed are sent now that the request
                        // can carry the install fields.
                        ActionsRequest requestObj = loadActions();

                        if (requestObj.actions.size() > 0) {
                            Log.d("TR@CK_Attribution", "Trying to send app actions accumulated before install info was ready");
                            this.sendPendingActions(b, requestObj);
                        }

                    } else {

                        // Without a tid, and with tracking without one disabled, the install is
                        // marked registered for good and never sent.
                        this.prefs.edit().putBoolean("InstallRegistered", true).apply();

                    }

                }

            }

        }

    }

    /**
     * Sends the device-only record at most once when local install tracking is enabled.
     * LocalInstallCallback handles the response.
     */
    public void registerLocalInstall(Context b) {
        synchronized (this) {
            if (this.prefs.getBoolean("LocalInstallRegistered", false)) {
                Log.d("TR@CK_Attribution", "Local install is already registered or permanent skip enabled");
            } else {
                // When installInfo is already set, this also stores LocalInstallRegistered, so
                // later calls take the skip branch.
                this.prepareLocalInstallInfo(b);
                if (SmartManager.localInstallTrackingEnabled) {
                    synchronized (this) {
                        this.getApi().registerLocalInstall(this.localInstallInfo)
                                .enqueue(new LocalInstallCallback(this, b, this));
                    }
                }
            }
        }
    }

    /**
     * Needs installInfo to be non-null, which callers check first. The session token is copied
     * from a freshly built loadActions request right before each attempt.
     */
    public void sendInstall(Context b) {

        synchronized (this) {

            AdConfig actions = this.loadActions();

            this.installInfo.sessionToken = actions.sessionToken;

            this.getApi().registerInstall(this.installInfo).enqueue(new TrackerCallback<ResponseBody>(b, "sendInstall") {

                @Override
                public final void retry() {

                    synchronized (AttributionManager.this) {

                        // A retry reads the session token again so the repeated request carries
                        // the current one. It re-enqueues this same callback, so its retry count
                        // carries over.
                        AdConfig actions = AttributionManager.this.loadActions();

                        AttributionManager.this.installInfo.sessionToken = actions.sessionToken;

                        log("Retry send install");

                        AttributionManager.this.getApi().registerInstall(AttributionManager.this.installInfo).enqueue(this);

                    }

                }

                @Override
                public final void onFailure(String s) {

                    Log.d("TR@CK_Attribution", "Install registration failed: " + s);

                }

                @Override
                public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String responseStr = null;

                    ResponseBody body = response.body();

                    if (body != null) {

                        try {

                            responseStr = body.string();
                            // Every body is read as an ErrorResponse, and errorCode 0 means
                            // success. Gson returns null for an empty body, and that case is
                            // handled as an invalid response.
                            ErrorResponse errResp = (new Gson()).fromJson(responseStr, ErrorResponse.class);

                            if (errResp != null) {

                                if (errResp.errorCode == 0) {

                                    Log.d("TR@CK_Attribution", "Install registration done " + responseStr);

                                    AttributionManager.this.prefs.edit().putBoolean("InstallRegistered", true).apply();

                                    // With no conversion action there is nothing more to report,
                                    // so both conversion flags are set and InstallTracked is
                                    // logged here. When a conversion action exists, that event
                                    // waits for sendConversion to succeed.
                                    if (AttributionManager.this.installInfo.conversionAction == null
                                            || (AttributionManager.this.installInfo.conversionAction != null && AttributionManager.this.installInfo.conversionAction.length() <= 0)) {

                                        AttributionManager.this.prefs.edit().putBoolean("ConversionActionTriggered", true).apply();
                                        AttributionManager.this.prefs.edit().putBoolean("ConversionRegistered", true).apply();

                                        EventLogger.logSuccess(this.context, "InstallTracked",
                                                "launch", SmartManager.getLaunchNo(this.context),
                                                "retryCount", this.retryCount);

                                    }

                                } else {

                                    String errorMessage = "Install registration error #" + errResp.errorCode + ": " + errResp.errorMessage;

                                    Log.d("TR@CK_Attribution", errorMessage);

                                    // On this branch and the ones below, InstallRegistered stays
                                    // false, so a later registerInstall sends the install again.
                                    this.reportError(call, errorMessage);

                                }
                            } else {

                                String errorMessage = "Install registration invalid response: " + responseStr;

                                Log.d("TR@CK_Attribution", errorMessage);

                                this.reportError(call, errorMessage);

                            }


                        } catch (Exception e) {

                            String errorMessage = "Error during install registration response processing: " + e.getMessage() + ", response: " + (responseStr == null ? "<empty>" : responseStr);

                            Log.d("TR@CK_Attribution", errorMessage);

                            this.reportError(call, errorMessage);

                        }
                    } else {

                        // Retrofit gives a null body for non-2xx responses, and that case is only
                        // logged here.
                        Log.d("TR@CK_Attribution", "Install registration error - no response");

                    }

                }

            });

        }

    }

    /**
     * Same flow as sendInstall, but it posts to registerConversion and on success sets only
     * ConversionRegistered. It also needs installInfo to be set.
     */
    public void sendConversion(Context b) {

        synchronized (this) {

            AdConfig actions = this.loadActions();

            this.installInfo.sessionToken = actions.sessionToken;

            this.getApi().registerConversion(this.installInfo).enqueue(new TrackerCallback<ResponseBody>(b, "sendConversion") {

                @Override
                public final void retry() {

                    synchronized (AttributionManager.this) {

                        AdConfig actions = AttributionManager.this.loadActions();

                        AttributionManager.this.installInfo.sessionToken = actions.sessionToken;

                        log("Retry send conversion");

                        AttributionManager.this.getApi().registerConversion(AttributionManager.this.installInfo).enqueue(this);

                    }

                }

                @Override
                public final void onFailure(String s) {

                    Log.d("TR@CK_Attribution", "Conversion registration failed: " + s);

                }

                @Override
                public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String responseStr = null;

                    ResponseBody body = response.body();

                    if (body != null) {

                        try {

                            responseStr = body.string();
                            ErrorResponse errResp = (new Gson()).fromJson(responseStr, ErrorResponse.class);

                            if (errResp != null) {

                                if (errResp.errorCode == 0) {

                                    Log.d("TR@CK_Attribution", "Conversion registration done " + responseStr);

                                    AttributionManager.this.prefs.edit().putBoolean("ConversionRegistered", true).apply();

                                    EventLogger.logSuccess(this.context, "InstallTracked",
                                            "launch", SmartManager.getLaunchNo(this.context),
                                            "retryCount", this.retryCount);

                                } else {

                                    String errorMessage = "Conversion registration error #" + errResp.errorCode + ": " + errResp.errorMessage;

                                    Log.d("TR@CK_Attribution", errorMessage);

                                    this.reportError(call, "Install action registration error #" + errResp.errorCode + ": " + errResp.errorMessage);

                                }

                            } else {

                                String errorMessage = "Conversion registration invalid response: " + responseStr;

                                Log.d("TR@CK_Attribution", errorMessage);

                                this.reportError(call, "Install action registration invalid response: " + responseStr);

                            }

                        } catch (Exception e) {

                            String errorMessage = "Error during conversion registration response processing: " + e.getMessage() + ", response: " + (responseStr == null ? "<empty>" : responseStr);

                            Log.d("TR@CK_Attribution", errorMessage);

                            this.reportError(call, errorMessage);

                        }

                    } else {

                        Log.d("TR@CK_Attribution", "Conversion registration error - no response");

                    }

                }

            });

        }

    }

    /**
     * Reports the conversion only after ConversionActionTriggered is set. With no install info,
     * both flags stay unchanged so a later call can try again. With install info but no usable tid
     * or no conversion action, ConversionRegistered is set so the check stops for good.
     */
    public void registerConversionIfReady(Context b) {

        synchronized (this) {

            if (this.prefs.getBoolean("ConversionRegistered", false)) {

                Log.d("TR@CK_Attribution", "Conversion is already registered or permanent skip enabled");

            } else if (this.prefs.getBoolean("ConversionActionTriggered", false)) {

                this.loadInstallInfo(false);

                if (this.installInfo != null) {

                    if (SmartManager.trackWithoutTid || this.installInfo.hasTid()) {

                        String cvn = this.installInfo.conversionAction;

                        if (cvn != null && cvn.length() > 0)
                            cvn = this.installInfo.conversionAction;
                        else
                            cvn = null;

                        // The early return leaves ConversionRegistered unset until
                        // sendConversion's success handler sets it.
                        if (cvn != null) {
                            this.sendConversion(b);
                            return;
                        }

                    }

                    this.prefs.edit().putBoolean("ConversionRegistered", true).apply();

                }

            }

        }

    }

    /**
     * Sends one batch of stored actions. The first attempt sends the caller's object; a retry
     * rebuilds the batch from loadActions, so actions added in the meantime go with it.
     */
    public void sendPendingActions(Context b, ActionsRequest requestObj) {

        synchronized (this) {

            // A call made while a request is active is dropped. The success handler reloads the
            // stored actions and sends whatever is left.
            if (this.sendingActions) {

                Log.d("TR@CK_Attribution", "Tried to send pending app actions (" + requestObj.actions.size() + ") but sending is already active");

            } else {

                this.sendingActions = true;
                this.actionRequestCount = this.actionRequestCount + 1;

                Log.d("TR@CK_Attribution", "Send pending app actions. Request #" + this.actionRequestCount + " (" + requestObj.actions.size() + ")");

                requestObj.currentAppVersion = getAppVersion(b);
                // Version fields are refreshed on every request. 85 is the same value
                // fillInstallInfo stores as smartVersion.
                requestObj.currentSmartVersion = 85L;

                this.getApi().sendActions(requestObj).enqueue(new TrackerCallback<ResponseBody>(b, "sendAppActions") {

                    // Holds the exact batch that was sent, so the success handler removes only
                    // delivered actions.
                    public ActionsRequest pending = requestObj;

                    @Override
                    public final void retry() {

                        synchronized (AttributionManager.this) {

                            this.pending = AttributionManager.this.loadActions();
                            this.pending.currentAppVersion = getAppVersion(this.context);
                            this.pending.currentSmartVersion = 85L;

                            this.log("Retry send pending app actions (" + this.pending.actions.size() + ")");

                            AttributionManager.this.getApi().sendActions(this.pending).enqueue(this);

                        }

                    }

                    @Override
                    public final void onFailure(String s) {

                        this.log("App actions registration failed: " + s);

                        AttributionManager.this.sendingActions = false;

                    }

                    @Override
                    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // Locked because it reads and rewrites the stored action list and the
                        // sendingActions flag, both shared with sendPendingActions.
                        synchronized (AttributionManager.this) {

                            String responseStr = null;

                            ResponseBody body = response.body();

                            if (body != null) {

                                try {

                                    responseStr = body.string();
                                    ErrorResponse errResp = (new Gson()).fromJson(responseStr, ErrorResponse.class);

                                    if (errResp != null) {

                                        if (errResp.errorCode == 0) {

                                            this.log("App actions registration done (" + this.pending.actions.size() + ")");

                                            ActionsRequest newAppActions = AttributionManager.this.loadActions();

                                            // drop the actions that were just delivered
                                            for (int i = newAppActions.actions.size() - 1; i >= 0; i--) {

                                                // Iterating from the end keeps remove(i) from
                                                // shifting entries not yet checked, and matching
                                                // relies on equals. Example: stored [a, b, c] with
                                                // delivered [a, b] leaves [c], which is saved and
                                                // then sent.
                                                if (this.pending.actions.contains(newAppActions.actions.get(i)))
                                                    newAppActions.actions.remove(i);

                                            }

                                            AttributionManager.this.saveActions(newAppActions);

                                            // The flag is cleared before the recursive call;
                                            // otherwise that call would see sending as active and
                                            // drop the remaining actions.
                                            AttributionManager.this.sendingActions = false;

                                            if (newAppActions.actions.size() > 0) {

                                                this.log("Send pending app actions recursively (" + newAppActions.actions.size() + ")");

                                                AttributionManager.this.sendPendingActions(this.context, newAppActions);

                                            }

                                        } else {

                                            String errorMessage = "App actions registration error #" + errResp.errorCode + ": " + errResp.errorMessage;

                                            Log.d("TR@CK_Attribution", errorMessage);

                                            // On an error code the stored actions are not touched
                                            // and stay queued.
                                            this.reportError(call, errorMessage);

                                        }

                                    } else {

                                        String errorMessage = "App actions registration invalid response: " + responseStr;

                                        Log.d("TR@CK_Attribution", errorMessage);

                                        this.reportError(call, errorMessage);

                                    }

                                } catch (Exception e) {

                                    String errorMessage = "Error during app actions response processing: " + e.getMessage() + ", response: " + (responseStr == null ? "<empty>" : responseStr);

                                    Log.d("TR@CK_Attribution", errorMessage);

                                    this.reportError(call, errorMessage);

                                }

                            } else {

                                String errorMessage = "App actions registration error - no response";

                                Log.d("TR@CK_Attribution", errorMessage);

                                this.reportError(call, errorMessage);

                            }

                        }

                    }

                });

            }

        }

    }

    /**
     * Adds the advertising ID, once it becomes available, to install info saved without one. It
     * writes the record back and runs registerInstall again. Nothing happens when the ID is
     * unavailable, install info is missing or the record already has an ID.
     */
    public synchronized void refreshInstallInfo(Context b) {

        final AdvertisingIdResult adv = AdvertisingIdProvider.get();

        if (adv.available) {

            this.loadInstallInfo(false);

            if (this.installInfo != null && !this.installInfo.hasAdvertisingId) {

                SharedPreferences.Editor e = this.prefs.edit();

                this.installInfo.advertisingId = adv.id;
                this.installInfo.hasAdvertisingId = true;

                e.putString("InstallInfo", (new Gson()).toJson(this.installInfo));
                e.commit();

                this.registerInstall(b);

            }

        }

    }

    /**
     * Builds localInstallInfo once per instance. With installInfo present, it copies that record
     * and sets LocalInstallRegistered. Otherwise it loads the stored LocalInstallInfo, or builds a
     * fresh record with fillInstallInfo when none is stored or it cannot be parsed, and stores it.
     */
    public synchronized void prepareLocalInstallInfo(Context b) {

        if (this.localInstallInfo == null) {

            SharedPreferences.Editor e = this.prefs.edit();

            if (this.installInfo != null) {

                this.localInstallInfo = new AdConfig();
                this.localInstallInfo.copyFrom(this.installInfo);

                e.putString("LocalInstallInfo", (new Gson()).toJson(this.localInstallInfo));
                e.putBoolean("LocalInstallRegistered", true);

            } else {

                String localInstallInfoStr = this.prefs.getString("LocalInstallInfo", null);

                if (localInstallInfoStr == null || localInstallInfoStr.isEmpty()) {
                    this.localInstallInfo = new AdConfig();
                    fillInstallInfo(b, this.localInstallInfo);
                    e.putString("LocalInstallInfo", (new Gson()).toJson(this.localInstallInfo));
                } else {
                    try {
                        this.localInstallInfo = (new Gson()).fromJson(localInstallInfoStr, AdConfig.class);
                        // A successful load has nothing to write, so it returns before commit.
                        return;
                    } catch (Exception exp) {
                        Log.d("TR@CK_Attribution", "Error during local install info load: " + exp.getMessage());
                        this.localInstallInfo = new AdConfig();
                        fillInstallInfo(b, this.localInstallInfo);
                        e.putString("LocalInstallInfo", (new Gson()).toJson(this.localInstallInfo));
                    }
                }

            }

            e.commit();

        }

    }

    /**
     * Returns the cached installInfo, reading the InstallInfo JSON on first use. When nothing is
     * stored or the JSON cannot be parsed, the result is null, or a blank AdConfig if
     * createIfDoesntExist is true.
     */
    public synchronized AdConfig loadInstallInfo(boolean createIfDoesntExist) {

        if (this.installInfo == null) {

            String installInfoStr = this.prefs.getString("InstallInfo", null);

            if (installInfoStr == null || installInfoStr.isEmpty()) {

                Log.d("TR@CK_Attribution", "loadInstallInfo(): install info is empty");

                // a blank instance is handed out but not kept
                if (createIfDoesntExist) {

                    return new AdConfig();

                }

            } else {

                try {

                    this.installInfo = (new Gson()).fromJson(installInfoStr, AdConfig.class);

                    // Records saved with appVersion 0 get the current version code. The new value
                    // stays in memory only.
                    if (this.installInfo.appVersion == 0)
                        this.installInfo.appVersion = getAppVersion(SmartConfig.getContext());

                    if (this.installInfo == null && createIfDoesntExist) {

                        return new AdConfig();

                    }

                } catch (Exception e) {

                    Log.d("TR@CK_Attribution", "Error during install info load: " + e.getMessage());

                    if (createIfDoesntExist) {

                        return new AdConfig();

                    }

                    // installInfo stays null, so the next call tries the parse again.
                    return null;

                }

            }

        }

        return this.installInfo;

    }

    /**
     * Never returns null: a missing or unreadable AppActions entry gives an empty request.
     * copyFrom is then applied with loadInstallInfo(true), which is a blank record when no install
     * info is stored.
     */
    @NonNull
    public ActionsRequest loadActions() {
        synchronized (AttributionManager.this) {
            String rawActions = this.prefs.getString("AppActions", null);
            ActionsRequest requestObj = null;
            if (rawActions != null && !rawActions.isEmpty()) {
                try {
                    requestObj = (new Gson()).fromJson(rawActions, ActionsRequest.class);
                } catch (Exception e) {
                    // unreadable stored actions are replaced by an empty request
                }
            }
            if (requestObj == null)
                requestObj = new ActionsRequest();
            requestObj.copyFrom(this.loadInstallInfo(true));
            return requestObj;
        }
    }

    /**
     * Replaces the whole stored list with a synchronous commit, so the next loadActions sees
     * exactly this batch.
     */
    public void saveActions(ActionsRequest newAppActions) {
        synchronized (AttributionManager.this) {
            String newAppActionsStr = (new Gson()).toJson(newAppActions);
            Log.d("TR@CK_Attribution", "Saving actions " + newAppActionsStr);
            SharedPreferences.Editor e = this.prefs.edit();
            e.putString("AppActions", newAppActionsStr);
            e.commit();
        }
    }

    /**
     * Lazy cache: the stored AdParams JSON when present, otherwise an empty AdUnitParser. A
     * JsonSyntaxException also gives an empty one; other exceptions are not caught here.
     */
    public synchronized AdUnitParser loadAdParams() {

        if (this.adParams == null) {

            String adParamsStr = this.prefs.getString("AdParams", null);

            if (adParamsStr != null && !adParamsStr.isEmpty()) {

                try {

                    this.adParams = (new Gson()).fromJson(adParamsStr, AdUnitParser.class);

                } catch (JsonSyntaxException e) {

                    this.adParams = new AdUnitParser();

                    Log.d("TR@CK_Attribution", "Ad params parse exception: " + e.getMessage());

                }

            } else {

                this.adParams = new AdUnitParser();

            }

        }

        return this.adParams;

    }

    /**
     * Turns the referrer details into the install record. It copies the device snapshot, sets the
     * timestamps and dates, and lets each known key=value pair of the referrer set its field. The
     * record and every parsed pair except ad_params are then committed. Any exception logs
     * InstallRefParseError and returns before commit and registration; on success the install is
     * registered and install info and ad params are reported.
     */
    public void onInstallReferrer(final Context b, String referrer, yb.b_2 installTime, long installTs, long referrerClickTs) {

        synchronized (this) {

            String name, value;

            EventLogger.logEvent(b, "InstallRefReceived",
                    "launch", SmartManager.getLaunchNo(b));
            EventLogger.flush();

            try {

                // Edits on this editor are committed only at the end, so a failure partway through
                // writes none of them.
                SharedPreferences.Editor e = this.prefs.edit();

                e.putString("referrer", referrer);

                // Can create and commit the device snapshot first. installInfo is then rebuilt
                // from it, replacing any earlier record.
                this.prepareLocalInstallInfo(b);

                this.installInfo = new AdConfig();
                this.installInfo.copyFrom(this.localInstallInfo);

                // Both referrer timestamps are kept in seconds, as the listener passes them.
                this.installInfo.referrer = referrer;
                this.installInfo.referrerClickTimestamp = referrerClickTs;
                this.installInfo.installBeginTimestamp = installTs;

                // install time converted to UTC
                yb.r utc = yb.g.d;
                yb.a_2 utcChronology = yb.e_2.a(installTime.d.I(utc));
                this.installInfo.installDate = (utcChronology == installTime.d ? installTime : new yb.b_2(installTime.c, utcChronology)).a("yyyy-MM-dd");
                yb.a_2 utcChronologyForDateTime = yb.e_2.a(installTime.d.I(utc));
                this.installInfo.installDateTime = (utcChronologyForDateTime == installTime.d ? installTime : new yb.b_2(installTime.c, utcChronologyForDateTime)).a("yyyy-MM-dd HH:mm:ss");

                Hashtable<String, String> parsedInstallInfo = new Hashtable<>();

                if (referrer != null && referrer.length() > 0) {

                    // Pairs are split on & only, and values are used as they appear, with no URL
                    // decoding. Empty pairs and pairs without = are skipped, and split limit 2
                    // keeps any later = inside the value. Example: tid=42&x&payout=1.5 sets tid to
                    // 42 and payout to 1.5 and ignores x.
                    for (String pair : referrer.split("&")) {

                        if (pair.isEmpty())
                            continue;

                        if (!pair.contains("="))
                            continue;

                        String[] parts = pair.split("=", 2);
                        name = parts[0];
                        value = parts[1];

                        // Each known key sets one field, some through AdConfig.normalize. Unknown
                        // keys fall to default but are still recorded below, and a repeated key
                        // keeps its last value.
                        switch (name) {
                            case "ad_params":
                                Log.d("TR@CK_Attribution", "Raw ad params " + value);
                                // Maps the URL-safe base64 characters back to the standard
                                // alphabet before decryption.
                                value = value.replace('-', '+');
                                value = value.replace('_', '/');
                                // restore the base64 padding
                                int padding = 3 - ((value.length() + 3) % 4);
                                // Example: length 10 gives 3 - (13 % 4) = 2, so %02d formats 0 as
                                // 00 and that becomes ==. Length 12 gives 0, and nothing is added.
                                if (padding > 0)
                                    value += String.format(Locale.ROOT, "%0" + padding + "d", 0).replace("0", "=");
                                Log.d("TR@CK_Attribution", "Urldecoded ad params " + value);
                                // This step has no local catch, so an exception thrown by decrypt
                                // reaches the outer catch and stops the whole referrer handling.
                                String decrypted = (new AdParamsCipher("YOUR_16_CHAR_KEY")).decrypt(value);
                                Log.d("TR@CK_Attribution", "Read ad params " + decrypted);
                                Gson gson = new Gson();
                                try {
                                    this.adParams = gson.fromJson(decrypted, AdUnitParser.class);
                                } catch (JsonSyntaxException ex) {
                                    Log.d("TR@CK_Attribution", "Ad params parse exception: " + ex.getMessage());
                                }
                                if (this.adParams != null) {
                                    // Stored as the decrypted JSON text, which loadAdParams parses
                                    // on a later launch.
                                    e.putString("AdParams", decrypted);
                                }
                                break;
                            case "tid":
                                this.installInfo.tid = value;
                                break;
                            case "currency":
                                this.installInfo.currency = value;
                                break;
                            case "payout":
                                this.installInfo.payout = value;
                                break;
                            case "conversion_action":
                                this.installInfo.conversionAction = value;
                                break;
                            case "country":
                                this.installInfo.country = value;
                                break;
                            case "city":
                                this.installInfo.city = AdConfig.normalize(value);
                                break;
                            case "network":
                                this.installInfo.network = AdConfig.normalize(value);
                                break;
                            case "source":
                                this.installInfo.source = AdConfig.normalize(value);
                                break;
                            case "sub":
                                this.installInfo.sub = AdConfig.normalize(value);
                                break;
                            case "clickid":
                                this.installInfo.clickId = value;
                                break;
                            case "externalid":
                                this.installInfo.externalId = value;
                                break;
                            case "user":
                                this.installInfo.user = value;
                                break;
                            case "affiliate_user":
                                this.installInfo.affiliateUser = value;
                                break;
                            case "campaignid":
                                this.installInfo.campaignId = value;
                                break;
                            case "landerid":
                                this.installInfo.landerId = value;
                                break;
                            case "offerid":
                                this.installInfo.offerId = value;
                                break;
                            case "campaign_path":
                                this.installInfo.campaignPath = value;
                                break;
                            case "singular_click_id":
                                this.installInfo.singularClickId = value;
                                break;
                            case "isp":
                                this.installInfo.isp = AdConfig.normalize(value);
                                break;
                            case "browser":
                                this.installInfo.browser = AdConfig.normalize(value);
                                break;
                            case "browserversion":
                                this.installInfo.browserVersion = AdConfig.normalize(value);
                                break;
                            case "os":
                                this.installInfo.os = AdConfig.normalize(value);
                                break;
                            case "osversion":
                                this.installInfo.osVersion = AdConfig.normalize(value);
                                break;
                            case "language":
                                this.installInfo.language = AdConfig.normalize(value);
                                break;
                            case "device":
                                this.installInfo.device = AdConfig.normalize(value);
                                break;
                            case "brand":
                                this.installInfo.brand = AdConfig.normalize(value);
                                break;
                            case "model":
                                this.installInfo.model = AdConfig.normalize(value);
                                break;
                            case "size":
                                this.installInfo.size = value;
                                break;
                            case "diagonal":
                                this.installInfo.diagonal = value;
                                break;
                            case "token1":
                                this.installInfo.token1 = AdConfig.normalize(value);
                                break;
                            case "token2":
                                this.installInfo.token2 = AdConfig.normalize(value);
                                break;
                            case "token3":
                                this.installInfo.token3 = AdConfig.normalize(value);
                                break;
                            case "token4":
                                this.installInfo.token4 = AdConfig.normalize(value);
                                break;
                            case "token5":
                                this.installInfo.token5 = AdConfig.normalize(value);
                                break;
                            case "token6":
                                this.installInfo.token6 = AdConfig.normalize(value);
                                break;
                            case "token7":
                                this.installInfo.token7 = AdConfig.normalize(value);
                                break;
                            case "token8":
                                this.installInfo.token8 = AdConfig.normalize(value);
                                break;
                            case "token9":
                                this.installInfo.token9 = AdConfig.normalize(value);
                                break;
                            case "token10":
                                this.installInfo.token10 = AdConfig.normalize(value);
                                break;
                            case "token11":
                                this.installInfo.token11 = AdConfig.normalize(value);
                                break;
                            case "token12":
                                this.installInfo.token12 = AdConfig.normalize(value);
                                break;
                            case "token13":
                                this.installInfo.token13 = AdConfig.normalize(value);
                                break;
                            case "token14":
                                this.installInfo.token14 = AdConfig.normalize(value);
                                break;
                            case "token15":
                                this.installInfo.token15 = AdConfig.normalize(value);
                                break;
                            case "utm_source":
                                this.installInfo.utmSource = AdConfig.normalize(value);
                                break;
                            case "utm_medium":
                                this.installInfo.utmMedium = AdConfig.normalize(value);
                                break;
                            case "utm_campaign":
                                this.installInfo.utmCampaign = AdConfig.normalize(value);
                                break;
                            case "utm_term":
                                this.installInfo.utmTerm = AdConfig.normalize(value);
                                break;
                            case "utm_content":
                                this.installInfo.utmContent = AdConfig.normalize(value);
                                break;
                            default:
                                break;
                        }

                        // Every pair except ad_params is logged and kept, known or not, with its
                        // raw value rather than the normalized one.
                        if (!"ad_params".equals(name)) {
                            Log.d("TR@CK_Attribution", "Parsed  " + name + " = " + value);
                            parsedInstallInfo.put(name, value);
                        }

                    }

                }

                // The advertising ID is taken now if available; if not, refreshInstallInfo adds it
                // later.
                AdvertisingIdResult adv = AdvertisingIdProvider.get();

                if (adv.available) {
                    this.installInfo.advertisingId = adv.id;
                    this.installInfo.hasAdvertisingId = true;
                }

                e.putString("InstallInfo", (new Gson()).toJson(this.installInfo));
                e.putString("ParsedParams", (new Gson()).toJson(parsedInstallInfo));
                e.commit();

            } catch (Exception e) {

                EventLogger.logError(b, "InstallRefParseError",
                        "error", e.getMessage(),
                        "stackTrace", Arrays.toString(e.getStackTrace()),
                        "launch", SmartManager.getLaunchNo(b));

                return;

            }

            // Reached only after the commit succeeded. hasTid shows whether the referrer carried a
            // tid.
            EventLogger.logSuccess(b, "InstallRefParsed",
                    "launch", SmartManager.getLaunchNo(b),
                    "hasTid", this.installInfo.hasTid());

            // With installInfo now set, registerInstall sends the install if the requirements
            // hold. If they don't, it starts another connection, whose listener skips reading
            // because installInfo exists.
            this.registerInstall(b);

            AttributionReporter.initialize(b);
            AttributionReporter.reportInstallInfo(b, this.installInfo);
            // When the referrer had no ad_params, this falls back to loadAdParams, which yields
            // the stored or an empty object.
            AttributionReporter.reportAdParams(b, this.adParams != null ? this.adParams : this.loadAdParams());

            EventLogger.flush();
            Session.flush();

        }

    }

    /**
     * Returns the version code: the long form on Android P and later, or 0 when the package cannot
     * be found.
     */
    public static long getAppVersion(Context b) {
        long appVersion = 0L;
        try {
            PackageInfo pInfo =
                    b.getPackageManager().
                            getPackageInfo(b.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                appVersion = pInfo.getLongVersionCode();
            else
                appVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * Fills the device, build, locale, app and time fields of a fresh record. Each call draws a
     * new random UUID, so the stored LocalInstallInfo is what keeps one UUID across launches.
     * enabled is false in debug mode.
     */
    public static void fillInstallInfo(Context b, AdConfig installInfo) {

        installInfo.uuid = UUID.randomUUID().toString();
        installInfo.enabled = !SmartManager.debugMode;

        try {
            // Read through the context from SmartConfig. On failure the error is logged and
            // androidId is left unset.
            installInfo.androidId = Settings.Secure.getString(SmartConfig.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            EventLogger.logError(b, "AndroidIdGetError",
                    "error", e.getMessage(),
                    "stackTrace", Arrays.toString(e.getStackTrace()),
                    "launch", SmartManager.getLaunchNo(b));
        }

        installInfo.sdkInt = Build.VERSION.SDK_INT;
        installInfo.release = Build.VERSION.RELEASE;
        installInfo.incremental = Build.VERSION.INCREMENTAL;
        installInfo.display = Build.DISPLAY;
        installInfo.securityPatch = Build.VERSION.SECURITY_PATCH;

        installInfo.buildBrand = Build.BRAND;
        installInfo.buildModel = Build.MODEL;

        // Only the first locale in the user's list is recorded.
        installInfo.buildLanguage = LocaleList.getDefault().get(0).getLanguage();
        installInfo.buildIso3Language = LocaleList.getDefault().get(0).getISO3Language();

        installInfo.packageName = b.getPackageName();
        installInfo.appVersion = getAppVersion(b);
        installInfo.smartVersion = 85L;
        // Raw offset in milliseconds, without daylight saving.
        installInfo.timeZoneOffset = TimeZone.getDefault().getRawOffset();

        // current time converted to UTC
        yb.b_2 now = new yb.b_2();
        yb.r utc = yb.g.d;
        yb.a_2 utcChronology = yb.e_2.a(now.d.I(utc));
        installInfo.date = (utcChronology == now.d ? now : new yb.b_2(now.c, utcChronology)).a("yyyy-MM-dd");
        yb.a_2 utcChronologyForDateTime = yb.e_2.a(now.d.I(utc));
        installInfo.dateTime = (utcChronologyForDateTime != now.d ? new yb.b_2(now.c, utcChronologyForDateTime) : now).a("yyyy-MM-dd HH:mm:ss");

        final AdvertisingIdResult adv = AdvertisingIdProvider.get();

        // Without an available ID, hasAdvertisingId stays false. registerInstall then connects to
        // the referrer again unless the ID is optional.
        if (adv.available) {
            installInfo.advertisingId = adv.id;
            installInfo.hasAdvertisingId = true;
        }

    }

    /**
     * Creates the Retrofit service once, with lenient Gson. The base host depends on whether
     * installInfo has a tid at the first call; because the service is cached, later changes to
     * installInfo do not switch it.
     */
    public TrackerApi getApi() {

        if (this.api == null) {

            final Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            Retrofit.Builder builder = new Retrofit.Builder();
            this.api = builder
                    .baseUrl(this.installInfo != null && this.installInfo.hasTid() ? "https://primary-host.example/" : "https://backup-host.example/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(TrackerApi.class);

        }

        return this.api;

    }

}
