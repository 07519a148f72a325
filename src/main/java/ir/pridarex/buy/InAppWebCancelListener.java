/*
 * Ends the BuyInApp activity through finishWithResult whenever the web client's progress dialog is
 * cancelled.
 */
package ir.pridarex.buy;

import android.content.DialogInterface;

class InAppWebCancelListener implements DialogInterface.OnCancelListener {
	
	final InAppWebViewClient webClient;
	
	InAppWebCancelListener (InAppWebViewClient webClient) {
		
		this.webClient = webClient;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
		webClient.inAppActivity.finishWithResult();
	}

}
