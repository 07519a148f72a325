package ir.pridarex.listener;

/**
 * Same shape as StringPairListener; the distinct method name lets one class implement both.
 */
public interface StringPairAltListener {
    void onStringPairAlt(String first, String second, int code);
}
