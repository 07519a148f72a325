/*
 * Posted 700 ms after a category tap to allow taps on the CategoryAdapter again.
 */
package ir.pridarex.adapter;

class ResetCategoryClickRunnable implements Runnable {
	final CategoryClickListener clickListener;

	ResetCategoryClickRunnable(CategoryClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.adapter.clickEnabled = true;
	}
}
