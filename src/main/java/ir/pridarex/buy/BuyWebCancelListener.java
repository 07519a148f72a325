/*
 * Ends the Buy activity through finishWithResult whenever the web client's progress dialog is
 * cancelled, whatever page was still loading.
 */
package ir.pridarex.buy;

import android.content.DialogInterface;

class BuyWebCancelListener implements DialogInterface.OnCancelListener {
	
	final BuyWebViewClient webClient;
	
	BuyWebCancelListener (BuyWebViewClient webClient) {
		
		this.webClient = webClient;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
		webClient.buyActivity.finishWithResult();
	}

}
