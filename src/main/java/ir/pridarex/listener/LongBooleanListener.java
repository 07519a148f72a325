package ir.pridarex.listener;

/**
 * Callback delivering a boxed read offset, which may be null, a flag and a loader code.
 */
public interface LongBooleanListener {
    void onLongBoolean(Long readOffset, boolean readingWritingFlag, int loader);
}
