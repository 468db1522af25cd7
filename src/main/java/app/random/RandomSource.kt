/*
 * Abstract random source whose companion forwards every call to an implementation chosen by the
 * platform once, when the companion is initialized.
 */
package app.random

import java.io.Serializable
import unnamed.Platform

public abstract class RandomSource() {
    public abstract fun nextInt(): Int

    public abstract fun nextBits(bitCount: Int): Int

    public companion object DefaultRandom : RandomSource(), Serializable {
        private val implementation: RandomSource =
            Platform.Implementations.instance.randomSource()

        public override fun nextInt(): Int = implementation.nextInt()

        public override fun nextBits(bitCount: Int): Int = implementation.nextBits(bitCount)

        /**
         * writeReplace swaps in SerializedRandom, whose readResolve returns DefaultRandom, so
         * deserializing yields the same companion instance rather than a copy.
         */
        private fun writeReplace(): Any = SerializedRandom

        @SerialVersionUID(value = 0b0L)
        private object SerializedRandom : Serializable {
            private fun readResolve(): Any = DefaultRandom
        }
    }
}
