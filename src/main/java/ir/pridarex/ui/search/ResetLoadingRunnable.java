/*
 * Delayed task that clears loadingMore, letting scrolling to the list end load another page.
 */
package ir.pridarex.ui.search;

class ResetLoadingRunnable implements Runnable {
	final SearchResult screen;

	ResetLoadingRunnable(SearchResult screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.loadingMore = false;
	}
}
