package ir.pridarex.listener;

import java.util.ArrayList;

/**
 * Callback delivering a loaded untyped item list with its int target.
 */
public interface CategoriesListener {
    void onCategories(ArrayList categories, int retryCount);
}
