package app.fragment

import android.content.Context
import com.google.common.collect.ImmutableSet
import dagger.hilt.EntryPoints
import dagger.hilt.internal.Preconditions

/**
 * Tells whether the fragment getContext fix is enabled: it is, unless a single
 * bound flag says otherwise.
 */
object FragmentContextFix {
    /**
     * Static on the JVM, so Java callers need not go through INSTANCE.
     */
    @JvmStatic
    fun isContextFixEnabled(context: Context): Boolean {
        val flags = EntryPoints.get(context, FlagSource::class.java)
            .flags()
        Preconditions.checkArgument(
            flags.size <= 1,
            "Cannot bind the flag @DisableFragmentGetContextFix more than once."
        )
        // With no flag bound the fix stays on; otherwise the single bound value decides.
        return if (flags.isEmpty()) {
            true
        } else {
            flags.iterator().next()
        }
    }

    interface FlagSource {
        fun flags(): ImmutableSet<Boolean>
    }
}
