/*
 * Checks the cold start from the launcher under Robolectric: the app class and launcher entry are
 * the expected ones, the trampoline hands over to the consent screen, and that screen shows its
 * start button.
 */
package com.obrino

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun firstRunFromTheLauncherShowsTheConsentScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ObriNoApplication)
        // The launch intent is looked up as the system launcher would, so a wrong manifest entry
        // fails here.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(TrampolineActivity::class.java.name, launcher.component!!.className)

        val next = nextStarted(launch(TrampolineActivity::class.java, launcher))
        assertEquals(ConsentActivity::class.java.name, next.component!!.className)

        val consent = launch(ConsentActivity::class.java, next)
        assertTrue(consent.findViewById<Button>(R.id.startButton).isShown)
    }
}
