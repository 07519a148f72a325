/*
 * Runs the Buy payment web page. It shows a progress dialog on the first resource load, removes it
 * when a page finishes, and watches each navigation for the payment callback address. On that
 * callback it fills Buy's appId and resultValue from the query and asks Buy to finish.
 */
package ir.pridarex.buy;

import android.app.ProgressDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.pridarex.R;

class BuyWebViewClient extends WebViewClient {
	
	final Buy buyActivity;
	
	ProgressDialog progressDialog;
	
	BuyWebViewClient(Buy buyActivity) {
		
		this.buyActivity = buyActivity;
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		
		// Any SSL error cancels the load rather than going on.
		handler.cancel();
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
        
		try {
			// The dialog is built only while the field is null, so the many resource loads of a
			// page share one dialog until onPageFinished clears it.
			if (progressDialog == null) {
	    		progressDialog = new ProgressDialog(buyActivity);
				progressDialog.setMessage(buyActivity.getString(R.string.app_detail_Please_Wait));
				progressDialog.show();
				progressDialog.setOnCancelListener(new BuyWebCancelListener(this));
	    	}
		}
		catch (Exception ex) {
			ex.printStackTrace();
    	}
		super.onLoadResource(view, url);
    }
	
	@Override
    public void onPageFinished(WebView view, String url) {
    	
		try {
			if (progressDialog.isShowing()) {
				
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
    	}
		super.onPageFinished(view, url);
    }
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		if (url.startsWith("http://pay.example/payment/call-back?")) {
			
			// 37 is the length of the callback prefix, so the query holds everything after it.
			String query = url.substring(37);
			String[] parts = query.split("&");
			
			buyActivity.appId = "";
			
			// Takes the text after "app_id=" in any part that contains app_id, and a later match
			// overwrites an earlier one; for example "app_id=42" gives "42".
			for (String part : parts) {
				if (part.contains("app_id"))
					buyActivity.appId = part.substring("app_id=".length());
			}
			
			// A missing app_id becomes "0", so appId is never empty when Buy finishes.
			if (buyActivity.appId.equals(""))
				buyActivity.appId = "0";
			
			// "result=1" anywhere in the address counts as success ("1"); everything else counts
			// as "0".
			if (url.contains("result=1"))
				buyActivity.resultValue = "1";
			else
				buyActivity.resultValue = "0";
			
			
			buyActivity.finishWithResult();
		}
		
        return super.shouldOverrideUrlLoading(view, url);
    }

}
