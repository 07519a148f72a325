/*
 * Reads the choice and text from the support send dialog and sets the owner's request type and
 * confirmation message from the chosen radio button. It then starts the request and closes the
 * dialog.
 */
package ir.pridarex.ui.setting;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.util.Constants;

class SupportInterfaceSubmitListener implements View.OnClickListener {

    final SupportInterface owner;

    private final RadioGroup radioGroup;
    private final TextView messageView;

    SupportInterfaceSubmitListener(SupportInterface supportInterface,
                                   RadioGroup radioGroup, TextView messageView) {
        owner = supportInterface;

        this.radioGroup = radioGroup;
        this.messageView = messageView;
    }

    @Override
    public void onClick(View v) {

        owner.messageText = "";

        // The checked button is looked up inside sendTamasDialog, so the radio group must belong
        // to that dialog.
        RadioButton selected = (RadioButton) owner.sendTamasDialog.findViewById(
                radioGroup.getCheckedRadioButtonId());
        owner.messageText = messageView.getText().toString();

        // Only a button tagged "1" picks codeTwo and the support message; any other tag picks
        // codeThree and the offer message.
        if (Integer.valueOf(selected.getTag().toString()) == 1) {
            owner.requestType = Constants.codeTwo;
            owner.dialogMessage = owner.activity
                    .getString(R.string.send_support_dialog);
        } else {
            owner.requestType = Constants.codeThree;
            owner.dialogMessage = owner.activity
                    .getString(R.string.send_offer_dialog);
        }
        owner.sendRequest(0);
        owner.sendTamasDialog.dismiss();
    }
}
