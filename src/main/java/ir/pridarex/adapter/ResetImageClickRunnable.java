/*
 * Posted 700 ms after an image grid tap to allow taps on the AppImagesAdapter again.
 */
package ir.pridarex.adapter;

class ResetImageClickRunnable implements Runnable {
	final AppImageClickListener clickListener;

	ResetImageClickRunnable(AppImageClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.adapter.clickEnabled = true;
	}
}
