/*
 * Loads one image URL into a view through a new ImageLoader built per call from the activity and
 * the image int, passing null as the third display argument.
 */
package ir.pridarex.controller;

import android.app.Activity;
import android.widget.ImageView;

import ir.pridarex.adapter.ImageLoader;

public class ImageLoadController {

    ImageLoader loader;

    public void loadImage(Activity activity, ImageView view, String url,int image) {
        loader = new ImageLoader(activity,image);
        loader.displayImage(url, view, null);
    }


}
