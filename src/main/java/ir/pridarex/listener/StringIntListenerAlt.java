package ir.pridarex.listener;

/**
 * Same shape as StringIntListener; the distinct method name lets one class implement both.
 */
public interface StringIntListenerAlt {
    void onStringInt(String s, int target);
}
