/*
 * Fills an account-report list. Each row is striped by its position, filled with date, subject and
 * amount, and coloured by the entry's type, with the app font and report text size applied on
 * every bind.
 */
package ir.pridarex.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.model.FileInfo;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

/**
 * Each row shows one FileInfo in three columns, with colours chosen by position and by
 * getType.
 */
public class FinanceAdapter extends ArrayAdapter<FileInfo> {
	private Context context;

	public FinanceAdapter(final Context context,
			final ArrayList<FileInfo> items) {
		super(context, R.layout.linear_list_item_for_finance_data,
				items);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		View v = convertView;

		// A fresh row is inflated only when no recycled view is given. A recycled row keeps its
		// old colours, so every colour below is set again on each call.
		if (v == null) {

			final LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.linear_list_item_for_finance_data, null);

		}

		final FileInfo p = getItem(position);

		final TextView date = (TextView) v
				.findViewById(R.id.linear_list_item_for_user_account_date);
		final TextView subject = (TextView) v
				.findViewById(R.id.linear_list_item_for_user_account_subject);
		final TextView amount = (TextView) v
				.findViewById(R.id.linear_list_item_for_user_account_amount);
		// The stripe colour goes on the row's inner LinearLayout rather than on the root view.
		final LinearLayout main = (LinearLayout) v
				.findViewById(R.id.linear_list_item_for_user_account_main_lin);
		// Rows alternate backgrounds: even positions such as 0 and 2 get the report colour, and
		// odd positions such as 1 and 3 get the plain account colour.
		if (position % 2 != 0) {
			main.setBackgroundColor(context
					.getResources()
					.getColor(R.color.user_account_background_color));
		} else {
			main.setBackgroundColor(context
					.getResources()
					.getColor(R.color.user_account_background_report_color));
		}
		// The columns are filled as date from getDate, subject from getSubject and amount
		// from getAmount.
		date.setText(p.getDate());
		subject.setText(p.getSubject());
		amount.setText(p.getAmount());
		
		// getType sets the text colour of all three columns: 2 is red, 3 is green, and 1 or
		// any other value is blue.
		switch (p.getType()) {
		case 1:
			date.setTextColor(context.getResources().getColor(
					R.color.report_account_blue_color));
			subject.setTextColor(context.getResources().getColor(
					R.color.report_account_blue_color));
			amount.setTextColor(context.getResources().getColor(
					R.color.report_account_blue_color));
			break;
		case 2:
			date.setTextColor(context.getResources().getColor(
					R.color.report_account_red_color));
			subject.setTextColor(context.getResources().getColor(
					R.color.report_account_red_color));
			amount.setTextColor(context.getResources().getColor(
					R.color.report_account_red_color));
			break;
		case 3:
			date.setTextColor(context.getResources().getColor(
					R.color.report_account_green_color));
			subject.setTextColor(context.getResources().getColor(
					R.color.report_account_green_color));
			amount.setTextColor(context.getResources().getColor(
					R.color.report_account_green_color));
			break;
		default:
			date.setTextColor(context.getResources().getColor(
					R.color.report_account_blue_color));
			subject.setTextColor(context.getResources().getColor(
					R.color.report_account_blue_color));
			amount.setTextColor(context.getResources().getColor(
					R.color.report_account_blue_color));
			break;
		}
		
		// Typeface and size are also applied on every bind, so recycled rows and new rows look
		// alike.
		date.setTypeface(GigUtils.getAppTypeface(context));
		date.setTextSize(Constants.reportTextSize);
		subject.setTypeface(GigUtils.getAppTypeface(context));
		subject.setTextSize(Constants.reportTextSize);
		amount.setTypeface(GigUtils.getAppTypeface(context));
		amount.setTextSize(Constants.reportTextSize);
		return v;

	}
}
