/*
 * Holds one app's metadata in public fields and records, in the shared `changed` flag, whether any
 * setter stored a value different from the current one. Each constructor, getter and setter first
 * runs the same two calls on `appMeasurement.l`, `zzgd.h` and then `d()`, before reading or
 * writing state. Number and boolean setters compare with `!=`. String setters and the list setter
 * compare through `zzg.a`. Nothing here resets `changed` to false, so once any setter raises it,
 * it stays true for callers to read and clear.
 */
package app.measurement;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzg;
import com.google.android.gms.measurement.internal.zzga;
import com.google.android.gms.measurement.internal.zzgd;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents metadata of the application and its properties.
 * Provides methods to access and modify application metadata information.
 */
public final class AppMetadata {

    /** Set whenever a setter stores a value that differs from the current one. */
    public boolean changed;

    /**
     * These fields are public, so they can be assigned directly; only a write through a setter
     * updates `changed`.
     */
    @Nullable public String gmpAppId;

    public long resetTime;

    public long lastSavedTime;

    public long lastUpdateTime;

    public final String packageName;

    public long pageViewCount;

    @Nullable public String installerPackage;

    @Nullable public String deviceId;

    @Nullable public String appInstanceId;

    public long screenTime;

    public long sessionStart;

    @Nullable public String pendingToken;

    @Nullable public ArrayList eventList;

    @Nullable public String firebaseInstanceId;

    @Nullable public String appVersion;

    /**
     * No setter here writes this flag; `isTrackingEnabled` only reads it.
     */
    public boolean trackingEnabled;

    public long lastOpenTime;

    public long firstOpenTime;
    /**
     * Like `trackingEnabled`, this is only read here, through `isAdsEnabled`, and never written by
     * this class.
     */
    public boolean adsEnabled;

    public long engagementTime;
    @Nullable public String sessionToken;

    public long lastSessionTime;

    @Nullable public Boolean consentFlag;
    public long lastActivityTime;

    @Nullable public String consentState;
    /**
     * Written through `setMinimumAge`, which checks `minimumAge >= 0` first, so zero is an allowed
     * value.
     */
    public long minimumAge;

    public long trialEndTime;

    /**
     * Every method reads its field `l` for the check that runs at the start of each call.
     */
    public final zzgd appMeasurement;
    public long installAge;

    public long lastLoginTime;

    public boolean measurementEnabled;

    public long installTime;

    @WorkerThread
    public AppMetadata(zzgd appMeasurement, String packageName) {
        // Both arguments are passed to `Preconditions` checks before either is stored, so a bad
        // argument is caught before the object holds any state.
        Preconditions.j(appMeasurement);
        Preconditions.g(packageName);
        this.appMeasurement = appMeasurement;
        this.packageName = packageName;
        // The constructor ends with the same `zzgd.h` then `d()` sequence that every accessor
        // repeats, here only after both final fields are assigned.
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
    }

