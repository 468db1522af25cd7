/*
 * Hosts the language picker for either the display language or voice input, chosen by the
 * "setting_language_type" extra. onCreate inflates the layout, wires the adapter and collects view
 * model state through LanguageStateCollector while resumed. It then sets the type on the view
 * model and asks it to load languages. The collector, the receiver and the click handler all reach
 * back into this activity's public viewModel, binding and adapter.
 */
package com.obrino.screen.settings.language

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.obrino.R
import app.BaseActivity
import e8.SettingLanguageAdapter
import kotlinx.coroutines.launch
import o7.ActivitySettingLanguageBinding
import analytics.EventTracker

class SettingLanguageActivity : BaseActivity() {

    val viewModel by viewModels<SettingLanguageViewModel>()

    lateinit var binding: ActivitySettingLanguageBinding

    /**
     * A missing intent or extra falls back to "display", and any other value is treated as voice
     * input.
     */
    private val settingLanguageType by lazy { intent?.extras?.getString("setting_language_type") ?: "display" }

    val adapter by lazy { SettingLanguageAdapter(LanguageClickHandler(this)) }

    val languageReceiver = LanguagesReceiver(this)

    var eventTracker: EventTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingLanguageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }
        binding.title.text =
            if (settingLanguageType == "display") getString(R.string.choose_language_title) else getString(
                R.string.voice_input_title
            )
        binding.languageList.layoutManager = LinearLayoutManager(this)
        binding.languageList.adapter = adapter

        lifecycleScope.launchWhenResumed {
            viewModel.stateFlow.collect(LanguageStateCollector(this@SettingLanguageActivity))
        }

        lifecycleScope.launch {
            // This must be set before loadLanguages runs, because that method reads the lateinit
            // field and throws if it was never assigned.
            viewModel.settingLanguageType = settingLanguageType
            viewModel.viewModelScope.launch {
                viewModel.loadLanguages()
            }
        }
    }

    companion object{
        const val TAG_NONE =0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
