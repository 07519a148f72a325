/*
 * Static helpers for an Android app store client: building themed yes/no dialogs, sizing views and
 * choosing image URLs and layout resource sets by screen size, picking storage paths, reading
 * network state and download rules, and installing downloaded packages. Most screen-dependent
 * helpers call getScreenDiagonal and branch on the diagonal rounded to whole inches.
 * initDimensions writes scaled sizes into shared static Constants fields that the dialog builders
 * read later, so it must run before any dialog is built. Zip packages go through a chain:
 * unzipAndInstall starts a background extraction and a 500 ms polling timer, and removeApkFromZip
 * and extractObbFiles take the same ZipFile and ProgressMonitor and schedule their own polling
 * tasks. Preferences are read and written through the default SharedPreferences, and writes use
 * commit.
 */
package ir.pridarex.util;

import static ir.pridarex.util.Constants.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jess.ui.TwoWayGridView;

import ir.pridarex.R;
import ir.pridarex.adapter.ImageCache;
import ir.pridarex.controller.AppInstallOrUnsitallBroadcastReceiver;
import ir.pridarex.controller.CommentAdapter;
import ir.pridarex.controller.ItemListController;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.database.NotificationDao;
import ir.pridarex.database.SettingDao;
import ir.pridarex.database.UserAccountTable;
import ir.pridarex.download.DownloadService;
import ir.pridarex.download.DownloadStarter;
import ir.pridarex.download.FileDownloader;
import ir.pridarex.model.ArticleSummary;
import ir.pridarex.model.ColorValue;
import ir.pridarex.model.EventInfo;
import ir.pridarex.model.ItemState;
import ir.pridarex.model.LayoutMetrics;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.model.PageCursor;
import ir.pridarex.model.RegionRecord;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;

/**
 * Utility class for generic helper methods.
 */
public class GigUtils {

	/**
	 * Converts a dp value to pixels.
	 * 
	 * @param dp
	 *            the value in dp
	 * @param context
	 *            application context
	 * @return the value in pixels
	 */
	public static int dpToPx(final float dp, final Context context) {
		// Scales by densityDpi over the 160 dpi baseline and then truncates toward zero. For
		// example, 10 dp at 480 dpi gives 10 × 3 = 30 px, and 1.5 dp at 240 dpi gives 2.25, which
		// becomes 2.
		return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
	}

	/**
	 * @param activity
	 *            the activity
	 * @param isRow
	 *            indicates row call
	 * @return the dimensions
	 */
	public static int getScreenSizeDimen(final Activity activity,
			final boolean isRow) {
		// The diagonal is a whole number, so the "> 4 and < 6" bucket matches only 5, the large
		// bucket covers 6 to 8, and 9 and up get the XL value. isRow selects the button-height
		// constant; otherwise the dialog-width constant is returned.
		final int screenSize = getScreenDiagonal(activity);
		int result;
		if (screenSize <= 4) {
			result = (isRow) ? buttonHeightSmall : dialogWidthSmall;
		} else if (screenSize > 4 && screenSize < 6) {
			result = (isRow) ? buttonHeightMedium : dialogWidthMedium;
		} else if (screenSize >= 6 && screenSize < 9) {
			result = (isRow) ? buttonHeightLarge : dialogWidthLarge;
		} else {
			result = (isRow) ? buttonHeightXL : dialogWidthXL;
		}

		return result;
	}

	/**
	 * Creates the sign in or sign up dialog.
	 * 
	 * @param activity
	 *            the Activity
	 * @param requestCode
	 *            the request code
	 * @param appId
	 *            the app ID
	 * @return the created dialog
	 */
	public static Dialog createSignInDialog(final Activity activity,
			final int requestCode, final long appId) {
		// The dialog is built but never shown here, so the caller must call show().
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content has been set.
		Dialog signInDialog = new Dialog(activity, R.style.ShowVideo_Theme);
		signInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		signInDialog.setContentView(R.layout.sign_in_or_sign_up_dialog);

		Button signInButton = (Button) signInDialog
				.findViewById(R.id.sign_in_or_sign_up_dialog_sign_in);
		Button signUpButton = (Button) signInDialog
				.findViewById(R.id.sign_in_or_sign_up_dialog_sign_up);
		TextView titleTextView = (TextView) signInDialog
				.findViewById(R.id.sign_in_or_sign_up_dialog_title);

		// Each getAppTypeface call loads a new Typeface from assets, so this dialog loads the font
		// three times. The text size is the shared gridTextSize, which holds a scaled value only
		// after initDimensions has run.
		signInButton.setTypeface(GigUtils.getAppTypeface(activity));
		signInButton.setTextSize(gridTextSize);

		signUpButton.setTypeface(GigUtils.getAppTypeface(activity));
		signUpButton.setTextSize(gridTextSize);

		titleTextView.setTypeface(GigUtils.getAppTypeface(activity));
		titleTextView.setTextSize(gridTextSize);

		// Both listeners get the dialog so they can close it. The sign-in listener also gets
		// appId, but the sign-up listener gets only the activity, the request code and the dialog.
		signInButton.setOnClickListener(new LoginClickListener(activity,
				requestCode, appId, signInDialog));

		signUpButton.setOnClickListener(new RegistrationClickListener(activity,
				requestCode, signInDialog));

		return signInDialog;
	}

	/**
	 * Creates the delete download history dialog.
	 * 
	 * @param activity
	 *            the Activity
	 * @param appId
	 *            the app ID, or -1 for the whole history
	 * @return the created dialog
	 */
	public static Dialog createDeleteHistoryDialog(final Activity activity,
			final long appId) {

		// This uses the same generic yes/no layout as the update, update-all and QR dialogs. Only
		// the title, the message and the two listeners differ, so a change to that layout's view
		// IDs affects all four builders.
		final Dialog deleteHistoryDialog = new Dialog(activity,
				R.style.ShowVideo_Theme);
		deleteHistoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteHistoryDialog.setContentView(R.layout.cancel_show_notification_dialog);

		Button okButton = (Button) deleteHistoryDialog
				.findViewById(R.id.cancel_show_notification_dialog_yes);
		Button cancelButton = (Button) deleteHistoryDialog
				.findViewById(R.id.cancel_show_notification_dialog_no);
		TextView title = (TextView) deleteHistoryDialog
				.findViewById(R.id.cancel_show_notification_dialog_title);
		TextView message = (TextView) deleteHistoryDialog
				.findViewById(R.id.cancel_show_notification_dialog_message);

		// The title text is set first and styled later. The order does not matter because typeface
		// and size are independent of the text.
		title.setText(activity.getString(R.string.delete_download_history_title));

		okButton.setTypeface(GigUtils.getAppTypeface(activity));
		okButton.setTextSize(gridTextSize);

		cancelButton.setTypeface(GigUtils.getAppTypeface(activity));
		cancelButton.setTextSize(gridTextSize);

		message.setTypeface(GigUtils.getAppTypeface(activity));
		message.setTextSize(gridTextSize);
		// -1 is the sentinel for the whole history and picks the "delete all" message. The same
		// appId goes to DeleteClickListener, so the scope the message announces is the scope the
		// listener receives.
		if (appId == -1) {
			message.setText(activity
					.getString(R.string.delete_all_download_history));
		} else {
			message.setText(activity
					.getString(R.string.delete_download_history));
		}

		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(gridTextSize);

		// The cancel button only dismisses the dialog and passes no data, so declining leaves the
		// history as it is.
		cancelButton
				.setOnClickListener(new DismissClickListener(deleteHistoryDialog));

		okButton.setOnClickListener(new DeleteClickListener(appId, activity,
				deleteHistoryDialog));

		return deleteHistoryDialog;
	}

	/**
	 * @param activity
	 *            the Activity
	 * @param appId
	 *            the app ID
	 * @param listToCheckState
	 *            the list to check state
	 * @param dbController
	 *            the controller
	 * @return the created dialog
	 */
	public static Dialog createUpdateDialog(final Activity activity,
			final long appId, final ArrayList listToCheckState,
			final ItemListController dbController) {

		// The message is picked once, at build time, from NotificationDao's per-app flag. If that
		// flag changes while the dialog is open, the text is not updated.
		final Dialog updateDialog = new Dialog(activity, R.style.ShowVideo_Theme);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setContentView(R.layout.cancel_show_notification_dialog);

		Button okButton = (Button) updateDialog
				.findViewById(R.id.cancel_show_notification_dialog_yes);
		Button cancelButton = (Button) updateDialog
				.findViewById(R.id.cancel_show_notification_dialog_no);
		TextView title = (TextView) updateDialog
				.findViewById(R.id.cancel_show_notification_dialog_title);
		TextView message = (TextView) updateDialog
				.findViewById(R.id.cancel_show_notification_dialog_message);

		okButton.setTypeface(GigUtils.getAppTypeface(activity));
		okButton.setTextSize(gridTextSize);

		cancelButton.setTypeface(GigUtils.getAppTypeface(activity));
		cancelButton.setTextSize(gridTextSize);

		message.setTypeface(GigUtils.getAppTypeface(activity));
		message.setTextSize(gridTextSize);
		// The flag lookup takes the activity and appId, so each app gets its own message. The two
		// string resources are the only outcomes; there is no third text for a lookup failure.
		if (NotificationDao
				.isNotificationShown(activity, appId)) {
			message.setText(activity
					.getString(R.string.update_show_notification_update));
		} else {
			message.setText(activity
					.getString(R.string.update_cancel_show_notification_update));
		}

		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(gridTextSize);
		// Unlike the delete dialog, the title text is set after styling. The final appearance is
		// the same either way.
		title.setText(activity.getString(R.string.update_title));

		cancelButton.setOnClickListener(new DialogDismissListener(updateDialog));

		// The ok listener gets the appId, the list controller and the list to check, together with
		// the dialog. The cancel button only dismisses the dialog through DialogDismissListener.
		okButton.setOnClickListener(new NotificationToggleClickListener(activity, appId,
				dbController, listToCheckState, updateDialog));

		return updateDialog;
	}

