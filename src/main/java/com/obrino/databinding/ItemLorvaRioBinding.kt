/*
 * Hand-written view binding for the friend row. inflate inflates item_lorva_rio, looks up six
 * child views by id and passes them with the root to the constructor; callers then reach the views
 * through the public fields.
 */
package com.obrino.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * One AI friend row: picture, name, description and the premium badge.
 */
class ItemLorvaRioBinding(
    private val rootView: View,
    @JvmField val avatar: ImageView,
    @JvmField val name: TextView,
    @JvmField val description: TextView,
    @JvmField val premiumCard: View,
    @JvmField val premiumLayout: View,
    @JvmField val badgeText: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Lets Java callers use ItemLorvaRioBinding.inflate without going through Companion.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemLorvaRioBinding {
            // With attachToParent true, LayoutInflater returns the parent instead of the row, so
            // view and getRoot() are then the parent and the ids are searched in it.
            val view = inflater.inflate(R.layout.item_lorva_rio, parent, attachToParent)
            // findViewById gives null for an id the layout lacks, and passing that into a non-null
            // constructor parameter throws a NullPointerException here, at inflate time.
            return ItemLorvaRioBinding(
                view,
                view.findViewById(R.id.friendAvatar),
                view.findViewById(R.id.friendName),
                view.findViewById(R.id.friendDescription),
                view.findViewById(R.id.friendPremiumCard),
                view.findViewById(R.id.friendPremiumLayout),
                view.findViewById(R.id.friendBadgeText),
            )
        }
    }
}
