package ir.pridarex.listener;

import ir.pridarex.util.LoadMode;

import java.util.ArrayList;

/**
 * Same shape as AppListListener; the distinct method name lets one class implement both.
 */
public interface CommentsListener {
    void onComments(ArrayList comments, LoadMode mode, int retryCount);
}
