/*
 * Supplies ViewPager2 with two pages: a TranslationFragment at position 0 and a
 * TranslationHistoryFragment at position 1. A new fragment is built on each request.
 */
package app.injection

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.obrino.screen.translation.fragments.TranslationFragment
import com.obrino.screen.translation.fragments.TranslationHistoryFragment

class TranslationPagerAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        // Other positions fall back to a TranslationFragment, though an item count of 2 keeps
        // ViewPager2 to 0 and 1.
        return when (position) {
            0 -> TranslationFragment()
            1 -> TranslationHistoryFragment()
            else -> TranslationFragment()
        }
    }
}
