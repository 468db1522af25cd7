package cb

/**
 * Chooses the [ib.c_2] implementation from the Android SDK level.
 */
open class a_2 : bb.a_2() {

    /**
     * Uses [jb.a_2] on SDK 34 or newer and when the level is unknown, [ib.b_2] otherwise.
     */
    final override fun b(): ib.c_2 {
        val sdkInt = a_3.a
        // A null level, such as when Build is absent or reports zero, also selects jb.a_2.
        val useNewRandom = sdkInt == null || sdkInt >= 34

        return if (useNewRandom) {
            jb.a_2()
        } else {
            ib.b_2()
        }
    }

    /**
     * Holds Build.VERSION.SDK_INT read by reflection; null when it is missing or not positive.
     */
    object a_3 {
        @JvmField
        val a: Int? = try {
            // Reflection keeps android.os.Build out of compile-time dependencies, so this also
            // loads where that class does not exist.
            val buildVersionClass = Class.forName("android.os.Build\$VERSION")
            val sdkIntField = buildVersionClass.getField("SDK_INT")
            val value = sdkIntField.get(null)
            if (value is Int && value > 0) value else null
        } catch (e: Throwable) {
            // Any failure, including a missing class or field, becomes null instead of failing
            // object initialization.
            null
        }
    }
}
