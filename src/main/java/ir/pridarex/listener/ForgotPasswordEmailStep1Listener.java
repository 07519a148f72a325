package ir.pridarex.listener;

/**
 * Callback delivering a base URL, a target string and int options.
 */
public interface ForgotPasswordEmailStep1Listener {
    void onStringPair(String baseUrl, String targetString, int options);
}
