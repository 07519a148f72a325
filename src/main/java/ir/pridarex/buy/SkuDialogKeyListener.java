/*
 * Key handler for the SKU dialog. Back, on any key action, dismisses the dialog and cancels the
 * purchase with code 1, and returning true swallows every other key.
 */
package ir.pridarex.buy;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SkuDialogKeyListener implements DialogInterface.OnKeyListener {
	
	final BuyProduct product;
	
	SkuDialogKeyListener (BuyProduct product) {
		
		this.product = product;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            product.skuDialog.dismiss();
            product.finishPurchase(false, 1, null, null);
        }
		return true;
	}

}
