/*
 * Supplies the host activity's default ViewModel factory when invoked, and requireActivity throws
 * if the fragment is not attached.
 */
package com.obrino.screen.menu.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ViewModelFactorySupplier(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }

}
