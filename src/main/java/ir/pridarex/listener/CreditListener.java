package ir.pridarex.listener;

/**
 * Callback delivering the boxed credit, which may be null, an error flag and the retry count.
 */
public interface CreditListener {
    void onCredit(Long credit, boolean error, int retryCount);
}
