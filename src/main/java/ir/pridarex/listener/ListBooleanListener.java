package ir.pridarex.listener;

import java.util.ArrayList;

/**
 * Callback delivering an untyped list, a boolean event and an int code.
 */
public interface ListBooleanListener {
    void onListBoolean(ArrayList list, boolean event, int code);
}