	/**
	 * @param mainActivity
	 *            the Activity
	 * @param cursor
	 *            the cursor
	 * @return the created dialog
	 */
	public static Dialog createGigUpdateDialog(final Activity mainActivity,
			final PageCursor cursor) {
		// This dialog has only a download button and no cancel button, so closing it depends on
		// setCancelable and the key listener attached below.
		final Dialog gigDialog = new Dialog(mainActivity,
				R.style.ShowVideo_Theme);
		gigDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		gigDialog.setContentView(R.layout.update_gig_dialog);

		Button okButton = (Button) gigDialog
				.findViewById(R.id.update_gig_dialog_download);
		TextView title = (TextView) gigDialog
				.findViewById(R.id.update_gig_dialog_title);
		TextView message = (TextView) gigDialog
				.findViewById(R.id.update_gig_dialog_message);

		okButton.setTypeface(GigUtils.getAppTypeface(mainActivity));
		okButton.setTextSize(Constants.gridTextSize);
		title.setTypeface(GigUtils.getAppTypeface(mainActivity));
		title.setTextSize(Constants.gridTextSize);
		message.setTypeface(GigUtils.getAppTypeface(mainActivity));
		message.setTextSize(Constants.gridTextSize);

		okButton.setOnClickListener(new DownloadDialogClickListener(
				mainActivity, cursor, gigDialog));

		// Any non-zero force value makes the dialog non-cancelable, so back presses and taps
		// outside it do not close it on their own. A force value of 0 lets the user cancel.
		if (cursor.getForce() != 0) {
			gigDialog.setCancelable(false);
		} else {
			gigDialog.setCancelable(true);
		}

		// The key listener is attached whatever the force value is, and it gets the cursor.
		// Back-key handling therefore always goes through BackPressListener, even when the dialog
		// is cancelable.
		gigDialog.setOnKeyListener(
				new BackPressListener(mainActivity, cursor, gigDialog));

		return gigDialog;
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @param updateData
	 *            the update data
	 * @param updateAllButton
	 *            the "update all" button
	 * @return the created dialog
	 */
	public static Dialog createUpdateAllDialog(final Activity activity,
			final ArrayList updateData, final ImageButton updateAllButton) {
		// Active downloads are checked once, before the dialog is built. The message and
		// UpdateDialogClickListener both get this same snapshot, so if downloads start or stop
		// while the dialog is open, both still reflect the moment it was created.
		final boolean hasDownloadedApp = GigUtils.hasActiveDownloads(activity,
				updateData);

		final Dialog updateAllDialog = new Dialog(activity,
				R.style.ShowVideo_Theme);
		updateAllDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateAllDialog.setContentView(R.layout.cancel_show_notification_dialog);

		Button okButton = (Button) updateAllDialog
				.findViewById(R.id.cancel_show_notification_dialog_yes);
		Button cancelButton = (Button) updateAllDialog
				.findViewById(R.id.cancel_show_notification_dialog_no);
		TextView title = (TextView) updateAllDialog
				.findViewById(R.id.cancel_show_notification_dialog_title);
		TextView message = (TextView) updateAllDialog
				.findViewById(R.id.cancel_show_notification_dialog_message);

		okButton.setTypeface(GigUtils.getAppTypeface(activity));
		okButton.setTextSize(gridTextSize);

		cancelButton.setTypeface(GigUtils.getAppTypeface(activity));
		cancelButton.setTextSize(gridTextSize);

		message.setTypeface(GigUtils.getAppTypeface(activity));
		message.setTextSize(gridTextSize);

		// If any listed app has page count 1 or 2 in the download table, the dialog offers to
		// cancel all updates; otherwise it offers to update all.
		if (hasDownloadedApp) {
			message.setText(activity.getString(R.string.cancel_all_update));
		} else {
			message.setText(activity.getString(R.string.update_all));
		}

		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(gridTextSize);
		title.setText(activity.getString(R.string.update_title));

		cancelButton
				.setOnClickListener(new DialogCloseListener(updateAllDialog));

		// The listener gets the update-all button so it can refresh the button's icon.
		// updateAllButton is the helper in this file that picks that icon.
		okButton.setOnClickListener(new UpdateDialogClickListener(
				hasDownloadedApp, activity, updateData, updateAllButton,
				updateAllDialog));

		return updateAllDialog;
	}

	/**
	 * Gets the type of network currently connected.
	 * 
	 * @param context
	 *            application context
	 * @return the network type
	 */
	public static NetworkType getNetworkType(final Context context) {
		// The variable starts as null, but every path below assigns it, so the method never
		// returns null.
		NetworkType networkType = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// a device without a mobile radio (a WiFi-only tablet) has no mobile network info
			State gprsStatus = mobileInfo == null ? State.UNKNOWN : mobileInfo.getState();
			// The Wi-Fi NetworkInfo is used without a null check. If getNetworkInfo returns null,
			// the NullPointerException falls into the catch below and the result is NONETWORK.
			State wifiStatus = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();

			// Wi-Fi is checked first, so it wins even when mobile data is also up. CONNECTING
			// counts the same as CONNECTED: Wi-Fi CONNECTING with mobile CONNECTED gives WIFI.
			if (wifiStatus == NetworkInfo.State.CONNECTED
					|| wifiStatus == NetworkInfo.State.CONNECTING) {
				networkType = NetworkType.WIFI;
			} else if (gprsStatus == NetworkInfo.State.CONNECTED
					|| gprsStatus == NetworkInfo.State.CONNECTING) {
				networkType = NetworkType.GPRS;
			} else {
				networkType = NetworkType.NONETWORK;
			}
		} catch (Exception e) {
			e.printStackTrace();
			networkType = NetworkType.NONETWORK;
		}

		return networkType;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @return the can download
	 * @param mode
	 *            the download mode
	 */
	public static Boolean canDownloadOn(final Context context,
			final DownloadMode mode) {

		// Every branch assigns canDownload, so the Boolean returned is never null. NONETWORK is
		// refused in every mode because it always reaches a default case.
		NetworkType type = getNetworkType(context);
		Boolean canDownload = null;

		// The setting is read on every call, even in the default load mode, which uses neither
		// mobile flag.
		ItemState setting = SettingDao.getSetting(context);

		// WiFi is always allowed; mobile data depends on the settings
		Boolean downloadOnWifi = true;
		Boolean downloadOnGprs = setting.getDownloadGprs();
		Boolean updateOnWifi = true;
		Boolean updateOnGprs = setting.isUpdateGprs();
		Boolean loadOnWifi = true;
		Boolean loadOnGprs = true;

		// The outcomes per mode are as follows. FOR_DOWNLOAD on mobile data follows the
		// download-on-mobile setting and shows a long toast when it refuses.
		// FOR_CHECK_UPDATE_PROGRAMS on mobile data follows the update-on-mobile setting and
		// refuses silently. Every other mode allows both Wi-Fi and mobile data.
		switch (mode) {
		case FOR_DOWNLOAD:
			switch (type) {
			case WIFI:
				canDownload = downloadOnWifi ? true : false;
				break;
			case GPRS:
				if (downloadOnGprs) {
					canDownload = true;
				} else {
					Toast.makeText(context,
							context.getString(R.string.can_not_download_with_gprs),
							Toast.LENGTH_LONG).show();
					canDownload = false;
				}
				break;
			default:
				canDownload = false;
				break;
			}
			break;
		case FOR_CHECK_UPDATE_PROGRAMS:
			switch (type) {
			case WIFI:
				canDownload = updateOnWifi ? true : false;
				break;
			case GPRS:
				canDownload = (updateOnGprs) ? true : false;
				break;
			default:
				canDownload = false;
				break;
			}
			break;
		default:
			switch (type) {
			case WIFI:
				canDownload = loadOnWifi ? true : false;
				break;
			case GPRS:
				canDownload = loadOnGprs ? true : false;
				break;
			default:
				canDownload = false;
				break;
			}
		}

		return canDownload;
	}

	/**
	 * Get the local IP address.
	 * 
	 * @return the local ip address
	 */
	public static String getLocalIpAddress() {
		// The method returns the first address, in enumeration order, that is not a loopback
		// address. It can be IPv4 or IPv6 depending on which interface and address come first. It
		// returns "unknown" when nothing qualifies or when listing the interfaces throws
		// SocketException.
		String result = "unknown";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Get the appropriate status text when an app is being downloaded.
	 * 
	 * @param activity
	 *            current Activity
	 * @param status
	 *            current status
	 * @return the status text
	 */
	public static String getDownloadStatusText(final Activity activity,
			final int status) {
		// Status codes map to texts as follows. 1 gives the queued text, 2 gives the stopped text,
		// and 3 and 5 both give the continue text. Every other value, including 0 and 4, falls
		// through to the setup text.
		if (status == 1) {
			return activity.getString(R.string.download_status_wait_in_queue);
		} else if (status == 2) {
			return activity.getString(R.string.download_status_stoped);
		} else if (status == 3) {
			return activity.getString(R.string.download_status_continue);
		} else if (status == 5) {
			return activity.getString(R.string.download_status_continue);
		} else {
			return activity.getString(R.string.download_status_setup);
		}
	}

	/**
	 * Get the appropriate status text when an app is being updated.
	 * 
	 * @param activity
	 *            current Activity
	 * @param status
	 *            current status
	 * @param packageName
	 *            the package name
	 * @param versionCode
	 *            the version code
	 * @return the status text
	 */
	public static String getUpdateStatusText(final Activity activity,
			final int status, final String packageName, final int versionCode) {
		// The installed-package check runs before the status. If the device already has
		// versionCode or newer, the installed text wins whatever the status is: status 2 with
		// version 42 installed and 42 requested still shows installed. This costs a PackageManager
		// lookup on every call.
		if (GigUtils.getPackageStatus(activity, packageName, versionCode) == 1) {
			return activity.getString(R.string.download_status_setuped);
		} else if (status == 1) {
			return activity.getString(R.string.download_status_wait_in_queue);
		} else if (status == 2) {
			return activity.getString(R.string.download_status_running);
		} else if (status == 3) {
			return activity.getString(R.string.download_status_U_D_stoped);
		} else if (status == 5) {
			return activity.getString(R.string.download_status_error);
		} else {
			return activity.getString(R.string.download_status_setup);
		}
	}

	/**
	 * Get the appropriate text for the specified price.
	 * 
	 * @param activity
	 *            current Activity
	 * @param price
	 *            current price
	 * @param priceType
	 *            the price type
	 * @return the price text
	 */
	public static String getPriceText(final Activity activity,
			final int price, final int priceType) {
		// priceType 1 shows the number followed by a space and the currency unit, so a price of
		// 5000 shows as "5000" plus the unit string. Type 2 gives the variable-price text. Type 3
		// and every unknown type give the free text.
		String priceStr = "";
		try {
			switch (priceType) {
			case 1:
				priceStr = String.valueOf(price) + " "
						+ activity.getString(R.string.price_toman);
				break;
			case 3:
				priceStr = activity.getString(R.string.price_free);
				break;
			case 2:
				priceStr = activity.getString(R.string.price_variable);
				break;
			default:
				priceStr = activity.getString(R.string.price_free);
				break;
			}
		} catch (Exception e) {
			// If a resource lookup throws, the method falls back to the free text. This fallback
			// is itself a resource lookup.
			priceStr = activity.getString(R.string.price_free);
		}
		return priceStr;
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @param adImageName
	 *            the ad image name
	 * @return the ad image url
	 */
	public static String getAdImageUrl(final Activity activity,
			final String adImageName) {
		String url = null;
		// The default columnWidthWide also covers diagonals outside 2 to 10, such as a rounded 1
		// or 12. Diagonals 2 to 5 get cellWidthWide and 6 to 10 get columnWidthWide.
		int val = columnWidthWide;
		final int screenSize = getScreenDiagonal(activity);
		if (screenSize >= 2 && screenSize < 4) {
			val = cellWidthWide;
		} else if (screenSize >= 4 && screenSize < 6) {
			val = cellWidthWide;
		} else if (screenSize >= 6 && screenSize < 8) {
			val = columnWidthWide;
		} else if (screenSize >= 8 && screenSize < 11) {
			val = columnWidthWide;
		}

		// The URL is the ads path, then a slash, then the chosen width constant as a number, then
		// a slash, then the image name.
		url = "http://appstore.example/image/ads" + "/" + val + "/"
				+ adImageName;
		return url;
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @param appPackageName
	 *            the app package name
	 * @param priceType
	 *            1 for a bought file, otherwise an app file
	 * @return the app file path
	 */
	public static String getDownloadFilePath(final Activity activity,
			final String appPackageName, final int priceType) {
		String fileBasePath;
		// priceType 1 picks a hidden directory under the app's external data path; every other
		// type picks the shared Apps directory. The same directory names are emptied by
		// clearBuyFiles and clearAppsFiles.
		if (priceType == 1) {
			fileBasePath = "/Android/data/ir.pridarex/files/.buy";
		} else {
			fileBasePath = "GigMarket/Apps";
		}
		File fileCacheDir;
		// Without mounted external storage, both kinds fall back to the same app cache directory.
		// A bought file and an app file for one package then map to the same path.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fileCacheDir = new File(Environment.getExternalStorageDirectory(),
					fileBasePath);
		} else {
			fileCacheDir = activity.getCacheDir();
		}
		// The result of mkdirs is not checked, so a directory that cannot be created only shows up
		// later, when the file is written.
		if (!fileCacheDir.exists()) {
			fileCacheDir.mkdirs();
		}

		// The file name is the decimal hashCode of the package name; for example, "abc" gives
		// 96354. Negative hashes produce a name that starts with a minus sign, and two package
		// names with the same hash share a file.
		return new File(fileCacheDir, String.valueOf(appPackageName.hashCode()))
				.getAbsolutePath();
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @param appImageName
	 *            the app image name
	 * @param appId
	 *            the app ID
	 * @return the app image url
	 */
	public static String getAppImageUrl(final Activity activity,
			final String appImageName, final long appId) {
		String url;
		final int screenSize = getScreenDiagonal(activity);
		// Bucket edges differ from getAdImageUrl: below 5 inches asks for the 550 size, 5 to 7 for
		// 850, and 8 and up for 1000. The app ID forms its own path segment before the image name.
		if (screenSize < 5) {
			url = "http://appstore.example/image/app" + "/550/"
					+ String.valueOf(appId) + "/" + appImageName;
		} else if (screenSize >= 5 && screenSize < 8) {
			url = "http://appstore.example/image/app" + "/850/"
					+ String.valueOf(appId) + "/" + appImageName;
		} else {
			url = "http://appstore.example/image/app" + "/1000/"
					+ String.valueOf(appId) + "/" + appImageName;
		}
		return url;
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @param catId
	 *            the category ID
	 * @param subcatId
	 *            the sub-category ID
	 * @param categoryImageName
	 *            the category image name
	 * @return the category icon url
	 */
	public static String getCategoryIconUrl(final Activity activity,
			final String catId, final String subcatId,
			final String categoryImageName) {
		String url;
		final int screenSize = getScreenDiagonal(activity);
		// This uses the same diagonal edges as getAppImageUrl, with square sizes of 50, 80 and
		// 100. Category and subcategory IDs are inserted as given, so a null ID becomes the text
		// "null" in the path.
		if (screenSize < 5) {
			url = "http://appstore.example/image/cat-icon" + "/50/50/" + catId
					+ "/" + subcatId + "/" + categoryImageName;
		} else if (screenSize >= 5 && screenSize < 8) {
			url = "http://appstore.example/image/cat-icon" + "/80/80/" + catId
					+ "/" + subcatId + "/" + categoryImageName;
		} else {
			url = "http://appstore.example/image/cat-icon" + "/100/100/" + catId
					+ "/" + subcatId + "/" + categoryImageName;
		}
		return url;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param packageName
	 *            the app package name
	 * @return the app icon url
	 */
	public static String getAppIconUrl(final Context context,
			final String packageName) {
		String url;
		// A null context skips measuring and keeps the default of 5, which falls in the 155
		// bucket. The same 155 URL is used when measuring throws.
		int screenSize = 5;
		try {
			if (context != null) {
				screenSize = getScreenDiagonal(context);
			}
			// The edges here are inclusive at the top: up to 4 gets 85, 5 to 6 get 155, 7 to 8 get
			// 190, and 9 and up get 240.
			if (screenSize <= 4) {
				url = "http://appstore.example/image/app-icon" + "/85/85/"
						+ packageName;
			} else if (screenSize > 4 && screenSize <= 6) {
				url = "http://appstore.example/image/app-icon" + "/155/155/"
						+ packageName;
			} else if (screenSize > 6 && screenSize <= 8) {
				url = "http://appstore.example/image/app-icon" + "/190/190/"
						+ packageName;
			} else {
				url = "http://appstore.example/image/app-icon" + "/240/240/"
						+ packageName;
			}
		} catch (Exception e) {
			url = "http://appstore.example/image/app-icon" + "/155/155/"
					+ packageName;
		}
		return url;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param packageName
	 *            the package name
	 * @param versionCode
	 *            the version code
	 * @return the cached file path
	 */
	public static String getCachedFilePath(final Context context,
			final String packageName, final int versionCode) {
		File fileCacheDir;
		// The directory choice follows the same mounted-or-cache rule as the other path helpers,
		// but the cached files go in the root app folder rather than Apps or .Temp.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fileCacheDir = new File(Environment.getExternalStorageDirectory(),
					"GigMarket");
		} else {
			fileCacheDir = context.getCacheDir();
		}

		if (!fileCacheDir.exists()) {
			fileCacheDir.mkdirs();
		}
		// The key joins the package name and version code with an underscore. updateGigApp passes
		// "gig", so version 42 hashes "gig_42"; a new version therefore gets a new file name.
		String URLValue = packageName + "_" + String.valueOf(versionCode);
		return new File(fileCacheDir, String.valueOf(URLValue.hashCode()))
				.getAbsolutePath();
	}

	/**
	 * @param factor
	 *            the dimension factor
	 * @param thumbWidth
	 *            the thumb width
	 */
	private static void applyDimensions(final float factor,
			final int thumbWidth) {
		// Calculate text sizes based on factor
		smallTextSize = (int) (11 * factor);
		// Each size is the base value times the factor, truncated to int. With factor 1.1, 11
		// becomes 12, 12 becomes 13 and 14 becomes 15. These writes go into static Constants
		// fields shared by the whole app.
		titleTextSize = (int) (12 * factor);
		// bodyTextSize is fixed at 14 and is the only text size here that ignores the factor.
		bodyTextSize = 14;
		captionTextSize = (int) (10 * factor);
		subtitleTextSize = (int) (12 * factor);
		tinyTextSize = (int) (9 * factor);
		labelTextSize = (int) (10 * factor);
		buttonTextSize = (int) (12 * factor);
		dialogTextSize = (int) (12 * factor);
		largeTextSize = (int) (13 * factor);
		hintTextSize = (int) (12 * factor);
		headerTextSize = (int) (14 * factor);
		menuTextSize = (int) (15 * factor);
		mediumTextSize = (int) (12 * factor);

		// The Constants qualifier is needed because the parameter thumbWidth hides the static
		// field of the same name.
		Constants.thumbWidth = thumbWidth;
		// The heights are derived in a chain: thumbHeight is 0.6 of the width and thumbHeightSmall
		// is 0.6 of that. A 300 width gives 180 and then 108.
		thumbHeight = (int) (thumbWidth * 0.6);
		thumbHeightSmall = (int) (thumbHeight * 0.6);

		// Card templates
		cardTextSize = (int) (14 * factor);
		badgeTextSize = (int) (11 * factor);
		iconTextSize = (int) (9 * factor);
		appNameTextSize = (int) (14 * factor);
		unitTextSize = (int) (12 * factor);

		// Value text
		valueTextSize = (int) (12 * factor);

		// Tab text
		tabTextSize = (int) (10 * factor);

		// Rate text
		rateTextSize = (int) (12 * factor);

		// Grid
		gridTextSize = (int) (12 * factor);

		// App page text
		developerTextSize = (int) (11 * factor);
		commentCountTextSize = (int) (11 * factor);
		dialogLabelTextSize = (int) (12 * factor);

		// Calculate margins based on factor
		topMarginLarge = (int) (32 * factor);
		// messageTextSize, commentHeaderTextSize and reportTextSize are set in this margin block,
		// and all use the same base of 9.
		topMarginMedium = (int) (15 * factor);
		messageTextSize = (int) (9 * factor);
		commentHeaderTextSize = (int) (9 * factor);
		reportTextSize = (int) (9 * factor);

		// Calculate icon and thumbnail sizes based on factor
		thumbSizeSmall = (int) (85 * factor);

		// Calculate banner sizes based on factor
		bannerHeight = (int) (380 * factor);
	}

	/**
	 * @param activity
	 *            the current Activity
	 */
	public static void initDimensions(final Activity activity) {

		// Diagonals of 11 and up match no branch, so applyDimensions is not called and every size
		// keeps its earlier value, either the Constants initial value or one from an earlier call.
		// A diagonal of 0 or 1 still counts as below 4.
		final int screenSize = getScreenDiagonal(activity);
		if (screenSize < 4) {
			// The factor and the thumbnail width rise together: 0.9 with 150, 1.1 with 300, 1.3
			// with 650 and 1.5 with 880.
			applyDimensions(0.9f, 150);
		} else if (screenSize >= 4 && screenSize < 6) {
			applyDimensions(1.1f, 300);
		} else if (screenSize >= 6 && screenSize < 8) {
			applyDimensions(1.3f, 650);
		} else if (screenSize >= 8 && screenSize < 11) {
			applyDimensions(1.5f, 880);
		}
	}

	/**
	 * Set the height of the specified view.
	 *
	 * @param activity
	 *            the current Activity
	 * @param view
	 *            the view
	 * @param size
	 *            the size
	 * @param isLinear
	 *            indicates linear layout
	 */
	public static void setViewHeight(final Activity activity,
			final View view, final int size, final boolean isLinear) {
		// The view's layout params must already be the LinearLayout or RelativeLayout type that
		// isLinear names; otherwise the cast throws ClassCastException. size is in dp.
		if (isLinear) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			final float scale = activity.getResources().getDisplayMetrics().density;
			// Converts with the float density and adds 0.5 so the cast rounds to the nearest
			// pixel: 45 dp at density 1.5 gives 67.5 + 0.5 = 68. This can differ by one pixel from
			// dpToPx, which truncates.
			params.height = (int) (size * scale + 0.5f);
			view.setLayoutParams(params);
			// requestLayout makes the new height take effect in the next layout pass, even if the
			// view has already been measured.
			view.requestLayout();
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			final float scale = activity.getResources().getDisplayMetrics().density;
			params.height = (int) (size * scale + 0.5f);
			view.setLayoutParams(params);
			view.requestLayout();
		}
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @param list
	 *            the list to set width
	 */
	public static void setListViewWidth(final Activity activity,
			final ListView list) {
		// This uses the same edges as getScreenSizeDimen. The last test, ">= 6", is reached only
		// for 9 and up, because 6 to 8 are caught just before it. The value is a width in dp, even
		// though the constants are named as heights.
		final int screenSize = getScreenDiagonal(activity);
		int size = heightShort;
		if (screenSize <= 4) {
			size = heightShort;
		} else if (screenSize > 4 && screenSize < 6) {
			size = heightMedium;
		} else if (screenSize >= 6 && screenSize < 9) {
			size = heightTall;
		} else if (screenSize >= 6) {
			size = heightTaller;
		}

		// The list must sit directly in a support DrawerLayout; any other parent's params fail the
		// cast.
		android.support.v4.widget.DrawerLayout.LayoutParams params = (android.support.v4.widget.DrawerLayout.LayoutParams) list
				.getLayoutParams();
		final float scale = activity.getResources().getDisplayMetrics().density;
		params.width = (int) (size * scale + 0.5f);
		list.setLayoutParams(params);
		list.requestLayout();
	}

	/**
	 * Set line spacing based on screen size.
	 *
	 * @param activity
	 *            the current Activity
	 * @param text
	 *            the text to set line spacing
	 */
	public static void setTextLineSpacing(final Activity activity,
			final TextView text) {
		// Every bucket applies the same spacing, 1 extra pixel and a multiplier of 1, so the
		// diagonal does not change the result.
		final int screenSize = getScreenDiagonal(activity);
		if (screenSize < 4) {
			text.setLineSpacing(1f, 1f);
		} else if (screenSize >= 4 && screenSize < 6) {
			text.setLineSpacing(1f, 1f);
		} else {
			text.setLineSpacing(1f, 1f);
		}
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @param view
	 *            the view to set size
	 */
	public static void setGridLayoutSizes(final Activity activity,
			final TwoWayGridView view) {
		final int screenSize = getScreenDiagonal(activity);
		// Diagonals 2 to 5 use the cell and inset constants, and 6 to 10 use the column and
		// padding constants. Every value passes through dpToPx. A diagonal outside 2 to 10 leaves
		// the grid unchanged.
		if (screenSize >= 2 && screenSize < 4) {
			view.setColumnWidth(dpToPx(cellWidth, activity));
			view.setRowHeight(dpToPx(cellWidthWide, activity));
			view.setVerticalSpacing(dpToPx(insetSmall, activity));
			view.setHorizontalSpacing(dpToPx(insetNone, activity));
		} else if (screenSize >= 4 && screenSize < 6) {
			view.setColumnWidth(dpToPx(cellWidth, activity));
			view.setRowHeight(dpToPx(cellWidthWide, activity));
			view.setVerticalSpacing(dpToPx(insetSmall, activity));
			view.setHorizontalSpacing(dpToPx(insetNone, activity));
		} else if (screenSize >= 6 && screenSize < 8) {
			view.setColumnWidth(dpToPx(columnWidth, activity));
			view.setRowHeight(dpToPx(columnWidthWide, activity));
			view.setVerticalSpacing(dpToPx(paddingSmall, activity));
			view.setHorizontalSpacing(dpToPx(paddingNone, activity));
		} else if (screenSize >= 8 && screenSize < 11) {
			view.setColumnWidth(dpToPx(columnWidth, activity));
			view.setRowHeight(dpToPx(columnWidthWide, activity));
			view.setVerticalSpacing(dpToPx(paddingSmall, activity));
			view.setHorizontalSpacing(dpToPx(paddingNone, activity));
		}
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param downloadCount
	 *            the download count
	 * @param numText
	 *            the download count text view
	 * @param unitText
	 *            the download count unit text view
	 */
	public static void setDownloadCountText(final Context context,
			final int downloadCount, final TextView numText,
			final TextView unitText) {
		String countText = "";
		String unitTextTemp = "";
		// Counts below 100, including 0 and negatives, show the literal 100 with the "under" unit.
		// From 100 the number gets a plus sign, and whole thousands or millions are shown with
		// integer division.
		if (downloadCount < 100) {
			unitTextTemp = context.getString(R.string.app_detail_download_unit_under);
			countText = String.valueOf(100);
		} else if (downloadCount >= 100 && downloadCount < 1000) {
			unitTextTemp = context.getString(R.string.app_detail_download_unit_adad);
			countText = "+" + String.valueOf(downloadCount);
		} else if (downloadCount >= 1000 && downloadCount < 1000000) {
			unitTextTemp = context.getString(R.string.app_detail_download_unit_hezar);
			// For example, 1500 downloads gives 1500 / 1000 = 1, shown as "+1" with the thousand
			// unit, and 999999 gives "+999".
			countText = "+" + String.valueOf(downloadCount / 1000);
		} else if (downloadCount >= 1000000) {
			unitTextTemp = context.getString(R.string.app_detail_download_unit_milun);
			countText = "+" + String.valueOf(downloadCount / 1000000);
		}

		numText.setText(countText);
		unitText.setText(unitTextTemp);
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param size
	 *            the size in bytes
	 * @param numText
	 *            the size text view
	 * @param unitText
	 *            the size unit text view
	 */
	public static void setSizeText(final Context context, final long size,
			final TextView numText, final TextView unitText) {
		// size / 1024 is long division done before the float conversion, so the part below a whole
		// kilobyte is dropped: 1500 bytes gives 1 and shows "1.00" KB.
		float sizeVal = size / 1024;
		String unitTextTemp = "";
		// Each step divides by 1024 again: 1,572,864 bytes gives 1536 KB, and since that is not
		// below 1024 it becomes 1.5 MB. Anything of 1024 MB or more becomes GB, with no higher
		// unit.
		if (sizeVal < 1024) {
			unitTextTemp = context.getString(R.string.size_kb);
		} else {
			sizeVal = sizeVal / 1024;
			if (sizeVal < 1024) {
				unitTextTemp = context.getString(R.string.size_mb);
			} else {
				sizeVal = sizeVal / 1024;
				unitTextTemp = context.getString(R.string.size_gb);
			}
		}
		// Going through Float.toString keeps the short decimal form of the float, so BigDecimal
		// rounds 1.5 to "1.50" rather than expanding the binary value. The result always has
		// exactly two decimals, rounded half up.
		numText.setText(String.valueOf(new BigDecimal(Float.toString(sizeVal))
				.setScale(2, BigDecimal.ROUND_HALF_UP)));
		unitText.setText(unitTextTemp);
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param cursor
	 *            the cursor
	 */
	public static void updateGigApp(final Context context,
			final PageCursor cursor) {
		// A null cursor does nothing. Otherwise the cursor's file path is overwritten first, so
		// the downloader and the delete branch both use the versioned cache path.
		if (cursor != null) {
			try {
				cursor.setFilePath(getCachedFilePath(context,
						"gig", cursor.getVersion()));
				PackageManager packageManager = context.getPackageManager();
				PackageInfo info = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				final int version = info.versionCode;
				// The comparison uses the installed app's own versionCode. Only a strictly higher
				// server version starts a FileDownloader with the cursor's link, path and size. An
				// equal or lower version removes any leftover file.
				if (cursor.getVersion() > version) {
					FileDownloader fileDownloader = new FileDownloader(
							context, cursor.getLink(),
							cursor.getFilePath(), cursor.getSize());
					fileDownloader.start();
				} else {
					try {
						File file = new File(cursor.getFilePath());
						if (file != null) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// In the not-newer case, the downloadKey flag is cleared after the file is
					// removed.
					GigUtils.saveBooleanPreference(context, downloadKey, false);
				}
			} catch (NameNotFoundException e) {
				// NameNotFoundException for the app's own package only prints a trace, and nothing
				// else changes.
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param key
	 *            the preference key
	 * @param value
	 *            the long value
	 */
	public static void saveLongPreference(final Context context,
			final String key, final long value) {
		// commit writes synchronously and blocks the calling thread until the value is stored. Any
		// failure is printed and not reported to the caller.
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			Editor editor = preferences.edit();
			editor.putLong(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param context
	 *            the current Application Context
	 * @param filePath
	 *            the downloaded file path
	 * @param packageName
	 *            the package name
	 * @param fileDownloadUrl
	 *            the file download URL
	 */
	public static void installDownloadedFile(final Context context,
			final String filePath,
			final String packageName, final String fileDownloadUrl) {
		// The last four characters of the download URL choose the install path. The URL must be at
		// least four characters long, or substring throws. The match is case-sensitive, so ".ZIP"
		// is installed as an apk.
		String extension = fileDownloadUrl.substring(fileDownloadUrl
				.length() - 4, fileDownloadUrl.length());
		// The ".zip" case goes through extraction and polling before anything is installed. Any
		// other URL hands the file straight to the package installer.
		if (extension.equals(".zip")) {
			unzipAndInstall(context, filePath,
					packageName, fileDownloadUrl);
		} else {
			installApk(context, filePath);
		}
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param key
	 *            the preference key
	 * @param value
	 *            the boolean value
	 */
	public static void saveBooleanPreference(final Context context,
			final String key, final boolean value) {
		// This uses the same commit-and-swallow pattern as saveLongPreference.
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param downloadList
	 *            the download list
	 * @param updateAll
	 *            the "update all" button
	 */
	public static void stopAllDownloads(final Context context,
			final ArrayList downloadList, final ImageButton updateAll) {
		// Each list element must be an OrderSummary, because the raw list is used as a typed list
		// and the loop casts each element. The download record is looked up by order ID and the
		// current user ID. Entries without a record are skipped.
		if (downloadList != null) {
			ArrayList<OrderSummary> downloads = downloadList;
			for (OrderSummary download : downloads) {
				EventInfo info = DownloadDao.getDownloadByAppId(
						context, download.getOrderId(),
						GigUtils.getCurrentUserId(context));
				if (info != null) {
					// Page count 3 is stored before the broadcast, so receivers reading the table
					// already see the new value. getUpdateStatusText maps the same code 3 to its
					// stopped text.
					info.setPageCount(3);
					DownloadDao.updateDownload(context, info);
					Intent intent = new Intent("gig.stopDownload.receiver");
					// The broadcast carries status 3, the record's getEndAt value under the app ID
					// key, and the current user ID. Receivers listening for this action string get
					// one broadcast per stopped download.
					intent.putExtra(
							downloadStatusKey, 3);
					intent.putExtra(appIdKey, info.getEndAt());
					intent.putExtra(userIdKey, getCurrentUserId(context));
					context.sendBroadcast(intent);
				}
			}
		}
		// The button is refreshed even when the list is null. In that case hasActiveDownloads
		// returns false and the update-all icon is shown. updateAll must not be null.
		updateAllButton(context, downloadList, updateAll);
	}

	/**
	 * @param textView
	 *            the TextView to set line spacing
	 */
	public static void setDefaultLineSpacing(final TextView textView) {
		// This adds 1.1 pixels of extra spacing and multiplies the line height by 1.6, which is
		// wider than the 1 and 1 used by setTextLineSpacing.
		textView.setLineSpacing(1.1f, 1.6f);
	}

	/**
	 * Adds all the ArticleSummarys in the specified list to this ArrayAdapter.
	 *
	 * @param adapter
	 *            the CommentAdapter
	 * @param articleSummarys
	 *            list of ArticleSummary to add
	 */
	public static void addAllItems(final CommentAdapter adapter,
			final ArrayList articleSummarys) {

		try {
			// On API level 11 and below, items are added one at a time, each cast to
			// ArticleSummary; later levels add the whole list in one call. An exception part way
			// through the loop leaves the earlier items added and is only printed.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				for (int i = 0; i < articleSummarys.size(); i++) {
					adapter.add((ArticleSummary) articleSummarys.get(i));
				}
			} else {
				adapter.addAll(articleSummarys);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param serviceClass
	 *            the service class
	 * @return true if the specified service is running
	 */
	public static boolean isServiceRunning(final Context context,
			final Class serviceClass) {
		// Running services are matched by fully qualified class name. The list is requested with
		// no practical limit, so a match anywhere returns true.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param downloads
	 *            the list of downloads
	 * @return true if the list has at least one active download
	 */
	public static boolean hasActiveDownloads(final Context context,
			final ArrayList downloads) {
		// Page count 1 or 2 counts as active; getUpdateStatusText maps the same codes to queued
		// and running. The loop stops at the first active record, and it makes one table lookup
		// per list entry until then.
		boolean hasDownloadedApp = false;
		if (downloads != null) {
			for (OrderSummary download : (ArrayList<OrderSummary>) downloads) {
				EventInfo info = DownloadDao.getDownloadByAppId(
						context, download.getOrderId(),
						GigUtils.getCurrentUserId(context));
				if (info != null) {
					if (info.getPageCount() == 2
							|| info.getPageCount() == 1) {
						hasDownloadedApp = true;
						break;
					}
				}
			}
		}

		return hasDownloadedApp;
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @param packageName
	 *            the package name
	 * @param versionCode
	 *            the version code
	 * @return 1 if installed and up to date, 2 if an older version is
	 *         installed, 3 if not installed
	 */
	public static int getPackageStatus(final Activity activity,
			final String packageName, final int versionCode) {
		// The result starts at 3, which means not installed, and stays 3 when no package info is
		// found.
		int result = 3;

		PackageInfo info = getPackageInfoOrNull(activity, packageName);
		// The returned package name is checked again against the requested one before versions are
		// compared. With 42 installed, a request for 41 or 42 gives 1 and a request for 43 gives
		// 2.
		if (info != null
				&& info.packageName.toString().equals(packageName)) {
			int versionNumber = info.versionCode;
			if (versionNumber >= versionCode) {
				result = 1;
			} else {
				result = 2;
			}

		} else {
			result = 3;
		}
		return result;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param packageName
	 *            the package name
	 * @return the package info if exists or null if not exists
	 */
	public static PackageInfo getPackageInfoOrNull(
			final Context context, final String packageName) {
		PackageInfo packageInfo = null;
		try {
			// GET_ACTIVITIES asks for the activity list too, although only the name and version
			// are read here. A missing package is reported as null rather than as an exception.
			packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
		}
		return packageInfo;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @return the app typeface
	 */
	public static Typeface getAppTypeface(final Context context) {
		// A new Typeface is created from the asset on every call, with no caching, so callers that
		// style many views pay this cost each time.
		return Typeface.createFromAsset(context.getAssets(),
				"IranSans.ttf");
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @return the configuration
	 */
	public static ColorValue getGridLayoutConfig(final Activity activity) {
		// The ColorValue object carries sizing values here: header height, bottom padding,
		// no-network height and gap. The buckets cover every diagonal (4 and below, 5, 6 to 8, 9
		// and up), so a setter is always called.
		final int screenSize = getScreenDiagonal(activity);
		ColorValue config = new ColorValue();
		if (screenSize <= 4) {
			config.setHeaderHeight(midPercentSmall);
			config.setBottomPadding(lowPercentSmall);
			config.setNoNetworkHeight(highPercentSmall);
			config.setGap(gapSmall);
		} else if (screenSize > 4 && screenSize < 6) {
			config.setHeaderHeight(midPercentMedium);
			config.setBottomPadding(lowPercentMedium);
			config.setNoNetworkHeight(highPercentMedium);
			config.setGap(gapMedium);
		} else if (screenSize >= 6 && screenSize < 9) {
			config.setHeaderHeight(midPercentLarge);
			config.setBottomPadding(lowPercentLarge);
			config.setNoNetworkHeight(highPercentLarge);
			config.setGap(gapLarge);
		} else if (screenSize >= 9) {
			config.setHeaderHeight(midPercentXLarge);
			config.setBottomPadding(lowPercentXLarge);
			config.setNoNetworkHeight(highPercentXLarge);
			config.setGap(gapXLarge);

		}
		return config;
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @param url
	 *            the temp file URL
	 * @return the temp file path
	 */
	public static String getTempFilePath(final Activity activity,
			final String url) {
		// When external storage is mounted, temp files go in the hidden .Temp folder; otherwise
		// they go in the app cache directory, which clearTempFiles empties completely.
		File fileCacheDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fileCacheDir = new File(Environment.getExternalStorageDirectory(),
					"GigMarket/.Temp");
		} else {
			fileCacheDir = activity.getCacheDir();
		}
		if (!fileCacheDir.exists()) {
			fileCacheDir.mkdirs();
		}

		String URLValue = url;
		// A null URL is hashed as the literal "test", so every null URL maps to the same temp
		// file.
		if (url == null) {
			URLValue = "test";
		}

		return new File(fileCacheDir, String.valueOf(URLValue.hashCode()))
				.getAbsolutePath();
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @param view
	 *            the view to set row height
	 */
	public static void setGridRowHeight(final Activity activity,
			final TwoWayGridView view) {
		final int screenSize = getScreenDiagonal(activity);
		// Diagonals 2 to 5 use posterHeight and 6 to 10 use coverHeight, converted with dpToPx.
		// Values outside 2 to 10 leave the row height unchanged.
		if (screenSize >= 2 && screenSize < 4) {
			view.setRowHeight(dpToPx(posterHeight, activity));
		} else if (screenSize >= 4 && screenSize < 6) {
			view.setRowHeight(dpToPx(posterHeight, activity));
		} else if (screenSize >= 6 && screenSize < 8) {
			view.setRowHeight(dpToPx(coverHeight, activity));
		} else if (screenSize >= 8 && screenSize < 11) {
			view.setRowHeight(dpToPx(coverHeight, activity));
		}
	}

	/**
	 * Extracts the apk from the downloaded zip file and polls the progress.
	 *
	 * @param context
	 *            the Application Context
	 * @param zipPath
	 *            the downloaded zip file path
	 * @param packageName
	 *            the package name
	 * @param fileDownloadUrl
	 *            the file download URL
	 */
	private static void unzipAndInstall(final Context context,
			final String zipPath, final String packageName,
			final String fileDownloadUrl) {
		// The destination is the zip's own directory with its trailing slash: "/x/Apps/123" gives
		// "/x/Apps/". A path with no slash gives lastIndexOf -1, plus 1 is 0, so the destination
		// is an empty string.
		String dstPath = zipPath.substring(0, zipPath.lastIndexOf("/") + 1);
		try {
			String extractedFile = "";
			net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(zipPath);
			// runInThread makes the extract and remove calls return at once while the work
			// continues in the background. That is why progress is watched through the
			// ProgressMonitor and a timer rather than after the call returns.
			zipFile.setRunInThread(true);
			List fileList = zipFile.getFileHeaders();
			// Any entry whose name contains ".apk" is accepted, and a later match replaces an
			// earlier one, so the last matching header wins. With no match, extractedFile stays
			// empty.
			for (int z = 0; z < fileList.size(); z++) {
				String fileName = ((net.lingala.zip4j.model.FileHeader) fileList.get(z)).getFileName();
				if (fileName.contains(".apk")) {
					extractedFile = fileName;
				}
			}

			net.lingala.zip4j.progress.ProgressMonitor monitor = zipFile.getProgressMonitor();
			// If the archive reports encryption, a fixed password is set before extraction starts.
			if (zipFile.isEncrypted()) {
				zipFile.setPassword("password");
			}

			// The monitor was fetched before this call, so it is the same object that tracks the
			// extraction now starting.
			zipFile.extractFile(extractedFile, dstPath);
			Timer progressCheckTimer = new Timer();
			// Polling starts at once and repeats every 500 ms. The task gets its own timer so it
			// can cancel it, plus everything the next steps need: the zip path, package name, URL,
			// ZipFile and the extracted entry name.
			progressCheckTimer.scheduleAtFixedRate(new ProgressPollTask(
					monitor, progressCheckTimer, context, zipPath,
					packageName, fileDownloadUrl, zipFile, extractedFile), 0L, 500L);
		} catch (net.lingala.zip4j.exception.ZipException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param downloads
	 *            the list of downloads
	 * @param updateAll
	 *            the "update all" button
	 */
	public static void updateAllButton(final Context context,
			final ArrayList downloads, final ImageButton updateAll) {
		// The icon follows the same active-download check as the update-all dialog. The button is
		// made visible in both cases, even if it was hidden before.
		if (hasActiveDownloads(context, downloads)) {
			updateAll.setImageResource(R.drawable.cancel_all_update_btn_selector);
		} else {
			updateAll.setImageResource(R.drawable.update_all_btn_selector);
		}
		updateAll.setVisibility(View.VISIBLE);
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @return the list item size
	 */
	public static int getListItemHeight(final Activity activity) {
		final int screenSize = getScreenDiagonal(activity);
		int size;
		// This uses the same diagonal edges as getScreenSizeDimen, and every diagonal gets one of
		// the four icon-size constants.
		if (screenSize <= 4) {
			size = iconSizeSmall;
		} else if (screenSize > 4 && screenSize < 6) {
			size = iconSizeMedium;
		} else if (screenSize >= 6 && screenSize < 9) {
			size = iconSizeLarge;
		} else {
			size = iconSizeXL;
		}
		return size;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @return the current user ID
	 */
	public static long getCurrentUserId(final Context context) {
		// -1 means no account is stored. Download lookups and broadcasts elsewhere in this file
		// pass that value unchanged.
		final RegionRecord account = UserAccountTable
				.loadAccount(context);
		if (account == null) {
			return -1;
		}
		return account.getId();
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param zipPath
	 *            the downloaded zip file path
	 * @param packageName
	 *            the package name
	 * @param zipFile
	 *            the zip file
	 * @param extractedFile
	 *            the extracted file
	 * @param monitor
	 *            the monitor
	 */
	static void removeApkFromZip(final Context context, final String zipPath,
			final String packageName, final String fileDownloadUrl,
			final net.lingala.zip4j.core.ZipFile zipFile, final String extractedFile,
			final net.lingala.zip4j.progress.ProgressMonitor monitor) {
		try {
			// This removes the extracted apk entry from the archive. A ZipException is printed,
			// and polling is still scheduled afterwards.
			zipFile.removeFile(extractedFile);
		} catch (net.lingala.zip4j.exception.ZipException e) {
			e.printStackTrace();
		}
		// The parameter order differs from ProgressPollTask: here the package name comes before
		// the zip path. Keep that order if either task's constructor changes.
		Timer progressCheckTimer = new Timer();
		progressCheckTimer.scheduleAtFixedRate(new FileRemovePollTask(
				monitor, progressCheckTimer, context, packageName, zipPath,
				fileDownloadUrl, zipFile, extractedFile), 0L, 500L);
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param key
	 *            the preference key
	 * @return the boolean value
	 */
	public static boolean getBooleanPreference(final Context context,
			final String key) {
		// Both a missing key and a read failure give false.
		boolean value = false;
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			value = preferences.getBoolean(key, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * @param activity
	 *            the current Activity
	 */
	public static void startUpdateCheck(final Activity activity) {
		// This builds an EnableChecker for the activity and calls start on it; nothing is returned
		// to the caller.
		new EnableChecker(activity).start();
	}

	/**
	 * @param context
	 *            the Application Context
	 * @return the current user token
	 */
	public static String getCurrentUserToken(final Context context) {
		// No account gives an empty token. Otherwise the token is the stored account's label.
		final RegionRecord account = UserAccountTable
				.loadAccount(context);
		if (account == null) {
			return "";
		}
		return account.getLabel();
	}

	/**
	 * @param context
	 *            the Application Context
	 * @param key
	 *            the preference key
	 * @return the long value
	 */
	public static long getLongPreference(final Context context,
			final String key) {
		// Both a missing key and a read failure give -1. isAppUpdated and getAdminNotificationId
		// depend on that value.
		long value = -1;
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			value = preferences.getLong(key, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * @param context
	 *            the current Application Context
	 * @param packageName
	 *            the package name
	 * @param zipPath
	 *            the downloaded zip file path
	 * @param zipFile
	 *            the zip file
	 * @param extractedFile
	 *            the extracted file
	 * @param monitor
	 *            the monitor
	 */
	static void extractObbFiles(final Context context,
			final String packageName, final String zipPath,
			final String fileDownloadUrl, final net.lingala.zip4j.core.ZipFile zipFile,
			final String extractedFile, final net.lingala.zip4j.progress.ProgressMonitor monitor) {

		// The target is the external obb directory when storage is mounted, or the app cache
		// directory otherwise. The directory is created if needed, without checking whether
		// creation succeeded.
		File fileCacheDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fileCacheDir = new File(Environment.getExternalStorageDirectory(),
					"/Android/obb");
		} else {
			fileCacheDir = context.getCacheDir();
		}
		if (!fileCacheDir.exists()) {
			fileCacheDir.mkdirs();
		}

		String obbTargetPath = fileCacheDir.getAbsolutePath();
		// dstPath is the zip's directory, derived the same way as in unzipAndInstall. It is passed
		// on to the poll task and is not the extraction target.
		String dstPath = zipPath.substring(0,
				zipPath.lastIndexOf("/") + 1);
		try {
			// extractAll unpacks every entry into the obb directory, not only the expansion files.
			// With runInThread already set on this ZipFile, the timer below watches the shared
			// monitor.
			zipFile.extractAll(obbTargetPath);
			Timer progressCheckTimer = new Timer();
			progressCheckTimer.scheduleAtFixedRate(new ObbExtractPollTask(
					monitor, progressCheckTimer, zipPath, context,
					packageName, dstPath, extractedFile, fileDownloadUrl), 0L, 500L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @return the home grid item config
	 */
	public static LayoutMetrics getHomeGridItemConfig(
			final Activity activity) {
		// LayoutMetrics is used here to carry resource IDs, not pixel sizes. Width holds the item
		// layout, height holds the root view ID, and the padding fields hold the title, price,
		// image and rate view IDs. Diagonals 2 to 5 get the small set and 6 to 10 the medium set;
		// any other diagonal leaves every field at its default.
		final int screenSize = getScreenDiagonal(activity);
		LayoutMetrics config = new LayoutMetrics();
		if (screenSize >= 2 && screenSize < 4) {
			config.setWidth(R.layout.linear_list_item_for_home_grid_small);
			config.setHeight(R.id.linear_list_item_for_home_small_linearLayout);
			config.setPaddingLeft(R.id.linear_list_item_for_home_small_title);
			config.setPaddingTop(R.id.linear_list_item_for_home_small_price);
			config.setPaddingRight(R.id.linear_list_item_for_home_small_img);
			config.setPaddingBottom(R.id.linear_list_item_for_home_small_rate);
		} else if (screenSize >= 4 && screenSize < 6) {
			config.setWidth(R.layout.linear_list_item_for_home_grid_small);
			config.setHeight(R.id.linear_list_item_for_home_small_linearLayout);
			config.setPaddingLeft(R.id.linear_list_item_for_home_small_title);
			config.setPaddingTop(R.id.linear_list_item_for_home_small_price);
			config.setPaddingRight(R.id.linear_list_item_for_home_small_img);
			config.setPaddingBottom(R.id.linear_list_item_for_home_small_rate);
		} else if (screenSize >= 6 && screenSize < 8) {
			config.setWidth(R.layout.linear_list_item_for_home_grid_medium);
			config.setHeight(R.id.linear_list_item_for_home_medium_linearLayout);
			config.setPaddingLeft(R.id.linear_list_item_for_home_medium_title);
			config.setPaddingTop(R.id.linear_list_item_for_home_medium_price);
			config.setPaddingRight(R.id.linear_list_item_for_home_medium_img);
			config.setPaddingBottom(R.id.linear_list_item_for_home_medium_rate);
		} else if (screenSize >= 8 && screenSize < 11) {
			config.setWidth(R.layout.linear_list_item_for_home_grid_medium);
			config.setHeight(R.id.linear_list_item_for_home_medium_linearLayout);
			config.setPaddingLeft(R.id.linear_list_item_for_home_medium_title);
			config.setPaddingTop(R.id.linear_list_item_for_home_medium_price);
			config.setPaddingRight(R.id.linear_list_item_for_home_medium_img);
			config.setPaddingBottom(R.id.linear_list_item_for_home_medium_rate);
		}
		return config;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @return true if the download service started
	 */
	public static boolean startDownloadServiceIfNeeded(final Context context) {
		boolean started = false;
		try {
			// Nothing happens while the service is running, and the method then returns false. The
			// reset and start below run only when it is not running.
			if (!isServiceRunning(context, DownloadService.class)) {
				ArrayList<EventInfo> downloads = DownloadDao
						.getDownloadsByUser(context,
								getCurrentUserId(context));
				// running downloads are put back into the queue
				for (EventInfo underDownload : downloads) {
					if (underDownload.getPageCount() == 2) {
						// A record is reset from 2 to 1 and written back at once, so the starter
						// sees it waiting in the queue.
						underDownload.setPageCount(1);
						DownloadDao.updateDownload(context,
								underDownload);
					}
				}
				// started becomes true once startIfNeeded returns, whether or not it actually
				// started anything. Any exception is printed and the method returns false.
				DownloadStarter.startIfNeeded(context, getCurrentUserId(context));
				started = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return started;
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @return the apps list item config
	 */
	public static LayoutMetrics getAppsListItemConfig(
			final Activity activity) {
		final int screenSize = getScreenDiagonal(activity);
		LayoutMetrics config = new LayoutMetrics();
		// This follows the same pattern as getHomeGridItemConfig, with an extra margin-left field
		// that holds the comment-count view ID.
		if (screenSize >= 2 && screenSize < 4) {
			config.setWidth(R.layout.linear_list_item_for_apps_lists_small);
			config.setHeight(R.id.linear_list_item_linearLayout_small);
			config.setPaddingLeft(R.id.linear_list_item_title_small);
			config.setPaddingTop(R.id.linear_list_item_price_small);
			config.setPaddingRight(R.id.linear_list_item_img_small);
			config.setPaddingBottom(R.id.linear_list_item_rate_small);
			config.setMarginLeft(R.id.linear_list_item_count_of_comments_small);
		} else if (screenSize >= 4 && screenSize < 6) {
			config.setWidth(R.layout.linear_list_item_for_apps_lists_small);
			config.setHeight(R.id.linear_list_item_linearLayout_small);
			config.setPaddingLeft(R.id.linear_list_item_title_small);
			config.setPaddingTop(R.id.linear_list_item_price_small);
			config.setPaddingRight(R.id.linear_list_item_img_small);
			config.setPaddingBottom(R.id.linear_list_item_rate_small);
			config.setMarginLeft(R.id.linear_list_item_count_of_comments_small);
		} else if (screenSize >= 6 && screenSize < 8) {
			config.setWidth(R.layout.linear_list_item_for_apps_lists_medium);
			config.setHeight(R.id.linear_list_item_linearLayout_medium);
			config.setPaddingLeft(R.id.linear_list_item_title_medium);
			config.setPaddingTop(R.id.linear_list_item_price_medium);
			config.setPaddingRight(R.id.linear_list_item_img_medium);
			config.setPaddingBottom(R.id.linear_list_item_rate_medium);
			config.setMarginLeft(R.id.linear_list_item_count_of_comments_medium);
		} else if (screenSize >= 8 && screenSize < 11) {
			config.setWidth(R.layout.linear_list_item_for_apps_lists_medium);
			config.setHeight(R.id.linear_list_item_linearLayout_medium);
			config.setPaddingLeft(R.id.linear_list_item_title_medium);
			config.setPaddingTop(R.id.linear_list_item_price_medium);
			config.setPaddingRight(R.id.linear_list_item_img_medium);
			config.setPaddingBottom(R.id.linear_list_item_rate_medium);
			config.setMarginLeft(R.id.linear_list_item_count_of_comments_medium);
		}
		return config;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @return the installed packages list
	 */
	public static List getInstalledPackages(final Context context) {
		// Flags of 0 return basic package info only, in a new list on each call. Unlike
		// refreshInstalledPackages, this does not touch the shared lists.
		return context.getPackageManager().getInstalledPackages(0);
	}

	/**
	 * @param context
	 *            the current Application Context
	 * @param apkPath
	 *            the apk file path
	 */
	static void installApk(final Context context,
			final String apkPath) {
		try {
			// The package installer is opened with a file URI and the package-archive MIME type.
			// Any failure to start the activity is printed and ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(apkPath));
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK is required because the context may be an application or
			// service context, which cannot start an activity without it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param context
	 *            the Application Context
	 * @return the saved value, or 0 if none is saved
	 */
	public static long getAdminNotificationId(final Context context) {
		long id = 0;
		try {
			// A missing preference reads as -1, and any negative value is clamped to 0, so callers
			// only ever get 0 or a stored positive ID.
			id = getLongPreference(context, adminNotificationIdKey);
			if (id < 0) {
				id = 0;
			}
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @return the update list item config
	 */
	public static LayoutMetrics getUpdateListItemConfig(
			final Activity activity) {
		final int screenSize = getScreenDiagonal(activity);
		LayoutMetrics config = new LayoutMetrics();
		// Update rows also fill margin-top, margin-right and margin-bottom with the settings,
		// progress and speed view IDs. The small and medium edges are the same as in the other
		// config helpers.
		if (screenSize >= 2 && screenSize < 4) {
			config.setWidth(R.layout.linear_list_item_for_update_lists_small);
			config.setHeight(R.id.linear_list_item_U_D_linearLayout_small);
			config.setPaddingLeft(R.id.linear_list_item_U_D_title_small);
			config.setMarginTop(R.id.linear_list_item_U_D_setting_small);
			config.setPaddingRight(R.id.linear_list_item_U_D_img_small);
			config.setPaddingBottom(R.id.linear_list_item_U_D_rate_small);
			config.setMarginLeft(R.id.linear_list_item_U_D_count_of_comments_small);
			config.setMarginRight(R.id.linear_list_item_U_D_progress_small);
			config.setMarginBottom(R.id.linear_list_item_U_D_Speed_small);
		} else if (screenSize >= 4 && screenSize < 6) {
			config.setWidth(R.layout.linear_list_item_for_update_lists_small);
			config.setHeight(R.id.linear_list_item_U_D_linearLayout_small);
			config.setPaddingLeft(R.id.linear_list_item_U_D_title_small);
			config.setMarginTop(R.id.linear_list_item_U_D_setting_small);
			config.setPaddingRight(R.id.linear_list_item_U_D_img_small);
			config.setPaddingBottom(R.id.linear_list_item_U_D_rate_small);
			config.setMarginLeft(R.id.linear_list_item_U_D_count_of_comments_small);
			config.setMarginRight(R.id.linear_list_item_U_D_progress_small);
			config.setMarginBottom(R.id.linear_list_item_U_D_Speed_small);
		} else if (screenSize >= 6 && screenSize < 8) {
			config.setWidth(R.layout.linear_list_item_for_update_lists_medium);
			config.setHeight(R.id.linear_list_item_U_D_linearLayout_medium);
			config.setPaddingLeft(R.id.linear_list_item_U_D_title_medium);
			config.setMarginTop(R.id.linear_list_item_U_D_setting_medium);
			config.setPaddingRight(R.id.linear_list_item_U_D_img_medium);
			config.setPaddingBottom(R.id.linear_list_item_U_D_rate_medium);
			config.setMarginLeft(R.id.linear_list_item_U_D_count_of_comments_medium);
			config.setMarginRight(R.id.linear_list_item_U_D_progress_medium);
			config.setMarginBottom(R.id.linear_list_item_U_D_Speed_medium);
		} else if (screenSize >= 8 && screenSize < 11) {
			config.setWidth(R.layout.linear_list_item_for_update_lists_medium);
			config.setHeight(R.id.linear_list_item_U_D_linearLayout_medium);
			config.setPaddingLeft(R.id.linear_list_item_U_D_title_medium);
			config.setMarginTop(R.id.linear_list_item_U_D_setting_medium);
			config.setPaddingRight(R.id.linear_list_item_U_D_img_medium);
			config.setPaddingBottom(R.id.linear_list_item_U_D_rate_medium);
			config.setMarginLeft(R.id.linear_list_item_U_D_count_of_comments_medium);
			config.setMarginRight(R.id.linear_list_item_U_D_progress_medium);
			config.setMarginBottom(R.id.linear_list_item_U_D_Speed_medium);
		}
		return config;
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @return the download list item config
	 */
	public static LayoutMetrics getDownloadListItemConfig(
			final Activity activity) {
		final int screenSize = getScreenDiagonal(activity);
		LayoutMetrics config = new LayoutMetrics();
		// Download rows use the same fields as update rows but leave padding-top and
		// padding-bottom unset, so those keep their defaults.
		if (screenSize >= 2 && screenSize < 4) {
			config.setWidth(R.layout.linear_list_item_for_download_lists_small);
			config.setHeight(R.id.linear_list_item_download_linearLayout_small);
			config.setPaddingLeft(R.id.linear_list_item_download_title_small);
			config.setMarginTop(R.id.linear_list_item_download_setting_small);
			config.setPaddingRight(R.id.linear_list_item_download_img_small);
			config.setMarginLeft(R.id.linear_list_item_download_count_of_comments_small);
			config.setMarginRight(R.id.linear_list_item_download_progress_small);
			config.setMarginBottom(R.id.linear_list_item_download_Speed_small);
		} else if (screenSize >= 4 && screenSize < 6) {
			config.setWidth(R.layout.linear_list_item_for_download_lists_small);
			config.setHeight(R.id.linear_list_item_download_linearLayout_small);
			config.setPaddingLeft(R.id.linear_list_item_download_title_small);
			config.setMarginTop(R.id.linear_list_item_download_setting_small);
			config.setPaddingRight(R.id.linear_list_item_download_img_small);
			config.setMarginLeft(R.id.linear_list_item_download_count_of_comments_small);
			config.setMarginRight(R.id.linear_list_item_download_progress_small);
			config.setMarginBottom(R.id.linear_list_item_download_Speed_small);
		} else if (screenSize >= 6 && screenSize < 8) {
			config.setWidth(R.layout.linear_list_item_for_download_lists_medium);
			config.setHeight(R.id.linear_list_item_download_linearLayout_medium);
			config.setPaddingLeft(R.id.linear_list_item_download_title_medium);
			config.setMarginTop(R.id.linear_list_item_download_setting_medium);
			config.setPaddingRight(R.id.linear_list_item_download_img_medium);
			config.setMarginLeft(R.id.linear_list_item_download_count_of_comments_medium);
			config.setMarginRight(R.id.linear_list_item_download_progress_medium);
			config.setMarginBottom(R.id.linear_list_item_download_Speed_medium);
		} else if (screenSize >= 8 && screenSize < 11) {
			config.setWidth(R.layout.linear_list_item_for_download_lists_medium);
			config.setHeight(R.id.linear_list_item_download_linearLayout_medium);
			config.setPaddingLeft(R.id.linear_list_item_download_title_medium);
			config.setMarginTop(R.id.linear_list_item_download_setting_medium);
			config.setPaddingRight(R.id.linear_list_item_download_img_medium);
			config.setMarginLeft(R.id.linear_list_item_download_count_of_comments_medium);
			config.setMarginRight(R.id.linear_list_item_download_progress_medium);
			config.setMarginBottom(R.id.linear_list_item_download_Speed_medium);
		}
		return config;
	}

	/**
	 * @param context
	 *            the Application Context
	 */
	public static void runFirstLaunchSetup(final Context context) {
		try {
			// The flag is saved before the shortcut is created, so the setup runs at most once
			// even if shortcut creation throws.
			if (!getBooleanPreference(context, shortcutKey)) {
				saveBooleanPreference(context, shortcutKey, true);
				AppInstallOrUnsitallBroadcastReceiver.createShortcutForPackage(
						context, context.getPackageName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @return the Category Activity list item configuration
	 */
	public static LayoutMetrics getCategoryListItemConfig(
			final Activity activity) {
		final int screenSize = getScreenDiagonal(activity);
		LayoutMetrics config = new LayoutMetrics();
		// Category rows fill only the layout, root, title, logo and count-of-apps IDs; the other
		// fields keep their defaults.
		if (screenSize >= 2 && screenSize < 4) {
			config.setWidth(R.layout.linear_list_item_for_cats_list_small);
			config.setHeight(R.id.linear_list_item_for_cats_linearLayout_small);
			config.setPaddingLeft(R.id.linear_list_item_for_cats_title_small);
			config.setPaddingRight(R.id.linear_list_item_for_cats_logo_small);
			config.setMarginLeft(R.id.linear_list_item_for_cats_count_of_apps_small);
		} else if (screenSize >= 4 && screenSize < 6) {
			config.setWidth(R.layout.linear_list_item_for_cats_list_small);
			config.setHeight(R.id.linear_list_item_for_cats_linearLayout_small);
			config.setPaddingLeft(R.id.linear_list_item_for_cats_title_small);
			config.setPaddingRight(R.id.linear_list_item_for_cats_logo_small);
			config.setMarginLeft(R.id.linear_list_item_for_cats_count_of_apps_small);
		} else if (screenSize >= 6 && screenSize < 8) {
			config.setWidth(R.layout.linear_list_item_for_cats_list_medium);
			config.setHeight(R.id.linear_list_item_for_cats_linearLayout_medium);
			config.setPaddingLeft(R.id.linear_list_item_for_cats_title_medium);
			config.setPaddingRight(R.id.linear_list_item_for_cats_logo_medium);
			config.setMarginLeft(R.id.linear_list_item_for_cats_count_of_apps_medium);
		} else if (screenSize >= 8 && screenSize < 11) {
			config.setWidth(R.layout.linear_list_item_for_cats_list_medium);
			config.setHeight(R.id.linear_list_item_for_cats_linearLayout_medium);
			config.setPaddingLeft(R.id.linear_list_item_for_cats_title_medium);
			config.setPaddingRight(R.id.linear_list_item_for_cats_logo_medium);
			config.setMarginLeft(R.id.linear_list_item_for_cats_count_of_apps_medium);
		}
		return config;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @return true if the app is updated
	 */
	public static boolean isAppUpdated(final Context context) {
		// The method starts from true, so if the package lookup fails the app is reported as
		// updated.
		boolean isUpdated = true;
		try {
			PackageInfo pInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);

			final int newVersion = pInfo.versionCode;
			final long oldVersion = getLongPreference(context,
					versionKey);
			// The current version is stored before the comparison, so a second call in the same
			// version returns false. On the first run the stored value is -1 and the result is
			// true. Stored 41 with current 42 gives true and stores 42.
			saveLongPreference(context, versionKey, newVersion);
			if (newVersion <= oldVersion) {
				isUpdated = false;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return isUpdated;
	}

	/**
	 * @param context
	 *            the Application Context
	 * @return the screen diagonal in inches
	 */
	private static int getScreenDiagonal(final Context context) {

		// The diagonal is found from pixel counts and densityDpi. For example, 1080 × 1920 at 480
		// dpi gives 2.25 and 4.0 inches, the square root of 21.0625 is about 4.59, and that rounds
		// to 5. 480 × 800 at 240 dpi gives about 3.89, which rounds to 4.
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		final int dens = dm.densityDpi;
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		// The result is rounded to the nearest whole inch, so 4.5 becomes 5. Every bucket test in
		// this file works on that rounded integer.
		return Long.valueOf(Math.round(screenInches)).intValue();
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @return true if the user is logged in
	 */
	public static Boolean isUserLoggedIn(final Activity activity) {
		// A user counts as logged in whenever any account is stored; the token is not checked.
		final RegionRecord account = UserAccountTable
				.loadAccount(activity);
		if (account == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Clears the image cache.
	 *
	 * @param activity
	 *            the current Activity
	 */
	public static void clearImageCache(final Activity activity) {
		try {
			// A new ImageCache is built for the activity just to clear it. Failures are printed
			// and not reported.
			ImageCache imageCache = new ImageCache(activity);
			imageCache.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param activity
	 *            the current Activity
	 */
	public static void clearTempFiles(final Activity activity) {
		try {

			// Only direct children are deleted, and File.delete does not remove a folder that
			// still has files in it. When storage is not mounted, this empties the whole app cache
			// directory, not only temp files.
			File fileCacheDir;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				fileCacheDir = new File(Environment
						.getExternalStorageDirectory(), "GigMarket/.Temp");
			} else {
				fileCacheDir = activity.getCacheDir();
			}
			if (!fileCacheDir.exists()) {
				fileCacheDir.mkdirs();
			}

			// listFiles can return null, for example if the path is not a readable directory. The
			// loop then throws, and the outer catch prints the error.
			File[] files = fileCacheDir.listFiles();
			for (File file : files) {
				try {
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param activity
	 *            the current Activity
	 */
	public static void clearAppsFiles(final Activity activity) {
		try {
			// This follows the same steps as clearTempFiles, but for the Apps folder that
			// getDownloadFilePath uses for files that are not bought. The same cache-directory
			// fallback applies.
			File fileCacheDir;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				fileCacheDir = new File(Environment
						.getExternalStorageDirectory(), "GigMarket/Apps");
			} else {
				fileCacheDir = activity.getCacheDir();
			}
			if (!fileCacheDir.exists()) {
				fileCacheDir.mkdirs();
			}
			File[] files = fileCacheDir.listFiles();
			for (File file : files) {
				try {
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param activity
	 *            the current Activity
	 */
	public static void clearBuyFiles(final Activity activity) {
		try {
			// This targets the hidden folder that getDownloadFilePath uses for priceType 1, with
			// the same fallback and the same failure handling.
			File fileCacheDir;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				fileCacheDir = new File(Environment
						.getExternalStorageDirectory(),
						"/Android/data/ir.pridarex/files/.buy");
			} else {
				fileCacheDir = activity.getCacheDir();
			}
			if (!fileCacheDir.exists()) {
				fileCacheDir.mkdirs();
			}
			File[] files = fileCacheDir.listFiles();
			for (File file : files) {
				try {
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @return the default mode
	 */
	public static int getDefaultMode(final Activity activity) {
		// Always returns 1; the activity is not used.
		return 1;
	}

	/**
	 * Reloads the lists of all installed packages and of non-system packages.
	 *
	 * @param activity
	 *            the current Activity
	 */
	public static void refreshInstalledPackages(final Activity activity) {
		// Both shared static lists are cleared before refilling, so readers never see stale
		// entries mixed with new ones once this call returns.
		userPackages.clear();
		installedPackages.clear();
		final PackageManager pm = activity.getPackageManager();
		final List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			installedPackages.add(packages.get(i));
			PackageInfo item = packages.get(i);

			// A package counts as a user package when the FLAG_SYSTEM bit is 0. Every package also
			// goes into the full installed list.
			if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				userPackages.add(item);
			}
		}
	}

	/**
	 * @param activity
	 *            the current Activity
	 * @return the QR Reader dialog
	 */
	public static Dialog createQrReaderDialog(final Activity activity) {
		// This is built like the other yes/no dialogs, with fixed QR title and message strings.
		// The ok listener gets the activity and the dialog.
		final Dialog qrDialog = new Dialog(activity, R.style.ShowVideo_Theme);
		qrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		qrDialog.setContentView(R.layout.cancel_show_notification_dialog);

		Button okButton = (Button) qrDialog
				.findViewById(R.id.cancel_show_notification_dialog_yes);
		Button cancelButton = (Button) qrDialog
				.findViewById(R.id.cancel_show_notification_dialog_no);
		TextView title = (TextView) qrDialog
				.findViewById(R.id.cancel_show_notification_dialog_title);
		TextView message = (TextView) qrDialog
				.findViewById(R.id.cancel_show_notification_dialog_message);

		okButton.setTypeface(GigUtils.getAppTypeface(activity));
		okButton.setTextSize(gridTextSize);

		cancelButton.setTypeface(GigUtils.getAppTypeface(activity));
		cancelButton.setTextSize(gridTextSize);

		message.setTypeface(GigUtils.getAppTypeface(activity));
		message.setTextSize(gridTextSize);
		message.setText(activity.getString(R.string.qr_reader_message));

		title.setTypeface(GigUtils.getAppTypeface(activity));
		title.setTextSize(gridTextSize);
		title.setText(activity.getString(R.string.qr_reader_title));

		// The cancel button only dismisses the dialog through CloseClickListener, and the dialog
		// is returned without being shown.
		cancelButton.setOnClickListener(new CloseClickListener(qrDialog));

		okButton.setOnClickListener(new QrReaderClickListener(activity, qrDialog));
		return qrDialog;
	}

}
