package ir.pridarex.listener;

/**
 * Callback delivering the result string, the e-mail and the retry count.
 */
public interface ForgotPasswordEmailStep1Listener {
    void onEmailStep1(String result, String email, int retryCount);
}
