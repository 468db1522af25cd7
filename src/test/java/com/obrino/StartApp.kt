package com.obrino

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.LocalBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * "Start the app": starts the stubs/ backend, launches the manifest's launcher activity under
 * Robolectric and prints what each screen shows, then follows every activity the app itself starts
 * from there. Not named *Test, so a plain `mvn test` skips it:
 *   mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = LocalBackend.start()
        try {
            createProviders()
            val app = RuntimeEnvironment.getApplication()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("no MAIN/LAUNCHER activity in AndroidManifest.xml")
            var screens = 0
            while (intent != null && screens++ < 10) {
                val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
                for (i in 0 until 50) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(20)
                }
                println("== ${activityClass.name} ==")
                activity.window?.decorView?.findViewById<View>(android.R.id.content)?.let { dump(it, 1) }
                intent = shadowOf(activity).nextStartedActivity
            }
        } finally {
            backend.stop()
        }
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID && v.id ushr 24 != 0) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val click = if (v.isClickable) " (clickable)" else ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text + click)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
