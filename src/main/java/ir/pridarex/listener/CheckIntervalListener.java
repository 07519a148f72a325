package ir.pridarex.listener;

/**
 * Callback delivering a boxed Long value, which may be null, and an int target.
 */
public interface CheckIntervalListener {
    void onCheckInterval(Long interval, int retryCount);
}
