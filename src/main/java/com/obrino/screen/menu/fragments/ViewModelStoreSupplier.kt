/*
 * Supplies the host activity's ViewModelStore when invoked, so view models are shared
 * activity-wide, and it fails if the fragment is not attached.
 */
package com.obrino.screen.menu.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreSupplier(
    private val fragment: Fragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }

}
