/*
 * DetailClickListener posts this with a delay. When it runs, it sets the adapter's clickEnabled
 * back to true so rows can open details again.
 */
package ir.pridarex.adapter;

// =========================
// Runnable for re-enabling clicks
// =========================
class ReenableRunnable implements Runnable {

    final DetailClickListener listener;

    ReenableRunnable(DetailClickListener l) {
        this.listener = l;
    }

    @Override
    public void run() {
        listener.adapter.clickEnabled = true;
    }
}
