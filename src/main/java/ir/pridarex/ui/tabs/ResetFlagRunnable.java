/*
 * Runnable that clears MainActivity's backPressedOnce flag whenever it is run.
 */
package ir.pridarex.ui.tabs;

class ResetFlagRunnable implements Runnable {

    final MainActivity activity;
    ResetFlagRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.backPressedOnce = false;
    }
}
