package app.util.random

import app.random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomProvider() {
    override fun provideRandom(): Random {
        // Call this on the thread that uses the result; never cache it.
        return ThreadLocalRandom.current() // Each thread gets its own instance
    }
}
