package com.applovin.exoplayer2.a

import androidx.appcompat.widget.i
import com.applovin.exoplayer2.ac_2
import com.applovin.exoplayer2.an
import t2.l0_2
import t2.r
import v2.g

/**
 * Callback adapter; [type] selects the analytics event forwarded by the single-argument invoke.
 */
class y_2(
    val type: Int,
    val target1: Any?,
    val target2: Any?
) : com.applovin.exoplayer2.l.p_2.b_2<Any?>, com.applovin.exoplayer2.l.p_2.a_2<Any?>, g.a_2 {

    /**
     * Starts the one-time background task when the fetched settings and the user settings allow it.
     */
    override fun a() {
        val facebookAppEvent = target1 as com.facebook.internal.n_2?
        val str = target2 as String?

        // Skip when this class is marked as crashing
        if (k3.a_2.b(v2.b_2::class.java)) {
            return
        }

        try {
            // No settings object means no background task is started.
            val shouldInit = facebookAppEvent != null && facebookAppEvent.h

            var runtimeConfigValue = false
            // The user setting is read only while l0_2 is not flagged; a failure is reported and
            // treated as false.
            if (!k3.a_2.b(l0_2::class.java)) {
                try {
                    l0_2.a.d()
                    runtimeConfigValue = l0_2.h.a()
                } catch (e: Throwable) {
                    k3.a_2.a(l0_2::class.java, e)
                }
            }

            // If both conditions are true, proceed with initialization
            if (shouldInit && runtimeConfigValue) {
                if (k3.a_2.b(v2.b_2::class.java)) {
                    return
                }

                try {
                    // g is set before submitting, so later calls in this process skip submission.
                    if (!v2.b_2.g) {
                        v2.b_2.g = true
                        r.c().execute(i(str, 9))
                    }
                } catch (e: Throwable) {
                    k3.a_2.a(v2.b_2::class.java, e)
                }
            }
        } catch (e: Throwable) {
            k3.a_2.a(v2.b_2::class.java, e)
        }
    }

    override fun invoke(o: Any?) {
        // type 1 forwards to V; any other value forwards to h0.
        when (type) {
            1 -> a_2.V(target1 as b_2.a_2, target2 as ac_2, o as b_2)
            else -> a_2.h0(target1 as b_2.a_2, target2 as com.applovin.exoplayer2.h.m_2, o as b_2)
        }
    }

    /**
     * The two-argument form ignores type and always forwards to M.
     */
    override fun invoke(o: Any?, extra: com.applovin.exoplayer2.l.m_2) {
        a_2.M(target1 as a_2, target2 as an, o as b_2, extra)
    }
}
