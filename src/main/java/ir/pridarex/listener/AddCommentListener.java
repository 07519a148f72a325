package ir.pridarex.listener;

/**
 * Result of sending a comment: a boxed status, which is null when the request failed, the app id
 * and the retry count.
 */
public interface AddCommentListener {
    void onCommentSent(Boolean status, long appId, int retryCount);
}
