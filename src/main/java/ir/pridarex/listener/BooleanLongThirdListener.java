package ir.pridarex.listener;

/**
 * Same shape as BooleanLongListener; the distinct method name lets one class implement all three.
 */
public interface BooleanLongThirdListener {
    void onThirdToggle(Boolean status, long id, int options);
}
