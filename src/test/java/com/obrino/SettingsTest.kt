/*
 * Tests the settings screen and what it opens: the free or premium sections, the rows that lead to
 * the language screens, the restore dialog, language lists and saved choices, and the OCR scan,
 * permission, subscription and rate dialogs. openSettings waits for the view model's load and then
 * idles, so the views already reflect the subscription state. show waits until a dialog's window
 * is showing. Results of started-for-result intents are handed back through Robolectric's
 * receiveResult, and camera permission is granted, denied or answered by hand. The @After hook
 * resets the paid state.
 */
package com.obrino

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obrino.ocr.OCRRateDialogFragment
import com.obrino.ocr.OCRSubscriptionDialogFragment
import com.obrino.ocr.PhotoPermissionBottomSheet
import com.obrino.ocr.ScanImageBottomSheet
import com.obrino.screen.settings.language.SettingLanguageActivity
import kotlinx.coroutines.runBlocking
import org.fentavik.SmartManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val backend = BackendRule()

    private val app get() = RuntimeEnvironment.getApplication() as ObriNoApplication

    @After
    fun unpaid() = setPaid(false)

    private fun events() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * isShown also requires every ancestor to be visible, so this checks real visibility, not just
     * the view's own flag.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).isShown

    /** The settings screen once its load (subscription state, banner plan) has finished. */
    private fun openSettings(): SettingActivity {
        val settings = launch(SettingActivity::class.java)
        assertTrue(waitUntil { !settings.viewModel.stateFlow.value.isLoading })
        // Idles once more so state posted at the end of loading has reached the views.
        idle()
        return settings
    }

    /**
     * The class name of the next started intent, which is consumed.
     */
    private fun startedClass(activity: Activity) = nextStarted(activity).component!!.className

    /** Shows [dialog] on [host] and returns its content view once it is up. */
    private fun show(host: SettingActivity, dialog: DialogFragment, tag: String): View {
        dialog.show(host.supportFragmentManager, tag)
        // show() only posts the dialog, so the test waits until its window is up.
        assertTrue(waitUntil { dialog.dialog?.isShowing == true })
        return dialog.dialog!!.window!!.decorView
    }

    @Test
    fun freeSettingsShowTheOffersAndTheBannerOpensThePaywall() {
        val settings = openSettings()
        // A free user sees the free header, the free section and the banner, but not the premium
        // section.
        assertTrue(shown(settings, R.id.settingFreeHeader))
        assertTrue(shown(settings, R.id.settingFreeSection))
        assertFalse(shown(settings, R.id.settingPremiumSection))
        assertTrue(shown(settings, R.id.settingBanner))

        // Both the banner and the card open the paywall.
        settings.findViewById<View>(R.id.settingBanner).performClick()
        assertEquals(PaywallActivity::class.java.name, startedClass(settings))
        settings.findViewById<View>(R.id.settingCard).performClick()
        assertEquals(PaywallActivity::class.java.name, startedClass(settings))
    }

    @Test
    fun premiumSettingsHideTheOffers() {
        setPaid(true)
        val settings = openSettings()
        // The premium section can appear after the load, so the test waits for it before checking
        // that the free parts are hidden.
        assertTrue(waitUntil { shown(settings, R.id.settingPremiumSection) })
        assertFalse(shown(settings, R.id.settingFreeHeader))
        assertFalse(shown(settings, R.id.settingFreeSection))
        assertFalse(shown(settings, R.id.settingBanner))
    }

    @Test
    fun rowsOpenTheLanguagesAndBackOpensTheMenu() {
        val settings = openSettings()
        // Row 1 and row 2 open the language screen with type "display" or "voice".
        for ((row, type) in listOf(R.id.settingOption1 to "display", R.id.settingOption2 to "voice")) {
            settings.findViewById<View>(row).performClick()
            val next = nextStarted(settings)
            assertEquals(SettingLanguageActivity::class.java.name, next.component!!.className)
            assertEquals(type, next.getStringExtra("setting_language_type"))
        }
        // The third and fourth rows have no action in the code.
        settings.findViewById<View>(R.id.settingOption3).performClick()
        settings.findViewById<View>(R.id.settingOption4).performClick()
        idle()
        assertNull(shadowOf(settings).nextStartedActivity)

        // Both the icon button and system Back open the menu and finish the screen.
        settings.findViewById<View>(R.id.settingIconButton).performClick()
        assertEquals(MenuActivity::class.java.name, startedClass(settings))
        assertTrue(settings.isFinishing)

        val again = openSettings()
        again.onBackPressedDispatcher.onBackPressed()
        assertEquals(MenuActivity::class.java.name, startedClass(again))
        assertTrue(again.isFinishing)
    }

    @Test
    fun restoreShowsTheDialogWithNothingToRestore() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.settingBottomCard).performClick()
        var dialog: RestorePurchaseDialog? = null
        // The dialog is added by tag and gets its view only later, so the test waits for a
        // non-null view.
        assertTrue(waitUntil {
            dialog = settings.supportFragmentManager.findFragmentByTag("restore_purchase_dialog") as RestorePurchaseDialog?
            dialog?.view != null
        })
        val message = dialog!!.requireView().findViewById<TextView>(R.id.descriptionTextView).text.toString()
        assertEquals(settings.getString(R.string.restore_no_subscription), message)

        // Closing removes the dialog but leaves the settings screen running.
        dialog!!.requireView().findViewById<View>(R.id.closeButton).performClick()
        assertTrue(waitUntil { settings.supportFragmentManager.findFragmentByTag("restore_purchase_dialog") == null })
        assertFalse(settings.isFinishing)
    }

    @Test
    fun displayLanguagesAreListedAndAPickIsSavedAndShown() {
        val intent = Intent(app, SettingLanguageActivity::class.java).putExtra("setting_language_type", "display")
        val screen = launch(SettingLanguageActivity::class.java, intent)
        assertEquals(screen.getString(R.string.choose_language_title), screen.binding.title.text.toString())
        // Six language codes in alphabetical order, then device-lang; device-lang is selected
        // until the user picks another.
        assertTrue(waitUntil { screen.adapter.currentList.size == 7 })
        assertEquals(listOf("de", "en", "es", "fr", "it", "ru", "device-lang"), screen.adapter.currentList.map { it.code })
        assertEquals("device-lang", screen.adapter.currentList.single { it.selected }.code)

        assertTrue(waitUntil { screen.binding.languageList.findViewHolderForAdapterPosition(3) != null })
        // Position 3 is "fr" (de, en, es, fr), so this click picks French.
        screen.binding.languageList.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertTrue(waitUntil {
            screen.binding.languageList.findViewHolderForAdapterPosition(3)?.itemView?.findViewById<View>(R.id.languageCheck)?.isShown == true
        })
        assertEquals("fr", screen.adapter.currentList.single { it.selected }.code)

        // A new instance still shows fr as selected, so the choice has been saved.
        val again = launch(SettingLanguageActivity::class.java, intent)
        assertTrue(waitUntil { again.adapter.currentList.isNotEmpty() })
        assertEquals("fr", again.adapter.currentList.single { it.selected }.code)
    }

    /** Plays the device's speech recognizer, which answers the voice-details broadcast. */
    class VoiceDetailsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // getResultExtras(true) creates the result bundle if there is none, so the language
            // list goes back with the broadcast's result.
            getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, arrayListOf("fr-FR", "en-US"))
        }
    }

    @Test
    fun voiceLanguagesComeFromTheRecognizersBroadcast() {
        // A web-search activity whose meta-data names the receiver class, so the app can find and
        // query the recognizer's language details.
        val search = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.speech.recognizer"
                name = "com.speech.recognizer.Search"
                metaData = Bundle().apply { putString(RecognizerIntent.DETAILS_META_DATA, VoiceDetailsReceiver::class.java.name) }
            }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognizerIntent.ACTION_WEB_SEARCH), search)
        // Receives the language-details broadcast that the voice screen sends.
        app.registerReceiver(VoiceDetailsReceiver(), IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED)

        val intent = Intent(app, SettingLanguageActivity::class.java).putExtra("setting_language_type", "voice")
        val screen = launch(SettingLanguageActivity::class.java, intent)
        assertEquals(screen.getString(R.string.voice_input_title), screen.binding.title.text.toString())
        assertTrue(waitUntil { screen.adapter.currentList.isNotEmpty() })
        // The receiver answers fr-FR, en-US, and the screen lists them sorted as en-US, fr-FR,
        // then device-lang.
        assertEquals(listOf("en-US", "fr-FR", "device-lang"), screen.adapter.currentList.map { it.code })
    }

    /**
     * Crop outputs in the cache directory, found by their "_ucrop.jpg" suffix; orEmpty covers
     * listFiles returning null.
     */
    private fun crops(host: Activity) = host.cacheDir.listFiles { f -> f.name.endsWith("_ucrop.jpg") }.orEmpty().toList()

    @Test
    fun scanSheetCropsAnImageFromTheGalleryOrTheCamera() {
        val host = openSettings()
        val sheetView = show(host, ScanImageBottomSheet(), "scan")

        // Known bytes, so the crop can be matched back to its source.
        val picked = File(host.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        sheetView.findViewById<View>(R.id.gallery).performClick()
        // Answers the gallery pick with the file's URI, as a picker would.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertTrue(waitUntil { crops(host).any { it.readBytes().contentEquals(byteArrayOf(1, 2, 3)) } })
        // Removes crops so the next step can only match the file it produces.
        crops(host).forEach { it.delete() }

        // With camera permission granted, scan starts an image capture at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        sheetView.findViewById<View>(R.id.scan).performClick()
        idle()
        val capture = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera app writes the photo where the sheet asked.
        val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        host.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(4, 5)) }
        // The capture result carries no data; the sheet reads the photo from the output URI it
        // gave.
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null)
        assertTrue(waitUntil { crops(host).any { it.readBytes().contentEquals(byteArrayOf(4, 5)) } })
        crops(host).forEach { it.delete() }

        // A pick the user cancels crops nothing.
        sheetView.findViewById<View>(R.id.gallery).performClick()
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // Gives any background crop about 200 ms to appear, since the test is waiting for nothing
        // to happen.
        repeat(20) { idle(); Thread.sleep(10) }
        assertTrue(crops(host).isEmpty())
    }

    @Test
    fun refusedCameraShowsThePermissionSheetWhichAsksAgain() {
        val host = openSettings()
        // Denied before the sheet opens, so scan has to ask for permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val sheetView = show(host, ScanImageBottomSheet(), "scan")
        sheetView.findViewById<View>(R.id.scan).performClick()
        val request = shadowOf(host).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        // Delivers a denial by hand, which makes the sheet show the photo permission sheet.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        var sheet: PhotoPermissionBottomSheet? = null
        assertTrue(waitUntil {
            sheet = host.supportFragmentManager.findFragmentByTag("photo_permission") as PhotoPermissionBottomSheet?
            sheet?.dialog?.isShowing == true
        })
        // Continue asks for the camera again with request code 0 and closes the sheet.
        sheet!!.requireView().findViewById<View>(R.id.continueBtn).performClick()
        assertEquals(0, shadowOf(host).lastRequestedPermission.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(host).lastRequestedPermission.requestedPermissions)
        assertTrue(waitUntil { host.supportFragmentManager.findFragmentByTag("photo_permission") == null })
    }

    @Test
    fun ocrSubscriptionPurchaseFailsOnTheUnpaidStandIn() {
        val host = openSettings()
        val dialog = OCRSubscriptionDialogFragment()
        val view = show(host, dialog, "ocr_subscription")
        val buy = host.getString(R.string.common_buy)
        // The button text reads Buy once the dialog's plan has loaded.
        assertTrue(waitUntil { view.findViewById<TextView>(R.id.buttonText).text.toString() == buy })

        ShadowLog.clear()
        // The purchase starts and fails: nothing is stored, the dialog stays open and no activity
        // starts.
        view.findViewById<View>(R.id.buttons).performClick()
        assertTrue(waitUntil { events().any { it.startsWith("SubscribeStart") } })
        idle()
        assertFalse(SmartManager.b)
        assertFalse(runBlocking { app.subscriptionManager.fetchFlag() })
        assertTrue(dialog.dialog!!.isShowing)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun ocrRateOpensTheStorePage() {
        val host = openSettings()
        val dialog = OCRRateDialogFragment()
        val view = show(host, dialog, "ocr_rate")
        // OK opens the app's store page through a market URI for the package, closes the dialog
        // and logs rate=Yes.
        view.findViewById<View>(R.id.buttonOk).performClick()
        val store = nextStarted(host)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.obrino", store.dataString)
        assertTrue(waitUntil { !dialog.isAdded })
        assertTrue(events().any { it.startsWith("OCR_Rate") && it.contains("rate=Yes") })
    }
}
