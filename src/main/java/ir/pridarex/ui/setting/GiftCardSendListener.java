/*
 * Send handler for the gift card dialog: it takes the entered code and starts the redemption on
 * the owning fragment, or shows a toast when the field is empty.
 */
package ir.pridarex.ui.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.pridarex.R;

class GiftCardSendListener implements View.OnClickListener {
    private final EditText codeInput;
    final UserAccountFragment owner;

    GiftCardSendListener(UserAccountFragment fragment, EditText codeInput) {
        this.owner = fragment;
        this.codeInput = codeInput;
    }

    /**
     * An empty field shows a long toast and sends no request.
     */
    public void onClick(View view) {
        // Only empty text counts as missing; a code made of spaces passes this check and is sent
        // as typed.
        if (this.codeInput.getText().toString().length() != 0) {
            // The text is stored in giftCode before redeemGiftCode runs, so the owner can
            // read the same value it was given.
            owner.giftCode = this.codeInput.getText().toString();
            // Returning here skips the toast below, so a sent code never also shows the
            // empty-field message.
            owner.redeemGiftCode(owner.giftCode, 0);
            return;
        }
        Toast.makeText(owner.activity, owner.activity.getString(R.string.user_account_no_gift_code_entered_String), Toast.LENGTH_LONG).show();
    }
}
