/*
 * On click, ends the purchase as cancelled with code 1, then dismisses its dialog; it does the
 * same as CancelDialogClickListener.
 */
package ir.pridarex.buy;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	
	final BuyProduct product;
	
	private final Dialog dialog;
	
	DismissDialogClickListener (BuyProduct product, Dialog dialog) {
		
		this.product = product;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		
		product.finishPurchase(false, 1, null, null);
		dialog.dismiss();
	}

}
