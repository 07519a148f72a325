/*
 * Builds the home screen fragment from a layout holding twenty numbered sections, each with a top
 * banner, a titled app grid and a bottom banner, and fills them from a list of option groups.
 * onCreateView binds the views, then loadItems either renders groups already held in items or
 * starts a HomeLoader, whose result comes back through onHomeGroups. onHomeGroups stores a
 * non-null result and calls showItems, or retries through loadItems while the attempt value is
 * below 4. The items list is a field that outlives the view, so a recreated view is refilled
 * without a new request when the list is non-empty.
 */
package ir.pridarex.ui.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jess.ui.TwoWayGridView;

import ir.pridarex.R;
import ir.pridarex.controller.ImageController;
import ir.pridarex.controller.TabGridController;
import ir.pridarex.listener.HomeGroupsListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.model.ItemViewHolder;
import ir.pridarex.model.OptionGroup;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.HomeLoader;

import java.util.ArrayList;

/**
 * Implements HomeGroupsListener so that a HomeLoader can hand its result back to onHomeGroups.
 */
public class HomeTab extends Fragment implements HomeGroupsListener {

	Activity activity;
	Button specialButton,categoryButton;
	ImageButton retryButton;
	TextView noNetworkText;
	LinearLayout noNetworkLayout;
	ProgressBar progressBar;
	ScrollView scrollView;
	/**
	 * Holds the option groups from the last non-null load, in display order, and showItems
	 * consumes them one after another. A non-empty list makes loadItems render at once instead of
	 * fetching again.
	 */
	ArrayList<OptionGroup> items = new ArrayList<OptionGroup>();
	/**
	 * Holds one entry for each numbered section in the layout, twenty after bindViews, in the
	 * order showItems fills them.
	 */
	ArrayList<ItemViewHolder> sections = new ArrayList<ItemViewHolder>();

	/**
	 * The retry, special and category listeners each receive this fragment. onCreateView wires
	 * them after the first loadItems call.
	 */
	private void setRetryListener(){
		retryButton.setOnClickListener(new RefreshClickListener(this));
	}

	private void setSpecialListener() {
		specialButton.setOnClickListener(new OpenSpecialTabListener(this));
	}

	private void setCategoryListener() {
		categoryButton.setOnClickListener(new OpenCategoriesListener(this));
	}

