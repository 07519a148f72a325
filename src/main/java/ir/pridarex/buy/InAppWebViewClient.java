/*
 * Runs the BuyInApp payment page. It shows one progress dialog from the first resource load until
 * a page finishes, and reads the payment callback address. From the callback it sets the
 * activity's orderId and response, using the same response values 1, -1 and other that
 * handleActivityResult in BuyProduct tells apart, and then asks the activity to finish.
 */
package ir.pridarex.buy;

import android.app.ProgressDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.pridarex.R;

class InAppWebViewClient extends WebViewClient {
	
	final BuyInApp inAppActivity;
	
	ProgressDialog progressDialog;
	
	InAppWebViewClient(BuyInApp inApp) {
		
		this.inAppActivity = inApp;
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		
		// Any SSL error cancels the load.
		handler.cancel();
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
        
		try {
			if (progressDialog == null) {
	    		progressDialog = new ProgressDialog(inAppActivity);
				progressDialog.setMessage(inAppActivity.getString(R.string.app_detail_Please_Wait));
				progressDialog.show();
				progressDialog.setOnCancelListener(new InAppWebCancelListener(this));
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
		
		try {
			// An address shorter than 37 characters throws on substring; the outer catch logs it
			// and the load goes on normally.
			if (url.substring(0, 37).equals("http://pay.example/payment/call-back?")) {
				
				try {
					String query = url.substring(37);
					String[] parts = query.split("&");
					
					// Long.valueOf parses the text after "order_id=", and the last matching part
					// wins; for example "order_id=77" gives 77.
					for (String part : parts) {
						if (part.contains("order_id"))
							inAppActivity.orderId = Long.valueOf(part.substring("order_id=".length()));
					}
					
					// "result=-1" does not contain "result=1", so the two checks cannot both
					// match; anything else gives -2.
					if (query.contains("result=1"))
						inAppActivity.response = 1;
					else if (query.contains("result=-1"))
						inAppActivity.response = -1;
					else
						inAppActivity.response = -2;
				}
				catch (Exception ex) {
					// A bad number or other parse error still finishes, with orderId -1 and
					// response -2, which handleActivityResult treats as failure code 6.
					inAppActivity.orderId = -1L;
					inAppActivity.response = -2;
				}
				
				inAppActivity.finishWithResult();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return super.shouldOverrideUrlLoading(view, url);
    }

}
