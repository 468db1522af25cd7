package app.measurement;

/**
 * <h2>Interface for providing a value.</h2>
 * <p>
 * This interface defines a contract for providing a value. Implementations of this interface
 * should provide a concrete value when the {@link #provide()} method is called.
 * </p>
 */
public interface ValueProvider {

    /**
     * <h2>Provide a value.</h2>
     * <p>
     * This method should return a concrete value.
     * </p>
     *
     * @return The value provided by the implementation. Can be of any type.
     */
    Object provide();
}
