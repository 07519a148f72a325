package ir.pridarex.listener;

/**
 * Result of sending a contact message, with the same arguments as AddCommentListener.
 */
public interface ContactListener {
    void onContactSent(Boolean status, long appId, int retryCount);
}
