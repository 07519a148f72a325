/*
 * When Update has no updates list or an empty one, a click shows a toast and stops. Otherwise it
 * builds the update-all dialog from the static list and button on Update, keeps it on the owner
 * and shows it.
 */
package ir.pridarex.ui.setting;

import android.view.View;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.util.GigUtils;

class UpdateShowDialogListener implements View.OnClickListener {

    final Update owner;

    UpdateShowDialogListener(Update update) {
        owner = update;
    }

    @Override
    public void onClick(View v) {

        try {
            if (Update.updates == null) {
                Toast.makeText(
                        Update.activity,
                        owner.getString(R.string.update_empty),
                        Toast.LENGTH_LONG).show();
                return;
            } else if (Update.updates.size() == 0) {
                Toast.makeText(
                        Update.activity,
                        owner.getString(R.string.update_empty),
                        Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            // An exception during the check is printed and the dialog is still built.
            e.printStackTrace();
        }

        owner.updateDialog = GigUtils.createUpdateAllDialog(Update.activity,
                Update.updates, Update.updateAllButton);
        owner.updateDialog.show();
    }

}
