/*
 * Clears its listener's backPressed flag when run, closing the window in which a second back press
 * finishes the activity.
 */
package ir.pridarex.util;

/**
 * Reset backPressed to false.
 */
class BackPressResetTask implements Runnable {
    final BackPressListener parent;

    BackPressResetTask(BackPressListener parent) {
        this.parent = parent;
    }

    public void run() {
        parent.backPressed = false;
    }
}
