/*
 * Activity that shows one catalogue item's details, screenshots, ratings, comments and related
 * items, and drives its download, purchase, favorite, comment and complaint actions. onCreate
 * binds the views, reads the item id from the launching intent and starts AppDetailTask;
 * onAppDetail stores the returned ProductInfo in appInfo, and showAppDetails fills every section
 * and then requests the first page of comments. Every network action follows the same pattern: a
 * request method builds a task with this activity as listener and an attempt number, and the
 * matching callback either handles the result or calls the request again while the attempt stays
 * below 4. appInfo is the shared state that nearly every method checks before acting. Purchases
 * run from the credit check to a buy dialog to PurchaseTask, and online payments come back through
 * onActivityResult with request code 14.
 */
package ir.pridarex.ui.appdetail;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jess.ui.TwoWayGridView;

import ir.pridarex.R;
import ir.pridarex.buy.Buy;
import ir.pridarex.controller.CommentAdapter;
import ir.pridarex.controller.GridViewController;
import ir.pridarex.controller.ImageController;
import ir.pridarex.controller.ImageLoadController;
import ir.pridarex.controller.ListGridController;
import ir.pridarex.listener.AppDetailListener;
import ir.pridarex.listener.ContactListener;
import ir.pridarex.listener.AddCommentListener;
import ir.pridarex.listener.FavedListener;
import ir.pridarex.listener.CategoryStringListener;
import ir.pridarex.listener.CreditListener;
import ir.pridarex.listener.CommentsListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.model.KeyValuePair;
import ir.pridarex.model.OptionGroup;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.model.ProductInfo;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.DownloadUiHelper;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.util.ViewAnimator;
import ir.pridarex.webservice.AddCommentTask;
import ir.pridarex.webservice.AppDetailTask;
import ir.pridarex.webservice.CommentsTask;
import ir.pridarex.webservice.ContactTask;
import ir.pridarex.webservice.CreditTask;
import ir.pridarex.webservice.FavedTask;
import ir.pridarex.webservice.PurchaseTask;

import java.util.ArrayList;

