/*
 * Runnable that, when run, sets the owning adapter's enabled gate back to true after a tab tap.
 */
package ir.pridarex.controller;

class MoreClickResetTask implements Runnable {
    final BannerClickListener parent;

    MoreClickResetTask(BannerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.outer.enabled = true;
    }
}
