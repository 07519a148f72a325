package ir.pridarex.listener;

/**
 * Result of the faved request, with the same arguments as AddCommentListener.
 */
public interface FavedListener {
    void onFaved(Boolean status, long appId, int retryCount);
}