public class AppDetail extends Activity implements AddCommentListener, ContactListener, FavedListener,
		AppDetailListener, CategoryStringListener, CreditListener, CommentsListener {

	int retryCount = 0;
	TextView cannotDownloadView;
	Button uninstallButton;
	TextView appNotFoundText;
	/**
	 * Set from the launching intent; when true, showAppDetails runs the comment flow through
	 * checkCommentPermission once the details are on screen.
	 */
	boolean pendingCommentDialog = false;
	TwoWayGridView imagesGrid;
	GridViewController screenshotsAdapter;
	TextView descValue;
	TextView changesValue;
	TextView permissionValue;
	TextView callValue;
	Dialog signInDialog;
	Dialog buyDialog;
	ListView commentsList;
	/**
	 * Comment count held just before a scroll-triggered page load; refreshCommentsList compares
	 * the new total against it plus the page size to decide whether the list has ended.
	 */
	int commentCountBeforeLoad = 0;
	/**
	 * Used for the app icon only; banners and the category icon are loaded through fresh loader
	 * instances instead.
	 */
	ImageLoadController imageLoader = new ImageLoadController();
	RelativeLayout headerRelative;
	ImageView appIcon;
	LinearLayout descLayout;
	TextView descTitle;
	int progressMax = 100;
	RelativeLayout commentsLayout;
	TextView commentsTitle;
	CommentAdapter commentAdapter;
	TextView star1Chart;
	TextView star2Chart;
	TextView star3Chart;
	TextView star4Chart;
	TextView star5Chart;
	LinearLayout reviewLineOne;
	LinearLayout reviewLineTwo;
	TextView appRate;
	RatingBar largeRatingBar;
	TextView commentsCount;
	Button newCommentButton;
	Button newComplaintButton;
	int commentRate;
	String commentText;
	Dialog commentDialog;
	String complaintTitle;
	String complaintText;
	LinearLayout changesRelative;
	TextView changesTitle;
	LinearLayout permissionRelative;
	TextView permissionTitle;
	LinearLayout callRelative;
	TextView callTitle;
	RelativeLayout otherAppsRelative;
	TextView otherAppsTitle;
	Button otherAppsButton;
	TwoWayGridView otherAppsGrid;
	ListGridController otherAppsAdapter;
	RelativeLayout relatedAppsRelative;
	TextView relatedAppsTitle;
	TwoWayGridView relatedAppsGrid;
	ListGridController relatedAppsAdapter;
	LinearLayout mainLayout;
	LinearLayout categoryLayout;
	ImageButton categoryButton;
	TextView categoryText;
	/**
	 * Two banner slots, which showAppDetails fills by index from the item's advertisements array.
	 */
	ImageView[] bannerViews = new ImageView[2];
	ImageButton shareButton;
	ImageButton backButton;
	ImageButton favoriteButton;
	TextView commentsCountSmall;
	RelativeLayout headerMainLayout;
	TextView appNameText;
	TextView developerText;
	TextView versionTitle;
	TextView versionText;
	TextView appSizeTitle;
	TextView appSizeText;
	TextView sizeUnitText;
	TextView downloadCountTitle;
	TextView downloadCountText;
	TextView downloadCountUnit;
	TextView priceText;
	RatingBar smallRatingBar;
	TextView smallRateText;
	ProgressBar downloadProgressBar;
	TextView downloadPercentText;
	Button downloadButton;
	/**
	 * Set to this activity at the start of initViews and used as the Context everywhere else, so
	 * any method reading it must run after initViews.
	 */
	Activity activity;
	LinearLayout noNetworkLayout;
	TextView noNetworkText;
	ImageButton retryButton;
	ProgressBar loadingBar;
	/**
	 * Created lazily by showProgressDialog and set back to null when a showing dialog is
	 * dismissed, so each busy period normally gets a fresh dialog.
	 */
	ProgressDialog progressDialog;
	/**
	 * Starts false and is only ever set to true, by refreshCommentsList, once a scroll page comes
	 * back shorter than a full page.
	 */
	Boolean listEnded = false;
	/**
	 * Set back to true each time a scroll page has been merged into the adapter.
	 */
	Boolean canLoadMore = true;
	/**
	 * Item id and referrer taken from the launching intent by readIntentExtras and sent with the
	 * AppDetailTask request.
	 */
	long appId = 0;
	String referrer = "";
	/**
	 * The loaded item; stays null until onAppDetail receives result code 1, and most methods check
	 * it for null before acting.
	 */
	ProductInfo appInfo = null;

	/**
	 * Receives download progress broadcasts; onResume registers it and onPause unregisters it, so
	 * the two calls must stay paired.
	 */
	private BroadcastReceiver downloadReceiver = new DownloadProgressReceiver(this);

	/**
	 * Looks up every view, applies the app typeface and text sizes, and sizes the header, grids
	 * and no-network panel; it must run before anything else touches a view field.
	 */
	private void initViews() {
		activity = this;
		// Runs before the sizing helpers used further down in this method.
		GigUtils.initDimensions(this);
		commentsList = (ListView) findViewById(R.id.app_detail_comments_list);
		LayoutInflater inflate = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The detail sections come from a separate layout inflated as the comment list's header,
		// so the details and the comments below them scroll together as one list.
		View header = inflate.inflate(R.layout.app_detail2, null, false);
		// Added before any adapter is attached, which older platform versions require; ListView
		// also searches its header views during findViewById, which is how the lookups below reach
		// views inside the inflated header.
		commentsList.addHeaderView(header);
		mainLayout = (LinearLayout) findViewById(R.id.app_detail_main_lin);
		categoryLayout = (LinearLayout) findViewById(R.id.app_detail_category_lin);
		categoryButton = (ImageButton) findViewById(R.id.app_detail_category_btn);
		categoryText = (TextView) findViewById(R.id.app_detail_category_txt);
		shareButton = (ImageButton) findViewById(R.id.app_detail_shared_btn);
		categoryText.setTypeface(GigUtils.getAppTypeface(this));
		categoryText.setTextSize(Constants.smallTextSize);
		downloadButton = (Button) findViewById(R.id.app_detail_download_btn);
		uninstallButton = (Button) findViewById(R.id.app_detail_uninstall_btn);
		backButton = (ImageButton) findViewById(R.id.app_detail_back);
		headerRelative = (RelativeLayout) findViewById(R.id.app_detail_header_relative);
		headerMainLayout = (RelativeLayout) findViewById(R.id.app_detail_main_header_lin);
		appIcon = (ImageView) findViewById(R.id.app_detail_icon_segment_app_icon);
		commentsCountSmall = (TextView) findViewById(R.id.app_detail_count_of_comment_small);
		appNameText = (TextView) findViewById(R.id.app_detail_app_name_value);
		developerText = (TextView) findViewById(R.id.app_detail_developer_value);
		versionTitle = (TextView) findViewById(R.id.app_detail_version_title);
		versionText = (TextView) findViewById(R.id.app_detail_version_value);
		appSizeTitle = (TextView) findViewById(R.id.app_detail_app_size_title);
		appSizeText = (TextView) findViewById(R.id.app_detail_app_size_value);
		sizeUnitText = (TextView) findViewById(R.id.app_detail_size_unit);
		downloadCountTitle = (TextView) findViewById(R.id.app_detail_count_of_download_title);
		downloadCountText = (TextView) findViewById(R.id.app_detail_count_of_download_value);
		downloadCountUnit = (TextView) findViewById(R.id.app_detail_count_of_download_unit);
		priceText = (TextView) findViewById(R.id.app_detail_price_value);
		smallRatingBar = (RatingBar) findViewById(R.id.app_detail_rate_small);
		smallRateText = (TextView) findViewById(R.id.app_detail_app_rate_small);
		cannotDownloadView = (TextView) findViewById(R.id.app_detail_cannot_download);
		downloadProgressBar = (ProgressBar) findViewById(R.id.app_detail_download_progress);
		downloadPercentText = (TextView) findViewById(R.id.app_detail_download_progress_percent);
		imagesGrid = (TwoWayGridView) findViewById(R.id.app_detail_images_and_video_grid);
		GigUtils.setGridRowHeight(this, imagesGrid);
		bannerViews[0] = (ImageView) findViewById(R.id.app_detail_banner1);
		bannerViews[1] = (ImageView) findViewById(R.id.app_detail_banner2);
		favoriteButton = (ImageButton) findViewById(R.id.app_detail_favorite_btn);
		favoriteButton.setEnabled(true);
		descLayout = (LinearLayout) findViewById(R.id.app_detail_desc_relative);
		descTitle = (TextView) findViewById(R.id.app_detail_desc_tv);
		descValue = (TextView) findViewById(R.id.app_detail_desc_value);
		commentsLayout = (RelativeLayout) findViewById(R.id.app_detail_comments_relative);
		commentsTitle = (TextView) findViewById(R.id.app_detail_comments_tv);
		star1Chart = (TextView) findViewById(R.id.app_detail_1_star_chart);
		star2Chart = (TextView) findViewById(R.id.app_detail_2_star_chart);
		star3Chart = (TextView) findViewById(R.id.app_detail_3_star_chart);
		star4Chart = (TextView) findViewById(R.id.app_detail_4_star_chart);
		star5Chart = (TextView) findViewById(R.id.app_detail_5_star_chart);
		reviewLineOne = (LinearLayout) findViewById(R.id.app_detail_comments_review_line_1);
		reviewLineTwo = (LinearLayout) findViewById(R.id.app_detail_comments_review_line_2);
		appRate = (TextView) findViewById(R.id.app_detail_app_rate);
		largeRatingBar = (RatingBar) findViewById(R.id.app_detail_rate_large);
		commentsCount = (TextView) findViewById(R.id.app_detail_count_of_comments);
		newCommentButton = (Button) findViewById(R.id.app_detail_new_comment);
		newComplaintButton = (Button) findViewById(R.id.app_detail_new_complaint);
		changesRelative = (LinearLayout) findViewById(R.id.app_detail_changes_relative);
		changesTitle = (TextView) findViewById(R.id.app_detail_changes_tv);
		changesValue = (TextView) findViewById(R.id.app_detail_changes_value);
		permissionRelative = (LinearLayout) findViewById(R.id.app_detail_permission_relative);
		permissionTitle = (TextView) findViewById(R.id.app_detail_permission_tv);
		permissionValue = (TextView) findViewById(R.id.app_detail_permission_value);
		callRelative = (LinearLayout) findViewById(R.id.app_detail_call_relative);
		callTitle = (TextView) findViewById(R.id.app_detail_call_tv);
		callValue = (TextView) findViewById(R.id.app_detail_call_value);
		otherAppsRelative = (RelativeLayout) findViewById(R.id.app_detail_other_apps_relative);
		otherAppsTitle = (TextView) findViewById(R.id.app_detail_other_apps_tv);
		otherAppsButton = (Button) findViewById(R.id.app_detail_other_apps_btn);
		otherAppsGrid = (TwoWayGridView) findViewById(R.id.app_detail_other_apps_grid);
		GigUtils.setGridLayoutSizes(activity, otherAppsGrid);
		relatedAppsRelative = (RelativeLayout) findViewById(R.id.app_detail_related_apps_relative);
		relatedAppsTitle = (TextView) findViewById(R.id.app_detail_related_apps_tv);
		relatedAppsGrid = (TwoWayGridView) findViewById(R.id.app_detail_related_apps_grid);
		GigUtils.setGridLayoutSizes(activity, relatedAppsGrid);
		descTitle.setTypeface(GigUtils.getAppTypeface(this));
		descTitle.setTextSize(Constants.titleTextSize);
		descValue.setTypeface(GigUtils.getAppTypeface(this));
		descValue.setTextSize(Constants.bodyTextSize);
		GigUtils.setDefaultLineSpacing(descValue);
		commentsTitle.setTypeface(GigUtils.getAppTypeface(this));
		commentsTitle.setTextSize(Constants.titleTextSize);
		otherAppsButton.setTypeface(GigUtils.getAppTypeface(this));
		otherAppsButton.setTextSize(Constants.mediumTextSize);
		appRate.setTypeface(GigUtils.getAppTypeface(this));
		appRate.setTextSize(Constants.rateTextSize);
		commentsCount.setTypeface(GigUtils.getAppTypeface(this));
		commentsCount.setTextSize(Constants.commentCountTextSize);
		newCommentButton.setTypeface(GigUtils.getAppTypeface(this));
		newCommentButton.setTextSize(Constants.buttonTextSize);
		newComplaintButton.setTypeface(GigUtils.getAppTypeface(this));
		newComplaintButton.setTextSize(Constants.buttonTextSize);
		changesTitle.setTypeface(GigUtils.getAppTypeface(this));
		changesTitle.setTextSize(Constants.titleTextSize);
		changesValue.setTypeface(GigUtils.getAppTypeface(this));
		changesValue.setTextSize(Constants.bodyTextSize);
		GigUtils.setDefaultLineSpacing(changesValue);
		permissionTitle.setTypeface(GigUtils.getAppTypeface(this));
		permissionTitle.setTextSize(Constants.titleTextSize);
		permissionValue.setTypeface(GigUtils.getAppTypeface(this));
		permissionValue.setTextSize(Constants.bodyTextSize);
		GigUtils.setDefaultLineSpacing(permissionValue);
		callTitle.setTypeface(GigUtils.getAppTypeface(this));
		callTitle.setTextSize(Constants.titleTextSize);
		callValue.setTypeface(GigUtils.getAppTypeface(this));
		callValue.setTextSize(Constants.bodyTextSize);
		GigUtils.setDefaultLineSpacing(callValue);
		otherAppsTitle.setTypeface(GigUtils.getAppTypeface(this));
		otherAppsTitle.setTextSize(Constants.titleTextSize);
		relatedAppsTitle.setTypeface(GigUtils.getAppTypeface(this));
		relatedAppsTitle.setTextSize(Constants.titleTextSize);
		commentsCountSmall.setTypeface(GigUtils.getAppTypeface(this));
		commentsCountSmall.setTextSize(Constants.smallTextSize);
		appNameText.setTypeface(GigUtils.getAppTypeface(this));
		appNameText.setTextSize(Constants.appNameTextSize);
		developerText.setTypeface(GigUtils.getAppTypeface(this));
		developerText.setTextSize(Constants.developerTextSize);
		versionTitle.setTypeface(GigUtils.getAppTypeface(this));
		versionTitle.setTextSize(Constants.smallTextSize);
		versionText.setTypeface(GigUtils.getAppTypeface(this));
		versionText.setTextSize(Constants.smallTextSize);
		appSizeTitle.setTypeface(GigUtils.getAppTypeface(this));
		appSizeTitle.setTextSize(Constants.smallTextSize);
		appSizeText.setTypeface(GigUtils.getAppTypeface(this));
		appSizeText.setTextSize(Constants.valueTextSize);
		sizeUnitText.setTypeface(GigUtils.getAppTypeface(this));
		sizeUnitText.setTextSize(Constants.unitTextSize);
		downloadCountUnit.setTypeface(GigUtils.getAppTypeface(this));
		downloadCountUnit.setTextSize(Constants.unitTextSize);
		downloadCountTitle.setTypeface(GigUtils.getAppTypeface(this));
		downloadCountTitle.setTextSize(Constants.smallTextSize);
		downloadCountText.setTypeface(GigUtils.getAppTypeface(this));
		downloadCountText.setTextSize(Constants.valueTextSize);
		smallRateText.setTypeface(GigUtils.getAppTypeface(this));
		smallRateText.setTextSize(Constants.valueTextSize);
		priceText.setTypeface(GigUtils.getAppTypeface(this));
		priceText.setTextSize(Constants.smallTextSize);
		downloadButton.setTypeface(GigUtils.getAppTypeface(this));
		downloadButton.setTextSize(Constants.buttonTextSize);
		cannotDownloadView.setTypeface(GigUtils.getAppTypeface(this));
		cannotDownloadView.setTextSize(Constants.buttonTextSize);
		uninstallButton.setTypeface(GigUtils.getAppTypeface(this));
		uninstallButton.setTextSize(Constants.buttonTextSize);
		downloadPercentText.setTypeface(GigUtils.getAppTypeface(this));
		downloadPercentText.setTextSize(Constants.smallTextSize);
		noNetworkLayout = (LinearLayout) findViewById(R.id.app_detail_no_network_linear);
		noNetworkText = (TextView) findViewById(R.id.app_detail_no_network_tv);
		retryButton = (ImageButton) findViewById(R.id.app_detail_no_network_btn);
		appNotFoundText = (TextView) findViewById(R.id.app_detail_app_not_found);
		// Hidden until onAppDetail reports result code -1.
		appNotFoundText.setVisibility(View.GONE);
		loadingBar = (ProgressBar) findViewById(R.id.app_detail_please_wait);
		// SRC_IN keeps the spinner drawable's shape and replaces its colour with the tab title
		// colour.
		loadingBar.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.main_tab_title_background_color), PorterDuff.Mode.SRC_IN);
		noNetworkText.setTypeface(GigUtils.getAppTypeface(this));
		noNetworkText.setTextSize(Constants.dialogTextSize);
		appNotFoundText.setTypeface(GigUtils.getAppTypeface(this));
		appNotFoundText.setTextSize(Constants.dialogTextSize);
		// The header height follows the list item height, while the top strip and the no-network
		// panel take their heights from the grid layout configuration.
		GigUtils.setViewHeight(activity, headerMainLayout, GigUtils.getListItemHeight(activity), true);
		ColorValue gridLayoutConfig = GigUtils.getGridLayoutConfig(activity);
		GigUtils.setViewHeight(activity, headerRelative, gridLayoutConfig.getGap(), false);
		GigUtils.setViewHeight(activity, noNetworkLayout, gridLayoutConfig.getNoNetworkHeight(), false);
	}

	/**
	 * Builds, but does not show, the payment-method dialog. The second argument is the amount
	 * printed as the current credit; when pushAlive is true the amount is replaced by an error
	 * text, which is how onCredit signals that the credit could not be read. The credit row,
	 * online payment, USSD and cancel each get a click listener that calls back into this
	 * activity, and the caller shows and keeps the returned dialog.
	 */
	public Dialog createBuyDialog(Activity activity, long price, long token, boolean pushAlive) {
		Dialog dialog = new Dialog(activity, R.style.ShowVideo_Theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.choose_way_for_buy_app_dialog);
		Button cancelBtn = (Button) dialog.findViewById(R.id.choose_way_for_buy_app_dialog_cancel);
		TextView title = (TextView) dialog.findViewById(R.id.choose_way_for_buy_app_dialog_title);
		TextView payAsCradit = (TextView) dialog.findViewById(R.id.choose_way_for_buy_app_dialog_cradit);
		TextView nowCradit = (TextView) dialog.findViewById(R.id.choose_way_for_buy_app_dialog_now_cradit);
		LinearLayout crLin = (LinearLayout) dialog.findViewById(R.id.choose_way_for_buy_app_dialog_cradit_lin);
		TextView payAsBuy = (TextView) dialog.findViewById(R.id.choose_way_for_buy_app_dialog_buy);
		TextView ussd = (TextView) dialog.findViewById(R.id.choose_way_for_buy_app_dialog_ussd);
		cancelBtn.setTypeface(GigUtils.getAppTypeface(activity));
		cancelBtn.setTextSize(Constants.bodyTextSize);
		payAsCradit.setTypeface(GigUtils.getAppTypeface(activity));
		payAsCradit.setTextSize(Constants.bodyTextSize);
		nowCradit.setTypeface(GigUtils.getAppTypeface(activity));
		nowCradit.setTextSize(Constants.mediumTextSize);
		// Example: with pushAlive false and an amount of 5000, the line reads the credit label,
		// then 5000, then the toman unit, separated by spaces.
		if (pushAlive) {
			nowCradit.setText(activity.getString(R.string.choose_way_for_buy_app_now_cradit) + " "
					+ activity.getString(R.string.choose_way_for_buy_app_now_cradit_error));
		} else {
			nowCradit.setText(activity.getString(R.string.choose_way_for_buy_app_now_cradit) + " " + String.valueOf(price) + " "
					+ activity.getString(R.string.price_toman));
		}
		payAsBuy.setTypeface(GigUtils.getAppTypeface(activity));
		payAsBuy.setTextSize(Constants.bodyTextSize);
		ussd.setTypeface(GigUtils.getAppTypeface(activity));
		ussd.setTextSize(Constants.bodyTextSize);
		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(Constants.bodyTextSize);
		// The listener sits on the credit row's LinearLayout, so the whole row is clickable rather
		// than only its text.
		crLin.setOnClickListener(new CreditPayClickListener(this));
		payAsBuy.setOnClickListener(new OnlinePayClickListener(this));
		ussd.setOnClickListener(new UssdClickListener(this, activity));
		cancelBtn.setOnClickListener(new DialogDismissClickListener(this, dialog));
		return dialog;
	}

	/**
	 * Replaces buyDialog with a newly built dialog on every call; appInfo must be loaded because
	 * its price is read here. The key listener is attached after show so the back key goes through
	 * DialogBackKeyListener.
	 */
	public void showBuyDialog(long credit, boolean pushAlive) {
		buyDialog = createBuyDialog(activity, credit, appInfo.getPrice(), pushAlive);
		buyDialog.show();
		buyDialog.setOnKeyListener(new DialogBackKeyListener(this));
	}

	/**
	 * Opens the Buy screen with the payment data returned by PurchaseTask: the pair's key goes out
	 * as ActionUrl and its value as RefId. Request code 14 is what routes the result back to
	 * handlePaymentResult in onActivityResult.
	 */
	public void openBuyActivity(KeyValuePair kPair) {
		try {
			if (appInfo != null) {
				Intent buyIntent = new Intent(activity, Buy.class);
				buyIntent.putExtra("ActionUrl", kPair.getKey());
				buyIntent.putExtra("RefId", kPair.getValue());
				activity.startActivityForResult(buyIntent, 14);
			} else {
				Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (activity != null) {
				Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads the item id, referrer and comment-dialog flag from the launching intent and starts the
	 * load; an intent with no extras loads nothing and the screen stays in its initial state.
	 */
	private void readIntentExtras(Intent intent) {
		Bundle extra = intent.getExtras();
		if (extra != null) {
			// Defaults in case reading fails; getLong returns 0 when the id key is missing, so a
			// missing id is requested as item 0.
			referrer = "";
			appId = 0;
			try {
				referrer = extra.getString(Constants.urlKey, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			appId = extra.getLong(Constants.appIdKey);
			pendingCommentDialog = extra.getBoolean(Constants.showCommentDialogKey, false);
			loadAppInfo(appId, referrer, 0);
		}
	}

	/**
	 * Entry point for the main button action. An installed package is always treated as available,
	 * so it never goes to the buy flow; an unavailable item whose rating score is 1 starts the
	 * credit check leading to the buy dialog, and everything else goes to handleDownloadAction,
	 * which acts on the button's current label. checkCommentPermission uses the same availability
	 * and rating-score test to refuse comments.
	 */
	public void startDownloadOrBuy() {
		if (appInfo != null) {
			refreshFavoriteIcon();
			// A non-null package info means the item's package is installed on the device.
			if (GigUtils.getPackageInfoOrNull(activity, appInfo.getName()) != null) {
				appInfo.setAvailable(true);
			}
			if (!appInfo.getAvailable() && appInfo.getRatingScore() == 1) {
				requestUserCredit(0);
			} else {
				handleDownloadAction();
			}
		}
	}

	/**
	 * Starts CreditTask with the signed-in user's id and token; the progress dialog stays up until
	 * onCredit dismisses it. The attempt number is handed to the task and returned in onCredit,
	 * which uses it to cap retries.
	 */
	private void requestUserCredit(int attempt) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			showProgressDialog();
			if (activity != null && appInfo != null) {
				CreditTask task = new CreditTask();
				task.configure(activity, GigUtils.getCurrentUserId(activity), GigUtils.getCurrentUserToken(activity), attempt);
				task.listener = this;
				task.execute("");
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		}
	}

	/**
	 * A non-null credit always opens the buy dialog, with failed passed as pushAlive so the dialog
	 * shows an error text instead of the amount. A null credit repeats the request while the
	 * reported attempt is below 4; after that the dialog still opens, with 0 and the error text.
	 */
	@Override
	public void onCredit(Long credit, boolean failed, int attempt) {
		if (credit != null) {
			dismissProgressDialog();
			if (failed) {
				Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
			showBuyDialog(credit.longValue(), failed);
		} else {
			if (attempt < 4) {
				requestUserCredit(attempt);
			} else {
				dismissProgressDialog();
				Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
				showBuyDialog(0L, true);
			}
		}
	}

	/**
	 * Checks the network first: offline, the main layout is hidden and the no-network panel shown.
	 * When appInfo is already loaded no request is made and showAppDetails simply redraws it;
	 * otherwise AppDetailTask is started with the user id, token and device id, and the spinner
	 * stays visible until onAppDetail.
	 */
	public void loadAppInfo(long appId, String referrer, int attempt) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			if (appInfo == null) {
				try {
					mainLayout.setVisibility(View.VISIBLE);
					noNetworkLayout.setVisibility(View.INVISIBLE);
					// getDeviceId needs the phone-state permission; if this throws, the catch
					// below is reached before the task starts or the spinner is shown.
					String deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId();
					AppDetailTask task = new AppDetailTask();
					task.setParams(activity, appId, referrer, GigUtils.getCurrentUserId(activity),
							GigUtils.getCurrentUserToken(activity), deviceId, attempt);
					task.listener = this;
					task.execute("");
					if (activity != null && loadingBar != null) {
						loadingBar.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showAppDetails(appInfo);
			}
		} else {
			mainLayout.setVisibility(View.INVISIBLE);
			noNetworkText.setText(activity.getResources().getString(R.string.No_Network));
			noNetworkLayout.setVisibility(View.VISIBLE);
			appNotFoundText.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called when the app info has been loaded; shows it, or the matching error, or retries.
	 */

	@Override
	public void onAppDetail(ProductInfo appInfo, int resultCode, long appId, String referrer, int attempt) {
		// Hidden for every outcome, including the retry path, where loadAppInfo shows it again.
		loadingBar.setVisibility(View.INVISIBLE);
		if (appInfo != null) {
			// Result 1 is the only code that stores the item; -1 shows the not-found text, and any
			// other code with a non-null item shows the unknown-error panel.
			switch (resultCode) {
			case 1:
				this.appInfo = appInfo;
				showAppDetails(this.appInfo);
				break;
			case -1:
				appNotFoundText.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.INVISIBLE);
				noNetworkLayout.setVisibility(View.INVISIBLE);
				break;
			default:
				noNetworkText.setText(activity.getResources().getString(R.string.unknown_error));
				noNetworkLayout.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.INVISIBLE);
				appNotFoundText.setVisibility(View.INVISIBLE);
				break;
			}
		} else {
			// A null item means the request failed; it is repeated with the attempt the task
			// reported until that reaches 4, and then the error-and-retry text replaces the page.
			if (attempt < 4) {
				loadAppInfo(appId, referrer, attempt);
			} else {
				noNetworkText.setText(activity.getResources().getString(R.string.error_and_retry));
				noNetworkLayout.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.INVISIBLE);
				appNotFoundText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Fills every section from the given item and then starts the follow-up work: the first
	 * comment page, the download state, the minimum-SDK check, the uninstall button, any pending
	 * comment request and EnableCheckThread. It can run again for the same item, because
	 * loadAppInfo calls it when appInfo is already set, and each run builds new adapters.
	 */
	public void showAppDetails(ProductInfo appInfo) {
		mainLayout.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.INVISIBLE);
		appNotFoundText.setVisibility(View.INVISIBLE);
		// A fresh empty adapter on every call; loadFirstComments then fills it from the item's
		// cached comments or from the server.
		ArrayList comments = new ArrayList();
		commentAdapter = new CommentAdapter(activity, comments);
		commentsList.setAdapter(commentAdapter);
		ViewAnimator.setFavoriteIcon(appInfo.getFeatured(), favoriteButton);
		imageLoader.loadImage(activity, appIcon, appInfo.getIcon(), Constants.bannerHeight);
		appNameText.setText(appInfo.getThumbUrl());
		developerText.setText(appInfo.getDeveloperName());
		versionText.setText(appInfo.getVersionName());
		GigUtils.setSizeText(activity, appInfo.getSize(), appSizeText, sizeUnitText);
		GigUtils.setDownloadCountText(activity, appInfo.getDownloadCount(), downloadCountText, downloadCountUnit);
		// Each advertisement is paired with the banner slot of the same index, which is made
		// visible, loaded from group.getHint() and given a click listener.
		if (appInfo.getAdvertisements() != null) {
			for (int i = 0; i < appInfo.getAdvertisements().length; i++) {
				final OptionGroup group = appInfo.getAdvertisements()[i];
				bannerViews[i].setVisibility(View.VISIBLE);
				new ImageController().loadImage(activity, bannerViews[i], group.getHint());
				bindBannerClick(bannerViews[i], group);
			}
		}
		categoryText.setText(String.valueOf(appInfo.getCategory()));
		new ImageLoadController().loadImage(activity, categoryButton, appInfo.getCategoryIcon(), Constants.bannerHeight);
		priceText.setText(GigUtils.getPriceText(activity, appInfo.getPrice(), appInfo.getRatingScore()));
		descValue.setText(appInfo.getDescription());
		changesValue.setText(appInfo.getRecentChanges());
		permissionValue.setText(appInfo.getPermissions());
		callValue.setText(appInfo.getCallDeveloper());
		smallRatingBar.setRating(appInfo.getRate());
		// A whole rating drops its decimal part: a rate of 4.0 displays as 4, while 3.5 displays
		// as 3.5.
		if ((int) appInfo.getRate() == (appInfo.getRate())) {
			smallRateText.setText(String.valueOf((int) appInfo.getRate()));
		} else {
			smallRateText.setText(String.valueOf(appInfo.getRate()));
		}
		commentsCountSmall.setText(String.valueOf(appInfo.getCommentCount()));
		// The screenshots array must be non-null; an empty one hides the grid. A missing video is
		// passed to GridViewController as an empty string.
		if (appInfo.getScreenshots().length > 0) {
			String videoUrl = "";
			if (appInfo.getVideo() != null) {
				videoUrl = appInfo.getVideo();
			}
			imagesGrid.setVisibility(View.VISIBLE);
			screenshotsAdapter = new GridViewController(activity, appInfo.getScreenshots(), imagesGrid, videoUrl);
			screenshotsAdapter.bindAdapter();
		} else {
			imagesGrid.setVisibility(View.GONE);
		}
		ArrayList<OrderSummary> otherApps = new ArrayList<OrderSummary>();
		if (appInfo.getDeveloperOtherApps() != null) {
			// Caps the developer's other items at Constants.maxRetryCount by copying the first
			// entries; with a cap of 5 and 8 items, items 0 to 4 are copied. A list at or under
			// the cap is used directly as the same list object, not a copy.
			if (appInfo.getDeveloperOtherApps().size() > Constants.maxRetryCount) {
				for (int i = 0; i < Constants.maxRetryCount; i++) {
					otherApps.add(appInfo.getDeveloperOtherApps().get(i));
				}
			} else {
				otherApps = appInfo.getDeveloperOtherApps();
			}
			if (otherApps.size() > 0) {
				otherAppsRelative.setVisibility(View.VISIBLE);
				otherAppsGrid.setVisibility(View.VISIBLE);
				otherAppsAdapter = new ListGridController(activity, otherApps, otherAppsGrid);
				otherAppsAdapter.populate();
			} else {
				otherAppsRelative.setVisibility(View.GONE);
				otherAppsGrid.setVisibility(View.GONE);
			}
		} else {
			otherAppsRelative.setVisibility(View.GONE);
			otherAppsGrid.setVisibility(View.GONE);
		}
		// Related items are shown without any cap; a null or empty list hides the section.
		if (appInfo.getRelatedApps() != null) {
			if (appInfo.getRelatedApps().size() > 0) {
				relatedAppsRelative.setVisibility(View.VISIBLE);
				relatedAppsGrid.setVisibility(View.VISIBLE);
				relatedAppsAdapter = new ListGridController(activity, appInfo.getRelatedApps(), relatedAppsGrid);
				relatedAppsAdapter.populate();
			} else {
				relatedAppsRelative.setVisibility(View.GONE);
				relatedAppsGrid.setVisibility(View.GONE);
			}
		} else {
			relatedAppsRelative.setVisibility(View.GONE);
			relatedAppsGrid.setVisibility(View.GONE);
		}
		appRate.setText(String.valueOf(appInfo.getRate()));
		commentsCount.setText((String.valueOf(appInfo.getCommentCount())) + " " + activity.getString(R.string.app_detail_comment));
		largeRatingBar.setRating(appInfo.getRate());
		// Each star bar's weight comes from that star's count relative to the total comment count,
		// computed in ViewAnimator.
		ViewAnimator.setWeightPercent(star1Chart, appInfo.getOneStarCount(), appInfo.getCommentCount());
		ViewAnimator.setWeightPercent(star2Chart, appInfo.getTwoStarCount(), appInfo.getCommentCount());
		ViewAnimator.setWeightPercent(star3Chart, appInfo.getThreeStarCount(), appInfo.getCommentCount());
		ViewAnimator.setWeightPercent(star4Chart, appInfo.getFourStarCount(), appInfo.getCommentCount());
		ViewAnimator.setWeightPercent(star5Chart, appInfo.getFiveStarCount(), appInfo.getCommentCount());
		// The changes, permissions and developer-contact sections are each hidden when their text
		// is null or empty, so none of them shows a bare title.
		if (appInfo.getRecentChanges() != null) {
			if (!appInfo.getRecentChanges().equals("")) {
				changesRelative.setVisibility(View.VISIBLE);
				changesValue.setVisibility(View.VISIBLE);
			} else {
				changesRelative.setVisibility(View.GONE);
				changesValue.setVisibility(View.GONE);
			}
		} else {
			changesRelative.setVisibility(View.GONE);
			changesValue.setVisibility(View.GONE);
		}
		if (appInfo.getPermissions() != null) {
			if (!appInfo.getPermissions().equals("")) {
				permissionRelative.setVisibility(View.VISIBLE);
				permissionValue.setVisibility(View.VISIBLE);
			} else {
				permissionRelative.setVisibility(View.GONE);
				permissionValue.setVisibility(View.GONE);
			}
		} else {
			permissionRelative.setVisibility(View.GONE);
			permissionValue.setVisibility(View.GONE);
		}
		if (appInfo.getCallDeveloper() != null) {
			if (!appInfo.getCallDeveloper().equals("")) {
				callRelative.setVisibility(View.VISIBLE);
				callValue.setVisibility(View.VISIBLE);
			} else {
				callRelative.setVisibility(View.GONE);
				callValue.setVisibility(View.GONE);
			}
		} else {
			callRelative.setVisibility(View.GONE);
			callValue.setVisibility(View.GONE);
		}
		// ----------- next process of app detail show completed -----------------------------------------------------------
		loadFirstComments(0);
		// Sets the progress bar, percentage and button label from the current download state;
		// handleDownloadAction later branches on this label text.
		DownloadUiHelper.refreshDownloadState(activity, appInfo, downloadProgressBar, downloadPercentText, downloadButton);
		// The minimum SDK arrives as a string; when the device level is below it, the download
		// button is replaced by the cannot-download text, so SDK_INT 16 with a minSdk of "19"
		// hides the button. A value that does not parse lands in the catch, which shows the
		// button.
		try {
			int levelInteger = Build.VERSION.SDK_INT;
			int bundleVersion = Integer.valueOf(appInfo.getMinSdk());
			if (levelInteger < bundleVersion) {
				downloadButton.setVisibility(View.GONE);
				cannotDownloadView.setVisibility(View.VISIBLE);
			} else {
				downloadButton.setVisibility(View.VISIBLE);
				cannotDownloadView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			downloadButton.setVisibility(View.VISIBLE);
			cannotDownloadView.setVisibility(View.GONE);
		}
		// INVISIBLE rather than GONE when the package is absent, so the button keeps its place in
		// the layout.
		if (GigUtils.getPackageInfoOrNull(activity, appInfo.getName()) != null) {
			uninstallButton.setVisibility(View.VISIBLE);
		} else {
			uninstallButton.setVisibility(View.INVISIBLE);
		}
		// Honours the flag from the launching intent; checkCommentPermission may show the sign-in
		// dialog or a message instead of the comment dialog.
		if (pendingCommentDialog) {
			checkCommentPermission(activity, 3, activity.getString(R.string.send_comment_but_not_install_app));
		}
		// Starts a new EnableCheckThread on every call, including redraws of an item that was
		// already loaded.
		startProgressThread();
	}

	private void bindBannerClick(ImageView imageView, final OptionGroup group) {
		imageView.setOnClickListener(new BannerClickListener(this, group));
	}

	/**
	 * Receives the PurchaseTask outcome; mode is the string the request sent, "credit" or
	 * "online". Result 1 finishes a credit purchase through handleBuyDone or opens the Buy screen
	 * with purchaseData, then closes the buy dialog. -3 is handled like success but with no
	 * message. -1, -2, -4 and -5 each show their own error text, -10 and any unlisted code show
	 * the generic buy error, and the buy dialog stays open in all of these. A null result repeats
	 * the same mode while the attempt is below 4.
	 */
	@Override
	public void onCategoryString(Integer result, KeyValuePair purchaseData, String mode, int attempt) {
		try {
			if (result != null) {
				// The progress dialog is closed for every non-null result before the code is
				// examined.
				dismissProgressDialog();
				switch (result) {
				case 1:
					if (mode.equals("credit")) {
						handleBuyDone(true, activity.getString(R.string.app_detail_done_payment));
					} else {
						openBuyActivity(purchaseData);
					}
					dismissBuyDialog();
					break;
				case -1:
					Toast.makeText(activity, activity.getResources().getString(R.string.buy_app_user_id_error), Toast.LENGTH_SHORT)
							.show();
					break;
				case -2:
					Toast.makeText(activity, activity.getResources().getString(R.string.buy_app_app_not_found_error),
							Toast.LENGTH_SHORT).show();
					break;
				case -3:
					handleBuyDone(true, "");
					dismissBuyDialog();
					break;
				case -4:
					Toast.makeText(activity, activity.getResources().getString(R.string.buy_app_not_enaugh_credite),
							Toast.LENGTH_SHORT).show();
					break;
				case -5:
					Toast.makeText(activity, activity.getResources().getString(R.string.buy_app_can_not_connect_to_bank_error),
							Toast.LENGTH_SHORT).show();
					break;
				case -10:
					Toast.makeText(activity, activity.getResources().getString(R.string.buy_app_unknown_error), Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(activity, activity.getResources().getString(R.string.buy_app_unknown_error), Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} else {
				// The retry picks the request method from the mode string, so a credit attempt is
				// never retried as an online one.
				if (attempt < 4) {
					if (mode.equals("credit")) {
						requestCreditPayment(attempt);
					} else {
						requestOnlinePayment(attempt);
					}
				} else {
					dismissProgressDialog();
					Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts PurchaseTask in online mode; apart from the mode string it matches
	 * requestCreditPayment, and both report to onCategoryString with their attempt number.
	 */
	public void requestOnlinePayment(int attempt) {
		try {
			if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
				showProgressDialog();
				PurchaseTask task = new PurchaseTask();
				if (activity != null && appInfo != null) {
					String deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					task.setParams(activity, GigUtils.getCurrentUserId(activity), GigUtils.getCurrentUserToken(activity),
							appInfo.getId(), "online", deviceId, attempt);
					task.listener = this;
					task.execute("");
				}
			} else {
				dismissProgressDialog();
				Toast.makeText(activity, activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			if (activity != null) {
				Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Credit-mode counterpart of requestOnlinePayment; on result 1, onCategoryString finishes
	 * through handleBuyDone instead of opening the Buy screen.
	 */
	public void requestCreditPayment(int attempt) {
		try {
			if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
				showProgressDialog();
				PurchaseTask task = new PurchaseTask();
				if (activity != null && appInfo != null) {
					String deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					task.setParams(activity, GigUtils.getCurrentUserId(activity), GigUtils.getCurrentUserToken(activity),
							appInfo.getId(), "credit", deviceId, attempt);
					task.listener = this;
					task.execute("");
				}
			} else {
				dismissProgressDialog();
				Toast.makeText(activity, activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			if (activity != null) {
				Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void startProgressThread() {
		new EnableCheckThread(this).start();
	}

	/**
	 * Marks the item available and runs the button's current action; an empty message skips the
	 * toast, which is how result -3 finishes without one. Nothing happens while appInfo is null.
	 */
	public void handleBuyDone(boolean setAppBySwitch, String message) {
		try {
			if (appInfo != null) {
				if (message.length() > 0) {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
				appInfo.setAvailable(true);
				handleDownloadAction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only RESULT_OK is processed. A result of "0" shows the payment error; any other value counts
	 * as paid, but the item is marked available only when the returned appId matches the loaded
	 * item, and a result for another item is ignored.
	 */
	private void handlePaymentResult(int resultCode, Intent resultData) {
		if (resultCode == Activity.RESULT_OK) {
			String paymentCode = resultData.getStringExtra("result");
			// The id comes back as a string and is parsed to a long before the comparison with the
			// loaded item.
			long productId = Long.valueOf(resultData.getStringExtra("appId"));
			if (paymentCode.equals("0")) {
				Toast.makeText(activity, activity.getString(R.string.app_detail_error_payment), Toast.LENGTH_LONG).show();
			} else if (appInfo != null) {
				if (appInfo.getId() == productId) {
					Toast.makeText(activity, activity.getString(R.string.app_detail_done_payment), Toast.LENGTH_LONG).show();
					appInfo.setAvailable(true);
					handleDownloadAction();
				}
			}
		}
	}

	/**
	 * Used after the sign-in result for request 2: redraws the favorite icon and lets
	 * DownloadUiHelper resume the download for the current item.
	 */
	public void updateDownloadButton() {
		refreshFavoriteIcon();
		DownloadUiHelper.resumeDownload(activity, appInfo, downloadButton);
	}

	/**
	 * Each set...Listener method attaches one click listener that holds this activity and calls
	 * back into it; onCreate installs them all.
	 */
	private void setRetryListener() {
		retryButton.setOnClickListener(new ReloadClickListener(this));
	}

	private void setBackListener() {
		backButton.setOnClickListener(new CloseClickListener(this));
	}

	private void setFavoriteListener() {
		favoriteButton.setOnClickListener(new FavoriteClickListener(this));
	}

	private void setOtherAppsListener() {
		otherAppsButton.setOnClickListener(new DeveloperAppsClickListener(this));
	}

	private void setNewCommentListener() {
		newCommentButton.setOnClickListener(new SendCommentClickListener(this));
	}

	private void setNewComplaintListener() {
		newComplaintButton.setOnClickListener(new SendComplaintClickListener(this));
	}

	private void setShareListener() {
		shareButton.setOnClickListener(new ShareAppClickListener(this));
	}

	private void setDownloadListener() {
		downloadButton.setOnClickListener(new InstallOrRunClickListener(this));
	}

	private void setUninstallListener() {
		uninstallButton.setOnClickListener(new UninstallClickListener(this));
	}

	/**
	 * The category row and the category icon get separate listeners.
	 */
	private void setCategoryListeners() {
		categoryLayout.setOnClickListener(new CategoryClickListener(this));
		categoryButton.setOnClickListener(new CategoryLinkClickListener(this));
	}

	@Override
	public void onBackPressed() {
		// Animations are stopped before the activity finishes, so none keep running against its
		// views.
		ViewAnimator.stopAnimations();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before readIntentExtras because loadAppInfo immediately touches the
		// layouts; the click listeners are attached afterwards, and the item data arrives later
		// through onAppDetail.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail_main);
		initViews();
		readIntentExtras(getIntent());
		setBackListener();
		setFavoriteListener();
		setOtherAppsListener();
		setRetryListener();
		setShareListener();
		setNewCommentListener();
		setNewComplaintListener();
		setCategoryListeners();
		setUninstallListener();
		setDownloadListener();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An intent for an item other than the one loaded starts a fresh AppDetail carrying the
		// new id and title with the comment flag off. The same item, or any intent that arrives
		// before appInfo is loaded, is ignored, and an intent with no extras throws into the
		// catch.
		try {
			long newAppId = intent.getExtras().getLong(Constants.appIdKey);
			if (appInfo != null && appInfo.getId() != newAppId) {
				Intent launch = new Intent(activity, AppDetail.class);
				launch.putExtra(Constants.appIdKey, newAppId);
				launch.putExtra(Constants.appTitleKey, intent.getExtras().getString(Constants.appTitleKey));
				launch.putExtra(Constants.showCommentDialogKey, false);
				activity.startActivity(launch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so progress broadcasts only reach this screen
		// while it is in the foreground.
		unregisterReceiver(downloadReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			registerReceiver(downloadReceiver, new IntentFilter("gig.updateProgress.receiver"));
			// Resyncs the download state and the uninstall button, since the package may have been
			// installed or removed while the screen was paused; before appInfo is loaded the
			// package lookup throws and the catch lets onResume finish.
			DownloadUiHelper.refreshDownloadState(activity, appInfo, downloadProgressBar, downloadPercentText, downloadButton);
			if (GigUtils.getPackageInfoOrNull(activity, appInfo.getName()) != null) {
				uninstallButton.setVisibility(View.VISIBLE);
			} else {
				uninstallButton.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		// Reports screen start and stop to the Google Analytics EasyTracker in step with the
		// activity lifecycle.
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	private void showProgressDialog() {
		// Reuses a dialog that is still held and does nothing if it is already showing, so
		// repeated retries do not stack progress dialogs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
		}
		try {
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(activity.getString(R.string.app_detail_Please_Wait));
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissProgressDialog() {
		try {
			// The field is cleared only when a showing dialog is dismissed; a dialog that is held
			// but not showing stays referenced and is reused by the next showProgressDialog.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for the buy dialog; it is called after purchase result 1 or -3.
	 */
	private void dismissBuyDialog() {
		try {
			if (buyDialog != null) {
				if (buyDialog.isShowing()) {
					buyDialog.dismiss();
					buyDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches only when the item holds no cached comments, asking for the page at offset 0; when
	 * comments are already held, as on a redraw, they are rebound to the new adapter instead.
	 * Offline it only shows a toast.
	 */
	private void loadFirstComments(int attempt) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			if (appInfo != null && appInfo.getComments().size() == 0) {
				CommentsTask task = new CommentsTask();
				if (appInfo != null) {
					task.configure(activity, LoadMode.FIRST_TIME_GET_DATA, appInfo.getId(), appInfo.getComments().size(), attempt);
					task.listener = this;
					task.execute("");
				}
			} else {
				showCommentsList();
			}
		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called when a page of comments has been loaded; updates the list or retries.
	 */

	@Override
	public void onComments(ArrayList comments, LoadMode callerMethod, int attempt) {
		// Each page is appended to the item's comment list, the single store that the adapter is
		// rebuilt from. First-load pages go to showCommentsList, which also installs the scroll
		// listener, and scroll pages go to refreshCommentsList. A failed load retries through the
		// method that started it while the attempt is below 4; results that arrive while appInfo
		// is null are dropped.
		if (appInfo != null) {
			if (comments != null) {
				appInfo.getComments().addAll(comments);
				if (callerMethod.equals(LoadMode.FIRST_TIME_GET_DATA)) {
					showCommentsList();
				} else {
					refreshCommentsList();
				}
			} else {
				if (attempt < 4) {
					if (callerMethod.equals(LoadMode.FIRST_TIME_GET_DATA)) {
						loadFirstComments(attempt);
					} else {
						loadMoreComments(attempt);
					}
				} else {
					if (callerMethod.equals(LoadMode.FIRST_TIME_GET_DATA)) {
						Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT)
								.show();
					}
					// After the last retry only a first load shows a toast, but the spinner is
					// hidden in both cases.
					loadingBar.setVisibility(View.GONE);
				}
			}
		}
	}

	public void showCommentsList() {
		// With zero comments nothing is bound and no scroll listener is set, so an item without
		// comments never gets a scroll listener.
		if (appInfo != null && appInfo.getComments().size() > 0) {
			if (commentAdapter != null) {
				commentAdapter.clear();
				if (appInfo != null && appInfo.getComments().size() > 0) {
					GigUtils.addAllItems(commentAdapter, appInfo.getComments());
				}
				// Called again on every rebind; setOnScrollListener replaces the previous listener
				// rather than adding another.
				setScrollListener();
			}
		}
	}

	private void setScrollListener() {
		commentsList.setOnScrollListener(new ScrollLoadListener(this));
	}

	public void loadMoreComments(int attempt) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			if (appInfo != null) {
				// Records the count before the request so refreshCommentsList can spot a short
				// page; the offset sent is the current count, so with 20 comments held the next
				// page starts at 20.
				commentCountBeforeLoad = appInfo.getComments().size();
				CommentsTask task = new CommentsTask();
				if (appInfo != null) {
					task.configure(activity, LoadMode.END_OF_SCROLL_GET_DATA, appInfo.getId(), appInfo.getComments().size(), attempt);
					task.listener = this;
					task.execute("");
				}
				loadingBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the adapter from the full comment list. When the new total is below the count
	 * before the load plus Constants.defaultPageSize, the page was short and listEnded is set:
	 * with 20 held before, a page size of 10 and 27 after, 27 is below 30, so the list ends.
	 */
	public void refreshCommentsList() {
		if (commentAdapter != null && appInfo != null) {
			commentAdapter.clear();
			GigUtils.addAllItems(commentAdapter, appInfo.getComments());
			if (appInfo != null && !listEnded) {
				if (appInfo.getComments().size() < commentCountBeforeLoad + Constants.defaultPageSize) {
					listEnded = true;
				}
			}
			// Re-armed after every merged page, whether or not the list has ended.
			canLoadMore = true;
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends commentRate and commentText, which must be set before the call; retries from
	 * onCommentSent reuse the same values. The spinner stays visible until onCommentSent.
	 */
	final void submitComment(int attempt) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			if (appInfo != null) {
				AddCommentTask task = new AddCommentTask();
				if (activity != null && appInfo != null) {
					String deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					if (task != null) {
						task.configure(activity, GigUtils.getCurrentUserId(activity), GigUtils.getCurrentUserToken(activity),
								appInfo.getId(), commentRate, commentText, deviceId, attempt);
						task.listener = this;
						task.execute("");
					}
				}
				loadingBar.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.No_Network), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCommentSent(Boolean sent, long appId, int attempt) {
		// Hidden for every reply; a null reply is retried with the reported attempt until it
		// reaches 4.
		loadingBar.setVisibility(View.INVISIBLE);
		if (sent != null) {
			handleCommentSent(sent, appId);
		} else {
			if (attempt < 4) {
				submitComment(attempt);
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Acts only when the reply is for the loaded item; a false result shows the error_favorite
	 * text, the same text used for favorite failures.
	 */
	public void handleCommentSent(boolean sent, long appId) {
		if (appInfo != null) {
			if (appId == appInfo.getId()) {
				if (sent) {
					if (activity != null) {
						Toast.makeText(activity, activity.getString(R.string.done_send_comment), Toast.LENGTH_LONG).show();
					}
				} else {
					if (activity != null) {
						Toast.makeText(activity, activity.getString(R.string.error_favorite), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Builds a new dialog into commentDialog on every call, with the keyboard hidden when it
	 * opens; the send button's listener receives the rating bar and text view to read when it is
	 * pressed.
	 */
	public void showCommentDialog() {
		commentDialog = new Dialog(activity, R.style.ShowVideo_Theme);
		commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commentDialog.setContentView(R.layout.send_comment_dialog);
		commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Button commentBtn = (Button) commentDialog.findViewById(R.id.send_comment_dialog_send_btn);
		TextView rateTV = (TextView) commentDialog.findViewById(R.id.send_comment_dialog_rate_txt);
		RatingBar ratingBar = (RatingBar) commentDialog.findViewById(R.id.send_comment_dialog_rate);
		TextView commentEt = (TextView) commentDialog.findViewById(R.id.send_comment_dialog_comment);
		TextView descTV = (TextView) commentDialog.findViewById(R.id.send_comment_dialog_desc_txt);
		rateTV.setTypeface(GigUtils.getAppTypeface(activity));
		rateTV.setTextSize(Constants.dialogLabelTextSize);
		commentEt.setTypeface(GigUtils.getAppTypeface(activity));
		commentEt.setTextSize(Constants.dialogTextSize);
		descTV.setTypeface(GigUtils.getAppTypeface(activity));
		descTV.setTextSize(Constants.dialogLabelTextSize);
		commentBtn.setTypeface(GigUtils.getAppTypeface(activity));
		commentBtn.setTextSize(Constants.dialogTextSize);
		commentBtn.setOnClickListener(new RatingSubmitClickListener(this, ratingBar, commentEt));
		commentDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 14 comes from openBuyActivity. The other codes arrive after a sign-in flow and
		// are skipped unless the user is now logged in: each refreshes the favorite and
		// availability flags from the result extras, then resumes the pending action, with 2
		// updating the download button, 3 and 4 rechecking comment or complaint permission, 5
		// toggling the favorite and 11 restarting the download-or-buy flow.
		switch (requestCode) {
		case 14:
			handlePaymentResult(resultCode, data);
			break;
		case 2:
			if (GigUtils.isUserLoggedIn(activity)) {
				// Missing data or extras, or a null appInfo, throws into the empty catch, and the
				// follow-up action after it still runs.
				try {
					boolean isFavored = data.getExtras().getBoolean("isFavorite", false);
					appInfo.setFeatured(isFavored);
					boolean isPaided = data.getExtras().getBoolean("isDownloadLater", false);
					appInfo.setAvailable(isPaided);
				} catch (Exception e) {
				}
				updateDownloadButton();
			}
			break;
		case 3:
			if (GigUtils.isUserLoggedIn(activity)) {
				try {
					boolean isFavored = data.getExtras().getBoolean("isFavorite", false);
					appInfo.setFeatured(isFavored);
					boolean isPaided = data.getExtras().getBoolean("isDownloadLater", false);
					appInfo.setAvailable(isPaided);
				} catch (Exception e) {
				}
				refreshFavoriteIcon();
				// Codes 3 and 4 are the same values checkCommentPermission passes as mode to
				// createSignInDialog.
				checkCommentPermission(activity, 3,
						activity.getString(R.string.send_comment_but_not_install_app));
			}
			break;
		case 4:
			if (GigUtils.isUserLoggedIn(activity)) {
				try {
					boolean isFavored = data.getExtras().getBoolean("isFavorite", false);
					appInfo.setFeatured(isFavored);
					boolean isPaided = data.getExtras().getBoolean("isDownloadLater", false);
					appInfo.setAvailable(isPaided);
				} catch (Exception e) {
				}
				refreshFavoriteIcon();
				checkCommentPermission(activity, 4,
						activity.getString(R.string.send_complaint_but_not_install_app));
			}
			break;
		case 5:
			if (GigUtils.isUserLoggedIn(activity)) {
				try {
					boolean isFavored = data.getExtras().getBoolean("isFavorite", false);
					appInfo.setFeatured(isFavored);
					boolean isPaided = data.getExtras().getBoolean("isDownloadLater", false);
					appInfo.setAvailable(isPaided);
				} catch (Exception e) {
				}
				toggleFavorite(0);
			}
			break;
		case 11:
			if (GigUtils.isUserLoggedIn(activity)) {
				try {
					boolean isFavored = data.getExtras().getBoolean("isFavorite", false);
					appInfo.setFeatured(isFavored);
					boolean isPaided = data.getExtras().getBoolean("isDownloadLater", false);
					appInfo.setAvailable(isPaided);
				} catch (Exception e) {
				}
				startDownloadOrBuy();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Mirror of handleCommentSent for complaints: it acts only for the loaded item and shows the
	 * done or error text.
	 */
	public void handleComplaintSent(boolean sent, long appId) {
		if (appInfo != null) {
			if (appId == appInfo.getId()) {
				if (sent) {
					if (activity != null) {
						Toast.makeText(activity, activity.getString(R.string.done_send_complaint), Toast.LENGTH_LONG).show();
					}
				} else {
					if (activity != null) {
						Toast.makeText(activity, activity.getString(R.string.error_favorite), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Reuses the commentDialog field, so only the most recent comment or complaint dialog is
	 * referenced.
	 */
	public void showComplaintDialog() {
		commentDialog = new Dialog(activity, R.style.ShowVideo_Theme);
		commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commentDialog.setContentView(R.layout.send_complaint_dialog);
		commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Button commentBtn = (Button) commentDialog.findViewById(R.id.send_complaint_dialog_send_btn);
		TextView commentEt = (TextView) commentDialog.findViewById(R.id.send_complaint_dialog_complaint);
		RadioGroup rGroup = (RadioGroup) commentDialog.findViewById(R.id.send_complaint_dialog_radio_group);
		// Every child of the radio group is cast to RadioButton for styling, so the group must
		// contain radio buttons only.
		for (int x = 0; x < rGroup.getChildCount(); x++) {
			((RadioButton) rGroup.getChildAt(x)).setTypeface(GigUtils.getAppTypeface(activity));
			((RadioButton) rGroup.getChildAt(x)).setTextSize(Constants.mediumTextSize);
		}
		commentEt.setTypeface(GigUtils.getAppTypeface(activity));
		commentEt.setTextSize(Constants.mediumTextSize);
		commentBtn.setTypeface(GigUtils.getAppTypeface(activity));
		commentBtn.setTextSize(Constants.mediumTextSize);
		commentBtn.setOnClickListener(new ComplaintSubmitClickListener(this, rGroup, commentEt));
		commentDialog.show();
	}

	/**
	 * Sends complaintTitle and complaintText with Constants.codeOne through ContactTask; the
	 * spinner stays visible until onContactSent, which retries through here with the reported
	 * attempt.
	 */
	final void submitComplaint(int attempt) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			if (appInfo != null) {
				ContactTask task = new ContactTask();
				if (appInfo != null && task != null) {
					// A null or empty text is replaced with a default string; the replacement
					// stays in the field, so retries send it too.
					if (complaintText == null || complaintText.length() == 0) {
						complaintText = activity.getString(R.string.app_detail_no_complaint_text);
					}
					task.setup(activity, GigUtils.getCurrentUserId(activity), GigUtils.getCurrentUserToken(activity),
							appInfo.getId(), complaintTitle, complaintText, Constants.codeOne, attempt);
					task.callback = this;
					task.execute("");
				}
				loadingBar.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.No_Network), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onContactSent(Boolean sent, long appId, int attempt) {
		// Hidden for every reply; a null reply is retried until the reported attempt reaches 4.
		loadingBar.setVisibility(View.INVISIBLE);
		if (sent != null) {
			handleComplaintSent(sent, appId);
		} else {
			if (attempt < 4) {
				submitComplaint(attempt);
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Redraws the icon from the item's featured flag, and does nothing before appInfo is loaded.
	 */
	public void refreshFavoriteIcon() {
		try {
			if (appInfo != null) {
				if (favoriteButton != null) {
					ViewAnimator.setFavoriteIcon(appInfo.getFeatured(), favoriteButton);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the toggle request; the server call decides the new state, and handleFavoriteToggle
	 * flips the local flag only after a success reply.
	 */
	public void toggleFavorite(final int attempt) {
		if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
			if (appInfo != null) {
				ViewAnimator.setFavoriteIcon(appInfo.getFeatured(), favoriteButton);
				// Only an enabled button is disabled and animated, so retries, which find it
				// already disabled, do not restart the animation; it stays disabled until onFaved
				// gives up or handleFavoriteToggle runs for this item.
				if (favoriteButton.isEnabled()) {
					favoriteButton.setEnabled(false);
					ViewAnimator.startLoadingAnimation(activity, favoriteButton, R.anim.load_animaton_for_favorite_icon);
				}
				FavedTask task = new FavedTask();
				if (activity != null && appInfo != null) {
					task.setup(activity, GigUtils.getCurrentUserId(activity), GigUtils.getCurrentUserToken(activity), appInfo.getId(), attempt);
					task.callback = this;
					task.execute("");
				}
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.No_Network), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onFaved(Boolean success, long appId, int attempt) {
		// On the final failed attempt the button is re-enabled, the animation stopped and the icon
		// redrawn from the unchanged flag.
		if (success != null) {
			handleFavoriteToggle(success, appId);
		} else {
			if (attempt < 4) {
				toggleFavorite(attempt);
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.error_and_retry), Toast.LENGTH_SHORT).show();
				favoriteButton.setEnabled(true);
				ViewAnimator.stopLoadingAnimation();
				ViewAnimator.setFavoriteIcon(appInfo.getFeatured(), favoriteButton);
			}
		}
	}

	/**
	 * The featured flag is flipped only on success and kept as it was on failure; in both cases
	 * the button is re-enabled and the icon redrawn. A reply for another item id leaves the button
	 * disabled.
	 */
	private void handleFavoriteToggle(boolean success, long appId) {
		if (appInfo != null) {
			if (appId == appInfo.getId()) {
				favoriteButton.setEnabled(true);
				ViewAnimator.stopLoadingAnimation();
				if (success) {
					appInfo.setFeatured(!appInfo.getFeatured());
					if (activity != null) {
						Toast.makeText(activity, activity.getString(R.string.done_favorite), Toast.LENGTH_LONG).show();
					}
				} else {
					appInfo.setFeatured(appInfo.getFeatured());
					if (activity != null) {
						Toast.makeText(activity, activity.getString(R.string.error_favorite), Toast.LENGTH_LONG).show();
					}
				}
				ViewAnimator.setFavoriteIcon(appInfo.getFeatured(), favoriteButton);
			}
		}
	}

		/**
		 * Checks run in a fixed order: sign-in first, then a package status of 3, which shows the
		 * caller's message, then for comments (mode 3) the unbought test, and finally the comment
		 * or complaint dialog. Any mode other than 3 ends at the complaint dialog.
		 */
		public void checkCommentPermission(Activity activity, int mode, String notInstalledMessage) {
			if (appInfo != null) {
				// The status is read before the sign-in test but used only after it passes.
				int appStatus = GigUtils.getPackageStatus(activity, appInfo.getName(), appInfo.getQuantity());
				if (!GigUtils.isUserLoggedIn(activity)) {
					signInDialog = GigUtils.createSignInDialog(activity, mode, appInfo.getId());
					signInDialog.show();
				} else if (appStatus == 3) {
					Toast.makeText(activity, notInstalledMessage, Toast.LENGTH_LONG).show();
				} else if (mode == 3 && !appInfo.getAvailable() && appInfo.getRatingScore() == 1) {
					Toast.makeText(activity, activity.getString(R.string.send_comment_but_not_buy_app), Toast.LENGTH_LONG).show();
				} else if (mode == 3) {
					showCommentDialog();
				} else {
					showComplaintDialog();
				}
			}
		}

		/**
		 * Dispatches on the download button's current label, so the label set by DownloadUiHelper
		 * acts as the state: stopped and init both send the stop broadcast with 3, download,
		 * continue and update start a download if allowed, run launches the package, setup opens
		 * the downloaded file, and waiting in queue cancels. A label matching none of these does
		 * nothing. The progress dialog is dismissed first because the credit and purchase paths
		 * end here.
		 */
		private void handleDownloadAction() {
			dismissProgressDialog();
			if (downloadButton.getText().toString().equals(activity.getString(R.string.download_status_stoped))) {
				DownloadUiHelper.broadcastStopDownload(activity, appInfo, 3);
			} else if (downloadButton.getText().toString().equals(activity.getString(R.string.download_status_init))) {
				DownloadUiHelper.broadcastStopDownload(activity, appInfo, 3);
			} else if (downloadButton.getText().toString().equals(activity.getString(R.string.download_status_download))
					|| downloadButton.getText().toString().equals(activity.getString(R.string.download_status_continue))) {
				DownloadUiHelper.startDownloadIfAllowed(activity, appInfo, downloadButton);
			} else if (downloadButton.getText().toString().equals(activity.getString(R.string.download_status_update))) {
				DownloadUiHelper.startDownloadIfAllowed(activity, appInfo, downloadButton);
			} else if (downloadButton.getText().toString().equals(activity.getString(R.string.download_status_run))) {
				DownloadUiHelper.launchApp(activity, appInfo.getName());
			} else if (downloadButton.getText().toString().equals(activity.getString(R.string.download_status_setup))) {
				// If the downloaded file cannot be opened, the state is refreshed and the whole
				// flow restarts, which rechecks the install and purchase status.
				if (!DownloadUiHelper.openDownloadedFile(activity, appInfo, downloadButton)) {
					DownloadUiHelper.refreshDownloadState(activity, appInfo, downloadProgressBar, downloadPercentText, downloadButton);
					startDownloadOrBuy();
				}
			} else if (downloadButton.getText().toString().equals(activity.getString(R.string.download_status_wait_in_queue))) {
				DownloadUiHelper.cancelDownload(activity, appInfo, downloadProgressBar, downloadPercentText, downloadButton);
			}
		}
}
