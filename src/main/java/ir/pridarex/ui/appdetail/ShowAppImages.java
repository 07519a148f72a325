/*
 * Shows app images in a full-screen pager. onCreate reads the start index, the image URL list and
 * the image count from the extras. It builds one AppImageFragment per URL and opens the pager at
 * the start index. Without extras it only fades in an error text, and on the normal path a click
 * on the root layout is handed to ShowAppImagesClickListener.
 */
package ir.pridarex.ui.appdetail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.pridarex.R;
import ir.pridarex.controller.FragmentListAdapter;
import ir.pridarex.controller.ScalePageTransformer;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.ViewAnimator;

import java.util.ArrayList;

public class ShowAppImages extends FragmentActivity {

    ViewPager viewPager;
    FragmentListAdapter pagerAdapter;
    int startIndex;
    int imageCount;
    TextView errorText;
    RelativeLayout rootLayout;
    ArrayList<String> imageUrls = new ArrayList<String>();

    private void readArguments(Bundle extras) {
        if (extras != null) {
            // A missing index key starts at page 0. A missing count key gives 0, in which case
            // addImages adds no pages.
            startIndex = extras.getInt(Constants.imageIndexKey, 0);
            // The URL list and the count are read separately, and addImages loops up to the count,
            // so the list must hold at least imageCount entries or get throws.
            imageUrls = extras.getStringArrayList(Constants.imageUrlKey);
            imageCount = extras.getInt(Constants.imageCountKey);
        }
        // The pager, adapter and root layout are bound only on this extras path; the error path in
        // onCreate never creates them.
        viewPager = (ViewPager) findViewById(R.id.app_detail_show_images_and_video_viewPager);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        rootLayout = (RelativeLayout) findViewById(R.id.app_detail_show_images_main_rel);
    }

    private void addImages() {
        for (int i = 0; i < imageCount; i++) {
            AppImageFragment fragment = new AppImageFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets a single URL under the same key that carried the whole list in
            // the intent.
            bundle.putString(Constants.imageUrlKey, imageUrls.get(i));
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment);
        }
        // The transformer and current item are set only after all fragments are added, so the
        // pager can move to startIndex. With 5 images and startIndex 3, it opens on the fourth
        // image.
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.setCurrentItem(startIndex);
    }

    private void setClickListener() {
        rootLayout.setOnClickListener(new ShowAppImagesClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_detail_show_images);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            errorText = (TextView) findViewById(R.id.app_detail_show_images_and_video_error_tv);
            errorText.setTypeface(GigUtils.getAppTypeface(this));
            errorText.setTextSize(Constants.menuTextSize);
            ViewAnimator.showView(this, errorText);
        } else {
            readArguments(extras);
            addImages();
            setClickListener();
        }
    }

    @Override
    protected void onStart() {
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

}
