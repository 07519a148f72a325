/*
 * Opens the target of a home banner when it is tapped. The item's value picks one of three
 * screens: an app detail screen, a list screen, or an outside link. The item's label carries the
 * matching app id, list type or URI.
 */
package ir.pridarex.ui.tabs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ir.pridarex.model.OptionGroup;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.util.Constants;

class BannerClickListener implements View.OnClickListener {
    final HomeTab fragment;

    private final OptionGroup item;
    BannerClickListener(HomeTab homeFragment, OptionGroup item) {
        this.fragment = homeFragment;
        this.item = item;
    }
    @Override
    public void onClick(View view) {
        // The value is compared with equals, so a null value throws a NullPointerException. Any
        // value other than the two known ones falls to the link branch.
        if (item.getValue().equals("banner1")){
            Intent detailIntent = new Intent(fragment.activity, AppDetail.class);
            // Long.valueOf accepts only a decimal label: "123" becomes 123L, and anything else
            // throws NumberFormatException before the screen starts.
            detailIntent.putExtra(Constants.appIdKey, Long.valueOf(item.getLabel()));
            detailIntent.putExtra(Constants.appTitleKey, item.getName());
            detailIntent.putExtra(Constants.showCommentDialogKey, false);
            fragment.activity.startActivity(detailIntent);
        }else if (item.getValue().equals("banner2")){
            Intent moreIntent = new Intent(fragment.activity, MoreTab.class);
            moreIntent.putExtra(Constants.tabTypeIdKey, item.getLabel());
            moreIntent.putExtra(Constants.pageTitleKey, item.getName());
            fragment.activity.startActivity(moreIntent);
        }else{
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The label is parsed as a URI and handed to whatever activity handles ACTION_VIEW for
            // it. startActivity throws if no activity does.
            i.setData(Uri.parse(item.getLabel()));
            fragment.activity.startActivity(i);
        }
    }
}
