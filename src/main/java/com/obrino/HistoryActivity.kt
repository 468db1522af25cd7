/*
 * Shows the history screen: a header with a back button above a container that holds a
 * HistoryFragment. onCreate inflates the layout, checks that each required child view exists,
 * builds the binding from them, makes the back button finish the activity and places
 * HistoryFragment in the container. If any required child is missing, it throws an exception
 * naming that view's resource.
 */
package com.obrino

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.BaseActivity
import com.obrino.screen.menu.fragments.HistoryFragment
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import databinding.ActivityHistoryBinding

class HistoryActivity : BaseActivity() {
    private lateinit var binding: ActivityHistoryBinding

    private val viewModel: MenuSharedViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_history, null, false)
        // Id reported when a required child view is missing
        var missingId = R.id.backButton
        val backButton = ViewBindings.findChildViewById<ImageView>(view, R.id.backButton)
        if (backButton != null) {
            // missingId moves ahead before each lookup, so it always names the view that failed.
            // For example, if backButton is found but the container is not, fragmentContainerView
            // is reported.
            missingId = R.id.fragmentContainerView
            val container = ViewBindings.findChildViewById<FrameLayout>(view, R.id.fragmentContainerView)
            if (container != null) {
                // headerLayout only has to exist; it is not passed into the binding.
                if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.headerLayout) != null) {
                    val root = view as ConstraintLayout
                    binding = ActivityHistoryBinding(root, backButton, container)
                    setContentView(root)

                    binding.backButton.setOnClickListener { finish() }

                    // replace rather than add, so when onCreate runs again after recreation, a new
                    // HistoryFragment takes the place of any fragment already in the container.
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainerView, HistoryFragment())
                        .commit()
                    return
                }
                missingId = R.id.headerLayout
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
