/*
 * Runnable that, when run, reopens the click gate on the owning adapter of its listener.
 */
package ir.pridarex.controller;

class AppClickResetTask implements Runnable {
    final BannerClickListener parent;

    AppClickResetTask(BannerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.outer.enabled = true;
    }
}
