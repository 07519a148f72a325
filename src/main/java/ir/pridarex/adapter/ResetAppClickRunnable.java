/*
 * Posted 700 ms after an app row tap to allow taps on that row's adapter again.
 */
package ir.pridarex.adapter;

class ResetAppClickRunnable implements Runnable {
	final AppClickListener clickListener;

	ResetAppClickRunnable(AppClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.adapter.clickEnabled = true;
	}
}
