/*
 * Confirm handler for the edit-profile dialog: it reads the zone, e-mail and mobile text and sends
 * them to the owning fragment's submitEditProfile, with the zone falling back to the region's
 * name.
 */
package ir.pridarex.ui.setting;

import android.view.View;
import android.widget.EditText;

import ir.pridarex.model.RegionRecord;

class EditProfileConfirmListener implements View.OnClickListener {
    private final EditText zoneInput;
    /**
     * This region is used only as the zone fallback, and its name is read at click time, not at
     * construction.
     */
    private final RegionRecord region;
    private final EditText emailInput;
    private final EditText mobileInput;
    final UserAccountFragment owner;

    /**
     * The arguments map editText to zone, editText2 to e-mail and editText3 to mobile; swapping
     * them at the call site swaps the submitted values.
     */
    EditProfileConfirmListener(UserAccountFragment fragment, EditText editText, RegionRecord regionRecord, EditText editText2, EditText editText3) {
        this.owner = fragment;
        this.zoneInput = editText;
        this.region = regionRecord;
        this.emailInput = editText2;
        this.mobileInput = editText3;
    }

    /**
     * The zone text may be left blank. E-mail and mobile text are passed as typed, which may be
     * empty.
     */
    public void onClick(View view) {
        String zone = this.zoneInput.getText().toString();
        // Empty input falls back to the region's stored name. Any non-empty text, even spaces,
        // overrides it.
        if (zone.length() == 0) {
            zone = this.region.getName();
        }
        // 0 is passed as the last argument, as with the other first requests here.
        owner.submitEditProfile(zone, this.emailInput.getText().toString(), this.mobileInput.getText().toString(), 0);
    }
}
