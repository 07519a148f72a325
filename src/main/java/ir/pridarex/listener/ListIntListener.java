package ir.pridarex.listener;

import java.util.ArrayList;

/**
 * Callback delivering an untyped item list and an int target.
 */
public interface ListIntListener {
    void onListResult(ArrayList items, int target);
}
