/*
 * Shows plain strings in the platform's one-line list row, restyled with the app font, the dialog
 * text size, a fixed text colour and a white background.
 */
package ir.pridarex.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

public class StringListAdapter extends ArrayAdapter<String> {
	ArrayList<String> items = new ArrayList<String>();
	Context context;

	public StringListAdapter(final Context context, final int textViewResourceId,
			final ArrayList<String> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		View v = convertView;

		// The platform row is inflated only when no recycled view is passed in.
		if (v == null) {

			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(android.R.layout.simple_list_item_1, null);

		}

		final String item = getItem(position);

		final TextView txtView = (TextView) v
				.findViewById(android.R.id.text1);
		// All styling is applied again on every bind, so a recycled row never keeps stale text or
		// looks.
		txtView.setTypeface(GigUtils.getAppTypeface(context));
		txtView.setTextSize(Constants.dialogTextSize);
		txtView.setTextColor(context.getResources().getColor(
				R.color.main_tab_title_background_color));
		txtView.setBackgroundColor(context.getResources().getColor(
				R.color.white_color));
		txtView.setText(item);
		return v;

	}
}
