package ir.pridarex.listener;

/**
 * Same shape as StringPairListener, with a distinct method name and a clickType argument.
 */
public interface StringPairFourthListener {
    void onStringPairFourth(String first, String second, int clickType);
}
