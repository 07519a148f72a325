/*
 * Key handler for the sign-in dialog in BuyProduct.
 */
package ir.pridarex.buy;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProductBackKeyListener implements DialogInterface.OnKeyListener {
	
	final BuyProduct product;
	
	ProductBackKeyListener (BuyProduct product) {
		
		this.product = product;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		// Acting only on ACTION_DOWN handles back once per press. Back closes the sign-in dialog
		// and cancels with code 1, and returning true swallows every key.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                	product.loginDialog.dismiss();
                	product.finishPurchase(false, 1, null, null);
                    break;
            }
        }
		return true;
	}

}
