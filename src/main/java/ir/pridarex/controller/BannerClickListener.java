/*
 * Handles a tap on a special-tab banner by the item's value. "banner1" opens the app detail screen
 * with the label as a numeric id. "banner2" opens a more-items tab with the label as the tab type.
 * Any other value opens the label as a link in a view intent. Each branch does nothing while the
 * owning adapter's enabled flag is false. Otherwise it clears the flag before starting the
 * activity and posts a reset task that sets it back, so one flag throttles taps across every
 * banner of that adapter.
 */
package ir.pridarex.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import ir.pridarex.model.OptionGroup;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.tabs.MoreTab;
import ir.pridarex.util.Constants;

class BannerClickListener implements View.OnClickListener {
    /**
     * Owning adapter; its enabled field is the gate shared with the three reset tasks.
     */
    final SpecialTabAdapter outer;
    private final OptionGroup item;

    BannerClickListener(SpecialTabAdapter outer, OptionGroup item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (item.getValue().equals("banner1")) { // application
            // Each branch closes the gate for 700 ms.
            if (outer.enabled) {
                outer.enabled = false;
                Intent intent = new Intent(outer.activity, AppDetail.class);
                intent.putExtra(Constants.appIdKey, Long.valueOf(item.getLabel()));
                intent.putExtra(Constants.appTitleKey, item.getName());
                intent.putExtra(Constants.showCommentDialogKey, false);
                outer.activity.startActivity(intent);
                // Creating a Handler needs a Looper on this thread; if that throws, the gate
                // reopens at once so taps are not locked out. Example: a tap at 0 ms runs, a tap
                // at 300 ms is ignored and the gate reopens at 700 ms.
                try {
                    new Handler().postDelayed(new AppClickResetTask(this), 700);
                } catch (Exception e) {
                    outer.enabled = true;
                }
            }
        } else if (item.getValue().equals("banner2")) {
            if (outer.enabled) {
                outer.enabled = false;
                Intent intent = new Intent(outer.activity, MoreTab.class);
                intent.putExtra(Constants.tabTypeIdKey, item.getLabel());
                intent.putExtra(Constants.pageTitleKey, item.getName());
                outer.activity.startActivity(intent);
                try {
                    new Handler().postDelayed(new MoreClickResetTask(this), 700);
                } catch (Exception e) {
                    outer.enabled = true;
                }
            }
        } else { // open real link
            if (outer.enabled) {
                outer.enabled = false;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLabel()));
                outer.activity.startActivity(browserIntent);
                try {
                    new Handler().postDelayed(new LinkClickResetTask(this), 700);
                } catch (Exception e) {
                    outer.enabled = true;
                }
            }
        }

    }
}
