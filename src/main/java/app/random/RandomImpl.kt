/*
 * Supplies java.util.Random instances by delegating each random() call to its own RandomStorage.
 */
package app.random

import java.util.Random

public class RandomImpl : RandomProvider() {
    private val implStorage: RandomStorage = RandomStorage()

    override fun random(): Random = implStorage.get()
}
