package ir.pridarex.listener;

/**
 * Callback delivering a boxed offset, keyword, category name, sort key and page number.
 */
public interface ForgotPasswordEmailStep3Listener {
    void onFourStrings(Integer offset, String keyword, String categoryName, String sortBy, int pageNo);
}
