/*
 * Shows one image in a fragment and closes the hosting activity when the image area is tapped. The
 * image URL comes from the fragment arguments under Constants.imageUrlKey. onCreateView inflates
 * the layout, reads the URL, binds the views, then loads the image and attaches the click
 * listener. bindViews must run before the other two steps because both use the views it binds.
 */
package ir.pridarex.ui.appdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.pridarex.R;
import ir.pridarex.controller.ImageLoadController;
import ir.pridarex.util.Constants;

public class AppImageFragment extends Fragment {
    ImageView imageView;
    RelativeLayout mainLayout;
    String imageUrl;
    /**
     * Created along with the fragment, so each fragment has its own loader.
     */
    ImageLoadController imageLoader = new ImageLoadController();

    private void loadImage() {
        try {
            // Any exception from the loader is printed and swallowed, so a bad URL leaves the
            // image view as the layout inflated it.
            imageLoader.loadImage(getActivity(), imageView, imageUrl, Constants.bannerHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupClickListener() {
        mainLayout.setOnClickListener(new AppImageFragmentClickListener(this));
    }

    private void bindViews(final View v) {
        imageView = (ImageView) v.findViewById(R.id.app_detail_image_fragment_img);
        mainLayout = (RelativeLayout) v.findViewById(R.id.app_detail_image_fragment_main_rel);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.app_detail_image_fragment, container, false);
        // If the fragment was created without an arguments bundle, getArguments() is null and this
        // throws NullPointerException. A missing key gives a null URL.
        this.imageUrl = getArguments().getString(Constants.imageUrlKey);
        this.bindViews(v);
        this.loadImage();
        this.setupClickListener();
        return v;
    }
}
