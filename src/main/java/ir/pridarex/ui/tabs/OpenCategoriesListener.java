/*
 * Click handler that starts MainCategoriesActivity from the activity of the HomeTab it was built
 * with, passing no extras.
 */
package ir.pridarex.ui.tabs;

import android.content.Intent;
import android.view.View;

import ir.pridarex.ui.category.MainCategoriesActivity;

class OpenCategoriesListener implements View.OnClickListener {
    final HomeTab fragment;

    OpenCategoriesListener(HomeTab homeFragment) {
        this.fragment = homeFragment;
    }
    @Override
    public void onClick(View view) {
        Intent moreIntent = new Intent(fragment.activity, MainCategoriesActivity.class);
        fragment.activity.startActivity(moreIntent);
    }
}