    @Nullable
    @WorkerThread
    public final String getInstallerPackage() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        return this.installerPackage;
    }

    @WorkerThread
    public final void setEngagementTime(long engagementTime) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        // The OR keeps an earlier change visible. With stored 5 and argument 5 the flag keeps its
        // old value. With stored 5 and argument 7 it becomes true. A later matching write cannot
        // clear it again.
        this.changed |= this.engagementTime != engagementTime;
        this.engagementTime = engagementTime;
    }

    @WorkerThread
    public final String getPackageName() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        return this.packageName;
    }

    /** Returns the pending token and clears it. */
    @Nullable
    @WorkerThread
    public final String takePendingToken() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        // The value is read before clearing, so the caller receives the old token and a second
        // call returns whatever is stored after the clear.
        String pendingToken = this.pendingToken;
        // Clearing goes through the setter rather than assigning null directly, so `changed` is
        // updated as for any other write.
        setPendingToken(null);
        return pendingToken;
    }

    @WorkerThread
    public final void setFirebaseInstanceId(@Nullable String firebaseInstanceId) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        // An empty string is stored as null. Then `""` and null count as the same value: with null
        // stored, passing `""` stores null and leaves `changed` as it was.
        if (TextUtils.isEmpty(firebaseInstanceId)) {
            firebaseInstanceId = null;
        }
        // The empty-to-null step runs first, so this comparison sees the normalized value.
        this.changed |= !zzg.a(this.firebaseInstanceId, firebaseInstanceId);
        this.firebaseInstanceId = firebaseInstanceId;
    }

    @WorkerThread
    public final void setAppVersion(@Nullable String appVersion) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        // Unlike the instance and session-token setters, this one stores an empty string as given.
        this.changed |= !zzg.a(this.appVersion, appVersion);
        this.appVersion = appVersion;
    }

    @WorkerThread
    public final boolean isTrackingEnabled() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        return this.trackingEnabled;
    }

    @WorkerThread
    public final void setFirstOpenTime(long timestamp) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.firstOpenTime != timestamp;
        this.firstOpenTime = timestamp;
    }

    @WorkerThread
    public final long getEngagementTime() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        return this.engagementTime;
    }

    @Nullable
    @WorkerThread
    public final String getAppInstanceId() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        return this.appInstanceId;
    }

    @WorkerThread
    public final boolean isAdsEnabled() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        return this.adsEnabled;
    }

    @WorkerThread
    public final void setPendingToken(@Nullable String pendingToken) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= !zzg.a(this.pendingToken, pendingToken);
        this.pendingToken = pendingToken;
    }

    @Nullable
    @WorkerThread
    public final String getSessionToken() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        return this.sessionToken;
    }

    @WorkerThread
    public final void setEventList(@Nullable List eventList) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        // When `zzg.a` reports the lists equal, nothing happens, so the stored list and the flag
        // stay untouched.
        if (!zzg.a(this.eventList, eventList)) {
            this.changed = true;
            // A non-null list is copied into a new `ArrayList`, so later changes to the caller's
            // list do not reach this object.
            this.eventList = eventList != null ? new ArrayList<>(eventList) : null;
        }
    }

    @WorkerThread
    public final void setSessionToken(@Nullable String sessionToken) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        // The same empty-to-null rule as the Firebase instance ID applies, so `""` never reaches
        // the stored field.
        if (TextUtils.isEmpty(sessionToken)) {
            sessionToken = null;
        }
        this.changed |= !zzg.a(this.sessionToken, sessionToken);
        this.sessionToken = sessionToken;
    }

    @WorkerThread
    public final void setTrialEndTime(long timestamp) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.trialEndTime != timestamp;
        this.trialEndTime = timestamp;
    }

    @WorkerThread
    public final void setScreenTime(long screenTime) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.screenTime != screenTime;
        this.screenTime = screenTime;
    }

    @WorkerThread
    public final void setAppInstanceId(@Nullable String appInstanceId) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= !zzg.a(this.appInstanceId, appInstanceId);
        this.appInstanceId = appInstanceId;
    }

    @WorkerThread
    public final void setLastSessionTime(long sessionTime) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.lastSessionTime != sessionTime;
        this.lastSessionTime = sessionTime;
    }

    @WorkerThread
    public final void setGmpAppId(@Nullable String gmpAppId) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= !zzg.a(this.gmpAppId, gmpAppId);
        this.gmpAppId = gmpAppId;
    }

    @WorkerThread
    public final void setMinimumAge(long minimumAge) {
        // The argument check runs before the thread check, so a negative age is handed to
        // `Preconditions.a` before any state is read or changed.
        Preconditions.a(minimumAge >= 0);
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.minimumAge != minimumAge;
        this.minimumAge = minimumAge;
    }

    @WorkerThread
    public final void setInstallAge(long installAge) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        // This is stored as given, with no range check, unlike `minimumAge`.
        this.changed |= this.installAge != installAge;
        this.installAge = installAge;
    }

    @WorkerThread
    public final void setPageViewCount(long pageViewCount) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.pageViewCount != pageViewCount;
        this.pageViewCount = pageViewCount;
    }

    @WorkerThread
    public final void setInstallerPackage(@Nullable String installerPackage) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= !zzg.a(this.installerPackage, installerPackage);
        this.installerPackage = installerPackage;
    }

    @WorkerThread
    public final void setLastOpenTime(long lastOpenTime) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.lastOpenTime != lastOpenTime;
        this.lastOpenTime = lastOpenTime;
    }

    @WorkerThread
    public final void setInstallTime(long installTime) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.installTime != installTime;
        this.installTime = installTime;
    }

    @WorkerThread
    public final void setDeviceId(@Nullable String deviceId) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= !zzg.a(this.deviceId, deviceId);
        this.deviceId = deviceId;
    }

    @WorkerThread
    public final void setLastSavedTime(long lastSavedTime) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.lastSavedTime != lastSavedTime;
        this.lastSavedTime = lastSavedTime;
    }

    @WorkerThread
    public final void setMeasurementEnabled(boolean measurementEnabled) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        // A boolean can mark a change too: going from false to true, or from true to false, sets
        // `changed`.
        this.changed |= this.measurementEnabled != measurementEnabled;
        this.measurementEnabled = measurementEnabled;
    }

    @WorkerThread
    public final void setLastActivityTime(long lastActivityTime) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.lastActivityTime != lastActivityTime;
        this.lastActivityTime = lastActivityTime;
    }

    @WorkerThread
    public final long getLastSavedTime() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        return this.lastSavedTime;
    }

    @WorkerThread
    public final void setSessionStart(long sessionStart) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.sessionStart != sessionStart;
        this.sessionStart = sessionStart;
    }

    @Nullable
    @WorkerThread
    public final String getAppVersion() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        return this.appVersion;
    }

    @Nullable
    @WorkerThread
    public final String getFirebaseInstanceId() {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        return this.firebaseInstanceId;
    }

    @WorkerThread
    public final void setLastUpdateTime(long lastUpdateTime) {
        zzga helper = this.appMeasurement.l;
        zzgd.h(helper);
        helper.d();
        this.changed |= this.lastUpdateTime != lastUpdateTime;
        this.lastUpdateTime = lastUpdateTime;
    }
}
