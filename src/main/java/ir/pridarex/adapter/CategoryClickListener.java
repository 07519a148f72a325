/*
 * Holds one row position for CategoryAdapter and reads the category from the adapter's list at tap
 * time. The adapter-wide clickEnabled flag makes a tap on any row block all rows until
 * ResetCategoryClickRunnable sets it back.
 */
package ir.pridarex.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import ir.pridarex.model.UserProfile;
import ir.pridarex.ui.category.SelectedCategory;
import ir.pridarex.util.Constants;

/**
 * Opens SelectedCategory with the row's category id and name. Taps stay blocked for 700 ms.
 */
class CategoryClickListener implements View.OnClickListener {
	final CategoryAdapter adapter;
	private int position;

	CategoryClickListener(CategoryAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.clickEnabled) {
			adapter.clickEnabled = false;
			Intent intent = new Intent(adapter.activity,
					SelectedCategory.class);
			intent.putExtra(Constants.catIdKey, ((UserProfile) adapter.categories
					.get(position)).getId());
			intent.putExtra(Constants.catTitleKey, ((UserProfile) adapter.categories
					.get(position)).getName());
			adapter.activity.startActivity(intent);
			try {
				Handler handler = new Handler();
				handler.postDelayed(new ResetCategoryClickRunnable(this), 700);
			} catch (Exception e) {
				// A failing Handler leaves no reset pending, so taps are allowed again at once.
				adapter.clickEnabled = true;
			}
		}
	}
}
