package ir.pridarex.ui.category;

import android.view.View;

/**
 * Listener of MainCategoriesActivity in which the back button in header layout
 * is handled. 
 */
class MainCategoriesBackListener implements View.OnClickListener {

	final MainCategoriesActivity activity;
	
	MainCategoriesBackListener(MainCategoriesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Closing the activity returns to the screen that opened it.
		activity.finish();
	}
}
