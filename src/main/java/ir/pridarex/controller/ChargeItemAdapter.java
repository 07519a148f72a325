/*
 * Supplies the rows for a list of charge options; getView reuses recycled rows and styles each one
 * with the app font.
 */
package ir.pridarex.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.model.ViewStat;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

/**
 * Each row shows one ViewStat's getPrice value followed by the price_toman unit string.
 */
public class ChargeItemAdapter extends ArrayAdapter<ViewStat> {
	private Context context;

	public ChargeItemAdapter(final Context context,
			final ArrayList<ViewStat> items) {
		super(context, R.layout.linear_list_item_for_charge_item,
				items);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		View v = convertView;

		// A new row is inflated only when the list offers no recycled view to reuse.
		if (v == null) {

			final LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.linear_list_item_for_charge_item, null);

		}

		final ViewStat p = getItem(position);

		final TextView text = (TextView) v
				.findViewById(R.id.linear_list_item_for_charge_item_item);
		// A price of 5000 shows as "5000", then a space, then the price_toman string.
		text.setText(String.valueOf(p.getPrice()) + " " + context.getString(R.string.price_toman));
		// Font and size are set on every bind, so a recycled row always ends up styled the same
		// way.
		text.setTypeface(GigUtils.getAppTypeface(context));
		text.setTextSize(Constants.gridTextSize);
		return v;

	}
}
