/*
 * On click, only shows the app_detail_USSD text as a long toast. It starts no request and leaves
 * the choice dialog and the activity as they are.
 */
package ir.pridarex.buy;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import ir.pridarex.R;

class UssdClickListener implements View.OnClickListener {
	
	final BuyProduct product;
	
	private final Activity activity;
	
	UssdClickListener (BuyProduct product, Activity activity) {
		
		this.product = product;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		Toast.makeText(activity, activity.getString(R.string.app_detail_USSD),Toast.LENGTH_LONG).show();
	}

}
