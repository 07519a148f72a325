/*
 * Turns ArticleSummary entries into comment rows: the title fills the name view, the subtitle the
 * date view, the ratio the star rating and the summary the body text.
 */
package ir.pridarex.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.model.ArticleSummary;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

public class CommentAdapter extends ArrayAdapter<ArticleSummary> {
	private Context context;

	public CommentAdapter(final Context context,
			final ArrayList<ArticleSummary> comments) {
		super(context, R.layout.linear_list_item_for_comments,
				comments);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View v = convertView;
		// A row is inflated only when no recycled row is passed in.
		if (v == null) {
			final LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.linear_list_item_for_comments, null);
		}
		final ArticleSummary p = getItem(position);
		final TextView name = (TextView) v
				.findViewById(R.id.linear_list_item_for_comment_name);
		final TextView date = (TextView) v
				.findViewById(R.id.linear_list_item_for_comment_date);
		final RatingBar rate = (RatingBar) v
				.findViewById(R.id.linear_list_item_for_comment_rate);
		final TextView comment = (TextView) v
				.findViewById(R.id.linear_list_item_for_comment_comment);
		name.setText(p.getTitle());
		date.setText(p.getSubtitle());
		rate.setRating(p.getRatio());
		comment.setText(p.getSummary());
		// Adds one pixel of extra spacing and multiplies the line height by 1.3, so long comment
		// bodies are spaced more loosely than the header lines.
		comment.setLineSpacing(1, 1.3f);

		// Name and date share the comment header size and the body uses the message size; all
		// three are styled on every bind.
		name.setTypeface(GigUtils.getAppTypeface(context));
		name.setTextSize(Constants.commentHeaderTextSize);
		date.setTypeface(GigUtils.getAppTypeface(context));
		date.setTextSize(Constants.commentHeaderTextSize);
		comment.setTypeface(GigUtils.getAppTypeface(context));
		comment.setTextSize(Constants.messageTextSize);
		return v;

	}
}
