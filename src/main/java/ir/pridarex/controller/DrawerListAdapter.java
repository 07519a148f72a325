/*
 * Builds drawer menu rows from a raw list and chooses each row's layout by position alone. Row 0
 * is a user header, row 5 a separator, and every other row shows a ConfigEntry's icon, name and
 * optional counter. A fresh row is inflated on every getView call. setItems swaps the list and
 * refreshes the view. Count and lookups follow the current list, and each id equals its position.
 */
package ir.pridarex.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.database.UserAccountTable;
import ir.pridarex.model.ConfigEntry;
import ir.pridarex.model.RegionRecord;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Raw list; entries at positions other than 0 and 5 must be ConfigEntry, or getView throws
     * ClassCastException.
     */
    private ArrayList items;

    public DrawerListAdapter(Activity activity, ArrayList menuItems) {
        this.activity = activity;
        this.items = menuItems;
    }

    /**
     * Stores the given reference as is, then notifies observers so the drawer redraws with the new
     * entries.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        // Position 0 is always the header, whatever the list holds at that index.
        if (position == 0) {

            LayoutInflater mInflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = mInflater.inflate(R.layout.drawer_list_user_item, null);
            TextView title = (TextView) rowView.findViewById(R.id.drawer_list_user_item_user_name);
            TextView subTitle = (TextView) rowView.findViewById(R.id.drawer_list_user_item_user_email);

            title.setTextSize(Constants.titleTextSize);
            title.setTypeface(GigUtils.getAppTypeface(activity));
            subTitle.setTextSize(Constants.smallTextSize);
            subTitle.setTypeface(GigUtils.getAppTypeface(activity));


            // Logged-in users see their name and a contact line from the stored account. Others
            // get only the sign-up/sign-in prompt, with the subtitle removed from layout.
            if (GigUtils.isUserLoggedIn(activity)) {

                subTitle.setVisibility(View.VISIBLE);

                final RegionRecord record = UserAccountTable.loadAccount(activity);
                // An empty e-mail falls back to the mobile number.
                if (record.getEmail().length() > 0) subTitle.setText(record.getEmail());
                else subTitle.setText(record.getMobile());
                title.setText(record.getName());
            } else {
                subTitle.setVisibility(View.GONE);
                title.setText(activity.getResources().getString(R.string.signup_signin));
            }

        } else if (position == 5) {

            // Position 5 gets a separator with no content, so the entry stored there is never
            // read.
            LayoutInflater mInflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = mInflater.inflate(R.layout.drawer_list_seperator_item, null);

        } else {

            LayoutInflater mInflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = mInflater.inflate(R.layout.drawer_list_item, null);
            final ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
            final TextView title = (TextView) rowView.findViewById(R.id.title);
            final TextView counter = (TextView) rowView.findViewById(R.id.counter);

            title.setTextSize(Constants.smallTextSize);
            title.setTypeface(GigUtils.getAppTypeface(activity));
            counter.setTextSize(Constants.smallTextSize);
            counter.setTypeface(GigUtils.getAppTypeface(activity));

            // Each field reads items.get(position) and casts it again; the entry supplies an icon
            // resource id and a display name.
            icon.setImageResource(((ConfigEntry) items.get(position)).getIconId());
            title.setText(((ConfigEntry) items.get(position)).getName());
            // The counter shows the entry's value only when the entry is enabled; otherwise it is
            // GONE and takes no space in the row.
            if (((ConfigEntry) items.get(position)).getEnabled()) {
                counter.setText(((ConfigEntry) items.get(position)).getValue());
                counter.setVisibility(View.VISIBLE);
            } else {
                counter.setVisibility(View.GONE);
            }
        }
        return rowView;
    }

}
