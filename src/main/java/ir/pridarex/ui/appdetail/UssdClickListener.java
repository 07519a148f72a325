/*
 * On click, shows the app_detail_USSD string as a long toast. It uses the activity passed in at
 * construction, not AppDetail's own activity field.
 */
package ir.pridarex.ui.appdetail;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import ir.pridarex.R;

class UssdClickListener implements View.OnClickListener {
    final AppDetail appDetail;
    private final Activity activity;

    UssdClickListener(final AppDetail appDetail, final Activity activity) {
        this.appDetail = appDetail;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(this.activity, this.activity.getString(R.string.app_detail_USSD), Toast.LENGTH_LONG).show();
    }
}
