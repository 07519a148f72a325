package ir.pridarex.ui.appdetail;

import android.view.View;

import ir.pridarex.util.GigUtils;

class InstallOrRunClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    InstallOrRunClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        // Sign-in is needed only when the user is logged out and loginRequired equals 1. Otherwise
        // the download starts, or for a paid app not yet bought the buy dialog opens.
        if (GigUtils.isUserLoggedIn(this.appDetail.activity) || this.appDetail.appInfo.getLoginRequired() != 1)
            this.appDetail.startDownloadOrBuy();
        else {
            // The sign-in dialog is created with 11 and this app's id.
            appDetail.signInDialog = GigUtils.createSignInDialog(this.appDetail.activity, 11, this.appDetail.appInfo.getId());
            appDetail.signInDialog.show();
        }
    }
}
