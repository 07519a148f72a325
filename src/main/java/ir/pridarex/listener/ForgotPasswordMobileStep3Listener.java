package ir.pridarex.listener;

/**
 * Same shape as ForgotPasswordEmailStep3Listener; the distinct method name lets one class implement both.
 */
public interface ForgotPasswordMobileStep3Listener {
    void onFourStringsAlt(Integer offset, String keyword, String categoryName, String sortBy, int pageNo);
}
