/*
 * Read-only view of a rewarded ad flow: slot and ready counts plus loading, showing, pending,
 * waiting, ready and failed flags. A nested listener interface lets observers receive updates from
 * this view.
 */
package unnamed;

public interface RewardedAdState {

    int getSlotCount();

    int getReadyCount();

    boolean isLoading();

    boolean isShowing();

    boolean isPending();

    boolean isWaiting();

    boolean isReady();

    boolean isFailed();

    /**
     * Each callback receives the state that changed and, depending on the callback, counts, times,
     * a result, a flag or progress.
     */
    interface RewardedAdStateListener {

        void onStateUpdated(RewardedAdState st);

        void onCountUpdated(RewardedAdState st, int count);

        void onCountsUpdated(RewardedAdState st, int channelCount, int totalCount);

        void onTripleCountUpdated(RewardedAdState st, int showTimes, int failCount, int giftCount);

        void onTimeUpdated(RewardedAdState st, long time);

        void onTimeRangeUpdated(RewardedAdState st, long shownTimeMs, long closedTimeMs);

        void onResultUpdated(RewardedAdState st, results.AdResult result);

        void onFlagUpdated(RewardedAdState st, boolean open);

        void onStarted(RewardedAdState st);

        void onProgress(RewardedAdState st, int progress);

        void onFinished(RewardedAdState st);

        void onFailed(RewardedAdState st);

        void onCancelled(RewardedAdState st);

    }
}
