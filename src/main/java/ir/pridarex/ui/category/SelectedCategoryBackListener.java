package ir.pridarex.ui.category;

import android.view.View;

/**
 * Listener of SelectedCategory in which the back button in header layout is
 * handled. 
 */
class SelectedCategoryBackListener implements View.OnClickListener {

	final SelectedCategory category;

	SelectedCategoryBackListener(SelectedCategory category) {
		this.category = category;
	}

	@Override
	public void onClick(View view) {
		// The back button only closes this screen, returning to the one that opened it.
		category.finish();
	}
}
