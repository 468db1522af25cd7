package com.obrino

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import backend.LocalBackend
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, letting background threads work, until [done] holds or 10 s pass. */
fun waitUntil(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(10)
    }
    return false
}

/** The next activity that [activity] starts, waiting for it; fails when none starts. */
fun nextStarted(activity: Activity): Intent {
    var next: Intent? = null
    waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }
    return next ?: throw AssertionError("${activity.javaClass.simpleName} started no activity")
}

/** Starts the activity that [intent] names, as the system would. */
fun <T : Activity> launch(activityClass: Class<T>, intent: Intent? = null): T {
    val controller = if (intent == null) Robolectric.buildActivity(activityClass) else Robolectric.buildActivity(activityClass, intent)
    return controller.setup().get()
}

/** Creates the content providers that the app's manifest declares, as a device does when the app's process starts. */
fun createProviders() {
    val app = RuntimeEnvironment.getApplication()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        // The whole ProviderInfo, not the authority alone: FileProvider checks its grantUriPermissions.
        Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
    }
}

/** The app's process start (its content providers) and the stubs/ backend, started before and stopped after each test. */
class BackendRule : ExternalResource() {
    lateinit var backend: LocalBackend
    override fun before() {
        createProviders()
        backend = LocalBackend.start()
    }

    override fun after() {
        backend.stop()
    }
}

/**
 * Sets the billing stand-in to paid (an active subscription) or back to unpaid. Only tests do
 * this, through the stand-in's private field; reset it to unpaid after the test.
 */
fun setPaid(paid: Boolean) {
    val field = com.apphud.sdk.Apphud::class.java.getDeclaredField("subscriptions")
    field.isAccessible = true
    val active = com.apphud.sdk.domain.ApphudSubscription(
        com.apphud.sdk.domain.ApphudSubscriptionStatus.REGULAR, System.currentTimeMillis() + 86_400_000L
    )
    field.set(com.apphud.sdk.Apphud, if (paid) listOf(active) else emptyList<Any>())
}
