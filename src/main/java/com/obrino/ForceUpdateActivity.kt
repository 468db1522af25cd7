/*
 * Shows the update prompt that ConsentActivity launches, choosing its text and whether the skip
 * row is shown from the "isUpdateRequired" extra. For an optional update, either back or
 * optionalExit logs a declined event, returns RESULT_OK and closes. For a required update, back
 * returns RESULT_OK with "exit" set true only when "isBackEnabled" is absent or true; otherwise
 * back does nothing.
 */
package com.obrino

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import analytics.EventTracker
import app.click.ViewClickListener
import app.injection.ClickDispatcher
import app.injection.ForceUpdateActivityBase
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ForceUpdateActivity : ForceUpdateActivityBase() {

    @Inject
    lateinit var eventTracker: EventTracker

    private lateinit var skipContainer: LinearLayout
    private lateinit var descriptionLabel: TextView
    private lateinit var updateButton: Button

    /**
     * Read once, on first use; a missing extra or bundle means the update is optional.
     */
    private val isUpdateRequired by lazy {
        intent.getExtras()?.getBoolean("isUpdateRequired") ?: false
    }

    /**
     * Defaults to true when the extra or the bundle is absent.
     */
    private val isBackEnabled by lazy {
        intent.getExtras()?.getBoolean("isBackEnabled", true) ?: true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_force_update)
        skipContainer = findViewById(R.id.skipContainer)
        descriptionLabel = findViewById(R.id.descriptionLabel)
        updateButton = findViewById(R.id.updateButton)
        // The skip row is made visible only for optional updates; for required ones it keeps its
        // layout visibility.
        if (isUpdateRequired == false) {
            skipContainer.visibility = View.VISIBLE
            descriptionLabel.text =
                "A new app version is available.\nTo use all the available functionality of the application, you need to update the application to the latest version. To update, click the \"Update\" button."
        } else {
            descriptionLabel.text =
                "To continue using the application, you need to update app to the latest version. To update, click the \"Update\" button"
        }
        skipContainer.setOnClickListener(ClickDispatcher(this, 0))
        updateButton.setOnClickListener(ViewClickListener(this, 3))
    }

    fun optionalExit() {
        lifecycleScope.launch(Dispatchers.IO) {
            eventTracker.track("OptionalUpdateDeclined", emptyMap())
        }
        val intent = Intent().apply {
            // ConsentActivity reads only "exit", so this result leaves that screen open.
            putExtra("close", true)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        if (isUpdateRequired) {
            // With back disabled, the press is consumed and the screen stays, since super is never
            // called.
            if (isBackEnabled) {
                val intent = Intent().apply {
                    putExtra("exit", true)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            optionalExit()
        }
    }
}
