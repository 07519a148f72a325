package ir.pridarex.listener;

/**
 * Callback delivering a boxed result code, the token, e-mail, new password and retry count.
 */
public interface ForgotPasswordEmailStep3Listener {
    void onEmailStep3(Integer result, String token, String email, String password, int retryCount);
}
