package ir.pridarex.listener;

/**
 * Callback delivering one string value together with an int target.
 */
public interface AboutTextListener {
    void onAboutText(String text, int retryCount);
}
