/*
 * Validates and submits the complaint form shown in AppDetail's comment dialog. It reads the
 * checked radio button's text as the title, its tag as the complaint type and the description
 * field as the text, and stores all three on AppDetail for submitComplaint. A valid form is sent
 * with argument 0 and the dialog closes; otherwise a toast appears and the dialog stays open.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.pridarex.R;

class ComplaintSubmitClickListener implements View.OnClickListener {
    final AppDetail appDetail;
    private final RadioGroup complaintGroup;
    private final TextView complaintDesc;

    ComplaintSubmitClickListener(final AppDetail appDetail, final RadioGroup complaintGroup, final TextView complaintDesc) {
        this.appDetail = appDetail;
        this.complaintGroup = complaintGroup;
        this.complaintDesc = complaintDesc;
    }

    @Override
    public void onClick(View v) {
        // Both fields are reset first, so a failure further down never leaves the values from an
        // earlier submission behind.
        this.appDetail.complaintTitle = "";
        this.appDetail.complaintText = "";
        final RadioButton checkedButton = (RadioButton) this.appDetail.commentDialog.findViewById(this.complaintGroup.getCheckedRadioButtonId());
        // complaintTitle takes the button's visible text.
        this.appDetail.complaintTitle = checkedButton.getText().toString();
        // Each radio button's tag must be a decimal integer string such as "4". Otherwise
        // Integer.valueOf throws NumberFormatException.
        final int complaintType = Integer.valueOf(checkedButton.getTag().toString());
        this.appDetail.complaintText = this.complaintDesc.getText().toString();
        // Complaint type 4 requires a description
        if (complaintType == 4 && this.appDetail.complaintText.equals("")) {
            Toast.makeText(this.appDetail.activity, this.appDetail.activity.getString(R.string.send_complaint_dialog_complaint_no_desc),
                    Toast.LENGTH_LONG).show();
        } else {
            this.appDetail.submitComplaint(0);
            this.appDetail.commentDialog.dismiss();
        }
    }
}
