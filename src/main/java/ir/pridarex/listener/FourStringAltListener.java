package ir.pridarex.listener;

/**
 * Same shape as FourStringListener; the distinct method name lets one class implement both.
 */
public interface FourStringAltListener {
    void onFourStringsAlt(Integer offset, String keyword, String categoryName, String sortBy, int pageNo);
}
