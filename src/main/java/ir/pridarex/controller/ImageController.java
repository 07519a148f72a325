/*
 * Loads one image URL into a view, building a new SimpleImageLoader for the activity on every
 * call.
 */
package ir.pridarex.controller;

import android.app.Activity;
import android.widget.ImageView;

import ir.pridarex.adapter.SimpleImageLoader;

public class ImageController {

    SimpleImageLoader loader;

    public void loadImage(Activity activity, ImageView view, String url) {
        loader = new SimpleImageLoader(activity);
        loader.displayImage(url, view);
    }

}
