package ir.pridarex.listener;

/**
 * Callback delivering a boxed read offset, which may be null, a flag and a loader code.
 */
public interface CreditListener {
    void onCredit(Long credit, boolean error, int retryCount);
}
