/*
 * Handles a banner tap according to the banner's value. "banner1" opens another app detail screen
 * for the app id held in the label, and "banner2" opens a MoreTab list for the tab type id in the
 * label. In both cases the banner name becomes the page title. "banner3" opens the label as a URI
 * in any activity that can view it. Any other value does nothing.
 */
package ir.pridarex.ui.appdetail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ir.pridarex.model.OptionGroup;
import ir.pridarex.ui.tabs.MoreTab;
import ir.pridarex.util.Constants;

class BannerClickListener implements View.OnClickListener {
    final AppDetail appDetail;
    private final OptionGroup banner;

    BannerClickListener(final AppDetail appDetail, final OptionGroup banner) {
        this.appDetail = appDetail;
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        if (this.banner.getValue().equals("banner1")) {
            final Intent i = new Intent(this.appDetail.activity, AppDetail.class);
            // The label must hold a decimal long such as "42". Otherwise Long.valueOf throws
            // NumberFormatException, which this branch does not catch.
            i.putExtra(Constants.appIdKey, Long.valueOf(this.banner.getLabel()));
            i.putExtra(Constants.appTitleKey, this.banner.getName());
            i.putExtra(Constants.showCommentDialogKey, false);
            this.appDetail.activity.startActivity(i);
        } else if (this.banner.getValue().equals("banner2")) {
            final Intent i = new Intent(this.appDetail.activity, MoreTab.class);
            i.putExtra(Constants.tabTypeIdKey, this.banner.getLabel());
            i.putExtra(Constants.pageTitleKey, this.banner.getName());
            this.appDetail.activity.startActivity(i);
        } else if (this.banner.getValue().equals("banner3")) {
            // ActivityNotFoundException and a bad label are caught here and only printed.
            try {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(this.banner.getLabel()));
                this.appDetail.activity.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
