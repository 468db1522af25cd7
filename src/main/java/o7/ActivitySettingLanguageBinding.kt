/*
 * Binds the language settings layout. inflate builds the layout with no parent and hands it to
 * bind, which looks up each child by id.
 */
package o7

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * The language settings screen: toolbar, title and the language list.
 */
class ActivitySettingLanguageBinding(
    private val rootView: ConstraintLayout,
    @JvmField val toolbar: Toolbar,
    @JvmField val title: TextView,
    @JvmField val languageList: RecyclerView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * With a null parent, the root's layout_ attributes are not applied at this point.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySettingLanguageBinding =
            bind(inflater.inflate(R.layout.activity_setting_language, null, false))

        /**
         * The view must be a ConstraintLayout or the cast throws. An id that finds nothing fails
         * the non-null constructor parameter.
         */
        @JvmStatic
        fun bind(view: View): ActivitySettingLanguageBinding = ActivitySettingLanguageBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.title),
            view.findViewById(R.id.languageList),
        )
    }
}
