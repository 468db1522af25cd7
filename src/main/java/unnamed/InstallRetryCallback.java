/*
 * Ties an inherited RetryCallback counter to one InstallReferrerListener, reached through outer.
 */
package unnamed;

public final class InstallRetryCallback extends RetryCallback {

    public final InstallReferrerListener outer;

    public InstallRetryCallback(final InstallReferrerListener outer) {
        super();
        this.outer = outer;
    }

}
