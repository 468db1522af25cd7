/*
 * Shows a searchable list of languages and returns the picked one to the caller. onCreate builds
 * the view binding by hand and sets up the toolbar and back handling. It then wires the adapter
 * and a debounced search watcher, starts loading once resumed, and streams the view model's
 * uiState into the adapter. listType and selectedLanguage come from the launching intent's extras;
 * LanguageItemClickHandler also reads listType, writes the result and finishes.
 */
package com.obrino.screen.translation.languageselection

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import kotlinx.coroutines.launch
import databinding.ActivityLanguageSelectionBinding
import languagelist.BackPressCallback
import app.BaseActivity
import languagelist.LanguageAdapter
import languagelist.SearchTextHandler
import util.DebouncedTextWatcher
import com.obrino.R

class LanguageSelectionActivity : BaseActivity() {
    private lateinit var binding: ActivityLanguageSelectionBinding
    internal val viewModel: LanguageSelectionViewModel by viewModels()

    /**
     * Falls back to "source_language" when the intent or the extra is missing; the view model
     * treats every other value as the target list.
     */
    internal val listType by lazy {
        intent?.extras?.getString(
            "list_type",
        ) ?: "source_language"
    }
    /**
     * Falls back to an empty string when absent; passed to loadLanguages to mark the matching item
     * as selected.
     */
    private val selectedLanguage by lazy {
        intent?.extras?.getString(
            "selected_language",
        ) ?: ""
    }

    /**
     * Created on first use in onCreate; the same instance receives every list submitted from
     * uiState.
     */
    private val adapter by lazy {
        LanguageAdapter(LanguageItemClickHandler(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout
        val view = layoutInflater.inflate(R.layout.activity_language_selection, null, false)
        // Each required view is looked up in turn, and missingId is updated before each lookup, so
        // the exception reports the first view not found.
        binding =
            run {
                // Id of the view checked last, reported when it is missing
                var missingId = R.id.languageList
                val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, missingId)
                if (recyclerView != null) {
                    missingId = R.id.searchField
                    val searchEditText = ViewBindings.findChildViewById<EditText>(view, missingId)
                    if (searchEditText != null) {
                        missingId = R.id.toolbar
                        val toolbar = ViewBindings.findChildViewById<Toolbar>(view, missingId)
                        if (toolbar != null) {
                            missingId = R.id.toolbarTitle
                            // toolbarTitle is only required to exist; it is not passed to the
                            // binding.
                            if (ViewBindings.findChildViewById<TextView>(view, missingId) != null) {
                                return@run ActivityLanguageSelectionBinding(
                                    view as ConstraintLayout,
                                    recyclerView,
                                    searchEditText,
                                    toolbar,
                                )
                            }
                        }
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId),
                )
            }
        setContentView(binding.root)
        // Toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }
        // Back handler
        onBackPressedDispatcher.addCallback(
            this,
            BackPressCallback(
                this,
            ),
        )
        // Create list
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(this@LanguageSelectionActivity)
            adapter = this@LanguageSelectionActivity.adapter
        }
        binding.searchEditText.addTextChangedListener(
            DebouncedTextWatcher(500, SearchTextHandler(this)),
        )
        // Load languages
        lifecycleScope.launchWhenResumed {
            viewModel.loadLanguages(this@LanguageSelectionActivity, listType, selectedLanguage)
        }
        // Collect list state
        lifecycleScope.launch {
            // Every emitted state, including the initial one, replaces the adapter's list, so both
            // loading and filtering show up here.
            viewModel.uiState.collect { adapter.submitList(it.languages) }
        }
    }

    /**
     * Only the toolbar's home item is handled here; it ends the screen with RESULT_CANCELED,
     * unlike a list tap, which returns RESULT_OK.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        when {
            // Action bar back button
            item.itemId == android.R.id.home -> {
                // Up navigation returns a cancel with an empty intent.
                setResult(RESULT_CANCELED, Intent())
                finish()
                handled = true
            }
            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }
}
