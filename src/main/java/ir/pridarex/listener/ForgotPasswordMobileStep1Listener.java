package ir.pridarex.listener;

/**
 * Callback delivering two strings and an int id.
 */
public interface ForgotPasswordMobileStep1Listener {
    void onStringPairThird(String flag, String name, int id);

}
