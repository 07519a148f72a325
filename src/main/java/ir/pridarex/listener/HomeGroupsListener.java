/*
 * Single-method callback; the list is a raw ArrayList, so its element types are unchecked.
 */
package ir.pridarex.listener;

import java.util.ArrayList;

/**
 * Callback delivering an untyped item list and an int target.
 */
public interface HomeGroupsListener {
    void onHomeGroups(ArrayList groups, int retryCount);
}
