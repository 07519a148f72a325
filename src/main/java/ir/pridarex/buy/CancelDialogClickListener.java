/*
 * On click, ends the purchase as cancelled with code 1, then dismisses the dialog that the
 * listener was built with.
 */
package ir.pridarex.buy;

import android.app.Dialog;
import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {
	
	final BuyProduct product;
	
	private final Dialog dialog;
	
	CancelDialogClickListener (BuyProduct product, Dialog dialog) {
		
		this.product = product;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		
		product.finishPurchase(false, 1, null, null);
		dialog.dismiss();
	}
	
}