	/**
	 * Looks up every view in the freshly inflated layout and applies the app typeface and text
	 * sizes. activity must already be set, because every typeface and size helper here takes it.
	 */
	private void bindViews(View v){
		noNetworkLayout = (LinearLayout)v.findViewById(R.id.home_no_network_linear__);
		noNetworkText = (TextView)v.findViewById(R.id.home_no_network_tv__);
		retryButton = (ImageButton)v.findViewById(R.id.home_no_network_btn__);
		progressBar = (ProgressBar)v.findViewById(R.id.home_please_wait__);
		scrollView = (ScrollView)v.findViewById(R.id.home_vertical_scroll__);
		specialButton = (Button)v.findViewById(R.id.home_special__);
		categoryButton = (Button)v.findViewById(R.id.home_category__);
		specialButton.setTypeface(GigUtils.getAppTypeface(activity));
		specialButton.setTextSize(Constants.cardTextSize);
		categoryButton.setTypeface(GigUtils.getAppTypeface(activity));
		categoryButton.setTextSize(Constants.cardTextSize);
		// SRC_IN keeps the spinner's shape and replaces its color with the tab title background
		// color.
		progressBar.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.main_tab_title_background_color),
				android.graphics.PorterDuff.Mode.SRC_IN);
		noNetworkText.setTypeface(GigUtils.getAppTypeface(activity));
		noNetworkText.setTextSize(Constants.dialogTextSize);

		// Clearing first means a second onCreateView for the same fragment replaces the holders
		// rather than appending twenty more that would still point at views of the old layout.
		sections.clear();
		// Each block below gathers the six views of one numbered section, ids 1 through 20. The
		// add order decides which section receives which groups in showItems.
		ItemViewHolder h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid1_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid1_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid1_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid1_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid1_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid1_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid2_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid2_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid2_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid2_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid2_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid2_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid3_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid3_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid3_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid3_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid3_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid3_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid4_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid4_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid4_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid4_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid4_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid4_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid5_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid5_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid5_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid5_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid5_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid5_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid6_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid6_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid6_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid6_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid6_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid6_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid7_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid7_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid7_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid7_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid7_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid7_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid8_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid8_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid8_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid8_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid8_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid8_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid9_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid9_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid9_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid9_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid9_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid9_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid10_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid10_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid10_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid10_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid10_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid10_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid11_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid11_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid11_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid11_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid11_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid11_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid12_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid12_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid12_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid12_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid12_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid12_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid13_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid13_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid13_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid13_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid13_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid13_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid14_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid14_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid14_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid14_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid14_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid14_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid15_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid15_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid15_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid15_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid15_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid15_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid16_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid16_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid16_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid16_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid16_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid16_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid17_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid17_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid17_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid17_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid17_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid17_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid18_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid18_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid18_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid18_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid18_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid18_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid19_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid19_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid19_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid19_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid19_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid19_banner_img2));
		sections.add(h);
		h = new ItemViewHolder();
		h.setIconView((ImageView)v.findViewById(R.id.home_grid20_banner_img1));
		h.setContainer((RelativeLayout)v.findViewById(R.id.home_grid20_title_rel));
		h.setTitleView((TextView)v.findViewById(R.id.home_grid20_title_txt));
		h.setActionButton((Button)v.findViewById(R.id.home_grid20_more));
		h.setGridView((TwoWayGridView)v.findViewById(R.id.home_grid20_grid));
		h.setBadgeView((ImageView)v.findViewById(R.id.home_grid20_banner_img2));
		sections.add(h);
		// Every section's title and action button get the shared typeface, and its grid gets its
		// size from GigUtils before any data arrives.
		for (ItemViewHolder section : sections) {
			styleText(section.getTitleView());
			GigUtils.setGridLayoutSizes(activity, section.getGridView());
			section.getActionButton().setTypeface(GigUtils.getAppTypeface(activity));
			section.getActionButton().setTextSize(Constants.badgeTextSize);
		}

		ColorValue colors = GigUtils.getGridLayoutConfig(activity);
		// noNetworkHeight sets the no-network panel height. bottomPadding becomes the bottom
		// padding of the main column, in pixels.
		GigUtils.setViewHeight(activity, noNetworkLayout, colors.getNoNetworkHeight(), false);
		LinearLayout mainLinear = (LinearLayout)v.findViewById(R.id.home_main_lin__);
		mainLinear.setPadding(0, 0, 0, colors.getBottomPadding());
	}

	/**
	 * The same listener type, carrying the group, is attached to the title row, the title text and
	 * the action button, so any of the three responds to a tap.
	 */
	private void bindItemClick(View v,OptionGroup group){
		v.setOnClickListener(new OpenMoreTabListener(this, group));
	}

	/**
	 * A banner image gets a listener carrying the group whose hint was used to load the image.
	 */
	private void bindBannerClick(ImageView v,OptionGroup group) {
		v.setOnClickListener(new BannerClickListener(this, group));
	}

	private void styleText(TextView title){
		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.cardTextSize);
	}

	/**
	 * Runs with 0 from onCreateView, and with the callback's attempt value from onHomeGroups after
	 * a null result. The download check runs first, so without a connection the No_Network panel
	 * replaces the content even when items already holds data.
	 */
	void loadItems(int attempt){
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)){			
			scrollView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.INVISIBLE);
			// A non-empty list is rendered directly with no request. An empty one, whether it was
			// never loaded or was loaded empty, starts a new HomeLoader.
			if (items == null || items.size() > 0) showItems();
			else {
				HomeLoader loader = new HomeLoader();
				loader.configure(activity, attempt);
				// The listener is set before execute so that the result is delivered to
				// onHomeGroups.
				loader.listener = this;
				loader.execute("");
				// The spinner stays up until onHomeGroups hides it, on both success and failure.
				progressBar.setVisibility(View.VISIBLE);
			}			
		}
		else {
			scrollView.setVisibility(View.INVISIBLE);
			noNetworkText.setText(activity.getResources().getString(R.string.No_Network));
			noNetworkLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Turns the flat items list into section contents. Sections are visited in order while one
	 * shared index walks items, so each group is placed at most once and always in list order.
	 */
	public void showItems(){
		scrollView.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.INVISIBLE);
		// A successful but empty result ends up here and shows the error text inside the
		// no-network panel.
		if (items.size() == 0) {
			noNetworkText.setText(activity.getResources().getString(R.string.error));
			noNetworkLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.INVISIBLE);
		}
		else 
		{
			categoryButton.setVisibility(View.VISIBLE);
			specialButton.setVisibility(View.VISIBLE);

			// Each section takes, in list order, an optional top banner, an optional app grid and an optional bottom banner
			int mainIndex = 0;
			// For example, take items typed banner, app, banner, app, app. Section 0 takes groups
			// 0, 1 and 2. Section 1 hides its top banner, takes group 3 as its grid and hides its
			// bottom banner, since group 4 is an app. Section 2 takes group 4 as its grid. From
			// section 3 on, mainIndex equals the size, every check is skipped and those sections
			// keep their layout visibility.
			for (int i  = 0;i < sections.size();i++){
				ItemViewHolder section = sections.get(i);
				// Banners are matched with contains but grids with equals. A value holding
				// "banner" anywhere counts as a banner, while only exactly "app" counts as a grid.
				if (mainIndex< items.size()){
					OptionGroup group = items.get(mainIndex);

					if (group.getValue().contains("banner")){
						section.getIconView().setVisibility(View.VISIBLE);
						new ImageController().loadImage(activity, section.getIconView(), group.getHint());
						bindBannerClick(section.getIconView(),group);
						mainIndex++;
					}
					else section.getIconView().setVisibility(View.GONE);
				}					
				// A group whose value matches neither test is never consumed, so mainIndex stops
				// on it. Every later section then hides all three of its parts, and none of the
				// remaining groups is shown.
				if (mainIndex < items.size()){
					OptionGroup group = items.get(mainIndex);
					if (group.getValue().equals("app")){
						section.getGridView().setVisibility(View.VISIBLE);
						section.getContainer().setVisibility(View.VISIBLE);
						section.getTitleView().setText(group.getName());
						// A new controller is built for each section. populate fills that
						// section's grid with the group's items.
						TabGridController gridController = new TabGridController(activity, group.getItems(), section.getGridView());
						gridController.populate();
						bindItemClick(section.getActionButton(),group);
						bindItemClick(section.getTitleView(),group);
						bindItemClick(section.getContainer(),group);
						mainIndex ++;
					}	
					else {
						section.getGridView().setVisibility(View.GONE);
						section.getContainer().setVisibility(View.GONE);
					}
				}
				// The bottom slot is checked after the grid, so a section can end with a banner
				// that follows its app group.
				if (mainIndex < items.size()){
					OptionGroup group = items.get(mainIndex);
					if (group.getValue().contains("banner")){
						section.getBadgeView().setVisibility(View.VISIBLE);
						new ImageController().loadImage(activity, section.getBadgeView(), group.getHint());
						bindBannerClick(section.getBadgeView(),group);
						mainIndex++;
					}
					else section.getBadgeView().setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Order matters here. activity is set before bindViews reads it, and bindViews fills sections
	 * before loadItems may call showItems synchronously with cached items.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.home_tab__, container,false);
		activity = this.getActivity();
		bindViews(view);
		loadItems(0);
		setCategoryListener();
		setRetryListener();
		setSpecialListener();

		return view;
	}

	/**
	 * attempt is the value passed back by the loader. A null result retries with it while it is
	 * below 4, and from 4 on the error_and_retry text replaces the content.
	 */
	@Override
	public void onHomeGroups(ArrayList result, int attempt) {
		progressBar.setVisibility(View.INVISIBLE);
		if (result != null){
			// Replaces the cached groups. An empty non-null list still goes to showItems, which
			// then shows the error text.
			items = result;
			showItems();
		}
		else {
			if (attempt < 4) loadItems(attempt);
			else {
				noNetworkText.setText(activity.getResources().getString(R.string.error_and_retry));
				noNetworkLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.INVISIBLE);
			}
		}	
	}

}
