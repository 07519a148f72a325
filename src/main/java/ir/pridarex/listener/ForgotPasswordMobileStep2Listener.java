package ir.pridarex.listener;

/**
 * Same shape as ForgotPasswordEmailStep1Listener, with a distinct method name and a clickType argument.
 */
public interface ForgotPasswordMobileStep2Listener {
    void onStringPairFourth(String first, String second, int clickType);
}
