/*
 * Opens the SelectedCategory screen for the category of the app shown in AppDetail, passing the
 * category id and title under catIdKey and catTitleKey. A click is ignored until the app info has
 * loaded and while there is no activity.
 */
package ir.pridarex.ui.appdetail;

import android.content.Intent;
import android.view.View;

import ir.pridarex.ui.category.SelectedCategory;
import ir.pridarex.util.Constants;

class CategoryClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    CategoryClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        if (this.appDetail.appInfo != null && this.appDetail.activity != null) {
            final Intent i = new Intent(this.appDetail.activity, SelectedCategory.class);
            i.putExtra(Constants.catIdKey, this.appDetail.appInfo.getCategoryId());
            i.putExtra(Constants.catTitleKey, this.appDetail.appInfo.getCategoryTitle());
            this.appDetail.activity.startActivity(i);
        }
    }
}
