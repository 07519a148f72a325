package ir.pridarex.listener;

import java.util.ArrayList;

/**
 * Callback delivering an untyped list with its title and a message id.
 */
public interface ListStringIntListener {
    void onNamedList(ArrayList list, String title, int messageId);
}
