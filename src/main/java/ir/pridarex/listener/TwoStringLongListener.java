package ir.pridarex.listener;

/**
 * Callback delivering the result and code strings, the price and credit, and the retry count.
 */
public interface TwoStringLongListener {
    void onGiftCodeRedeemed(String result, String code, long price, long credit, int retryCount);
}
