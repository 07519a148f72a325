/*
 * DownloadClickListener posts this with a 700 ms delay, and when it runs it re-enables taps on the
 * UpdateListAdapter.
 */
package ir.pridarex.adapter;

class DownloadClickResetRunnable implements
        Runnable {
    final DownloadClickListener clickListener;

    DownloadClickResetRunnable(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.clickEnabled = true;
    }
}
