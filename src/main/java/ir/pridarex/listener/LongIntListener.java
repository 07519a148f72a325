package ir.pridarex.listener;

/**
 * Callback delivering a boxed Long value, which may be null, and an int target.
 */
public interface LongIntListener {
    void onLongResult(Long value, int target);
}
