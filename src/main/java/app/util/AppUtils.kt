/*
 * Static helpers with no shared state: forwarding channel elements into a flow collector, wrapping
 * a price in a localized period label, resuming a continuation with a dispatched task's result,
 * and reading range-checked numeric system properties. The file-level Suppress lets dispatchResult
 * reach internal kotlinx.coroutines members. parseSystemInt delegates to parseSystemLong, which
 * parses with parseDecimalOrNull.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.content.Context
import com.obrino.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.updateUndispatchedCompletion
import java.util.concurrent.CancellationException
import java.util.regex.Pattern

/**
 * * name：AppUtils
 * * description：应用工具类
 */
object AppUtils {

    /**
     * Emits each element until the channel closes; with cancelConsumed the channel is cancelled
     * afterwards on both normal and failed completion.
     */
    @JvmStatic
    suspend fun <T> collectFlow(collector: FlowCollector<T>, channel : ReceiveChannel<T>, cancelConsumed : Boolean){
        try {
            for(element in channel){
                collector.emit(element)
            }
        } catch (e: Throwable) {
            // A non-cancellation error is wrapped so the channel still gets a
            // CancellationException, with the original error kept as its cause; the original error
            // is rethrown either way.
            if (cancelConsumed) {
                val cause = e as? CancellationException
                    ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(e) }
                channel.cancel(cause)
            }
            throw e
        }
        if (cancelConsumed) {
            channel.cancel()
        }
    }

    /**
     * Returns formattedPrice unchanged unless periodString is a one-unit week, month or year
     * period.
     */
    @JvmStatic
    fun localizePeriod(context: Context, periodString: String, formattedPrice: String): String {
        var expectedPrice = formattedPrice
        // matches() requires the whole string to fit, such as "P1M" or "P12W".
        val pattern = Pattern.compile("(P\\d{1,2}[DWMY])")
        if(pattern.matcher(periodString).matches()){
            val unit = periodString.takeLast(1)
            // For "P1M", unit is "M" and length is "1". For "P12M", length is "12", so no label is
            // applied.
            val length = periodString.substringAfter("P").substringBefore(unit)
            if(length == "1"){
                // "D" maps to null, so one-day periods keep the plain price.
                val resId = when(unit){
                    "W" -> {
                        R.string.price_period_week
                    }
                    "M" -> {
                        R.string.price_period_month
                    }
                    "Y" -> {
                        R.string.price_period_year
                    }
                    else -> null
                }
                if (resId != null) {
                    // Lookup or format errors are swallowed, and the plain price is returned.
                    try {
                        expectedPrice = context.getString(resId, formattedPrice)
                    } catch (e: Exception) {
                    }
                }
            }
        }
        return expectedPrice
    }

    @JvmStatic
    internal fun <T> dispatchResult(task: DispatchedTask<T>, continuation: Continuation<T>, useMode: Boolean) {
        // The state is taken once and reused for both the exception check and the success value.
        val state = task.takeState()
        val e = task.getExceptionalResult(state)
        val instance = if (e != null) Result.failure(e) else Result.success(task.getSuccessfulResult<T>(state))
        when {
            useMode -> {
                // With useMode, the continuation must be a DispatchedContinuation, or this cast
                // throws.
                val taskContext = continuation as DispatchedContinuation<T>
                val cont = taskContext.continuation
                val context = cont.context
                val oldValue = updateThreadContext(context, taskContext.countOrElement)
                // Undispatched completion is tracked only when thread context elements were
                // actually installed.
                val undispatched = if (oldValue != NO_THREAD_ELEMENTS) cont.updateUndispatchedCompletion(context, oldValue) else null
                try {
                    taskContext.continuation.resumeWith(instance)
                } finally {
                    // The context is restored here unless an undispatched coroutine has taken over
                    // clearing it.
                    if (undispatched == null || undispatched.clearThreadContext()) {
                        restoreThreadContext(context, oldValue)
                    }
                }
            }
            else -> continuation.resumeWith(instance)
        }
    }

    /**
     * 解析十进制Long类型
     */
    private fun parseDecimalOrNull(s : String) : Long?{
        // Digits are accumulated as a negative number, so Long.MIN_VALUE parses even though it has
        // no positive counterpart.
        val start: Int
        val isNegative: Boolean
        val limit: Long

        val length = s.length
        if (length == 0) return null
        val ch = s[0]
        // '+' and '-' sort below '0'. A lone sign or any other such character yields null.
        if (ch < '0') {
            if (length == 1) return null
            start = 1
            when (ch) {
                '-' -> {
                    isNegative = true
                    limit = Long.MIN_VALUE
                }
                '+' -> {
                    isNegative = false
                    limit = -Long.MAX_VALUE
                }
                else -> return null
            }
        } else {
            start = 0
            isNegative = false
            limit = -Long.MAX_VALUE
        }

        // For a positive input this is -922337203685477580. A result below it would overflow when
        // multiplied by 10.
        val limitForMaxRadix = limit / 10

        var i = start
        var result = 0L
        while (i < length) {
            val digit = Character.digit(s[i], 10)
            if (digit < 0) return null
            if (result < limitForMaxRadix) return null
            val next = result * 10
            // The check keeps next minus digit at or above the limit, rejecting values just past
            // the bound.
            if (next < limit + digit) return null
            result = next - digit
            i++
        }

        return when {
            // Trace: for "12", result goes 0, -1, -12 and is negated to 12; for "-12", it stays
            // -12.
            !isNegative -> -result
            else        -> result
        }
    }

    /**
     * 解析系统Long值
     */
    @JvmStatic
    fun parseSystemLong(
        default: Long,
        min: Long,
        max: Long,
        name: String
    ): Long {
        // A SecurityException is treated like a missing property, so the default is returned.
        val stringValue = try {
            System.getProperty(name)
        } catch (e: SecurityException) {
            null
        }
        if (stringValue != null) {
            // A present but unparsable or out-of-range value throws instead of falling back to the
            // default.
            val value = parseDecimalOrNull(stringValue)
                ?: throw IllegalStateException("System property '$name' has unrecognized value '$stringValue'")
            if (value !in min..max) {
                throw IllegalStateException("System property '$name' should be in range $min..$max, but is '$value'")
            }
            return value
        }
        // parseSystemInt passes Int bounds, so its toInt() never truncates a parsed value.
        return default
    }

    /**
     * 解析系统int值
     */
    @JvmStatic
    fun parseSystemInt(
        name: String,
        default: Int,
        min: Int = 1,
        max: Int = Int.MAX_VALUE
    ) = parseSystemLong(default.toLong(), min.toLong(), max.toLong(), name).toInt()
}
