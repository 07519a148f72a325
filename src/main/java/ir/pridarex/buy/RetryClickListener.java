/*
 * On click, restarts the in-app check through fetchProductDetails with a fresh retry count of 0.
 */
package ir.pridarex.buy;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	
	final BuyProduct product;
	
	RetryClickListener (BuyProduct product) {
		
		this.product = product;
	}

	@Override
	public void onClick(View v) {
		
		product.fetchProductDetails(0);
	}

}
