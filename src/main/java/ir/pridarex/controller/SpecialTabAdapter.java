/*
 * Shows one banner image per OptionGroup. The picture is loaded from the item's hint as its URL,
 * and the image gets a BannerClickListener bound to this adapter and the item.
 */
package ir.pridarex.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import ir.pridarex.R;
import ir.pridarex.model.OptionGroup;

import java.util.ArrayList;

public class SpecialTabAdapter extends ArrayAdapter {

    /**
     * Click gate shared by every row's listener. A banner tap clears it and the reset tasks set it
     * back, so while it is false every banner ignores taps.
     */
    boolean enabled = true;
    Activity activity;

    public SpecialTabAdapter(Activity activity, ArrayList data) {
        super(activity, R.layout.linear_list_item_for_special_tab_list, data);
        this.activity = activity;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OptionGroup item = (OptionGroup) getItem(position);

        View rowView;

        LayoutInflater mInflater = LayoutInflater.from(getContext());

        // Each call inflates a new row and starts a new image load into its image view.
        rowView = mInflater.inflate(R.layout.linear_list_item_for_special_tab_list, null);
        final ImageView image = (ImageView) rowView.findViewById(R.id.linear_list_item_for_special_img);


        ImageController imageLoader = new ImageController();
        imageLoader.loadImage(activity,image,item.getHint());


        image.setOnClickListener(new BannerClickListener(this, item));


        return rowView;
    }

}
