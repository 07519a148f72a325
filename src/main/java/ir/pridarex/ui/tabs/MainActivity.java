/*
 * Hosts the main screen: a navigation drawer whose list is filled from two resource arrays, and a
 * content frame showing MainTabsFragment. Drawer choices open other screens through the openX
 * methods, and the account-related ones first check the login state and otherwise show a sign-in
 * dialog. The drawer, its list, the menu items, the adapter and the current activity live in
 * static fields, so refreshMenu and updateMenuCounter work without an instance, but only after
 * onCreate has filled them. onActivityResult dispatches on request code to reopen the account
 * screen after sign-in or to handle a QR scan result.
 */
package ir.pridarex.ui.tabs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.controller.DrawerListAdapter;
import ir.pridarex.database.SettingDao;
import ir.pridarex.model.ConfigEntry;
import ir.pridarex.model.ItemState;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.setting.AboutUs;
import ir.pridarex.ui.setting.Download;
import ir.pridarex.ui.setting.Favorite;
import ir.pridarex.ui.setting.SettingInterface;
import ir.pridarex.ui.setting.SupportInterface;
import ir.pridarex.ui.setting.Update;
import ir.pridarex.ui.setting.UserAccountMain;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Static and set in onCreate, so these refer to the views of the most recently created
     * MainActivity.
     */
    public static DrawerLayout drawerLayout;
    public static ListView slideMenuList;

    private String[] navTitles;
    private TypedArray navIcons;
    /**
     * Shared with the static refreshMenu and updateMenuCounter; until onCreate runs they are null,
     * and those methods then catch and print the resulting exception.
     */
    private static ArrayList menuItems;

    private static DrawerListAdapter menuAdapter;

    Dialog signInDialog;

    /**
     * Set to this in onCreate and used by the openX methods as the context for intents and
     * dialogs.
     */
    static Activity activity;

    com.google.analytics.tracking.android.EasyTracker tracker = null;

    private ProgressDialog progressDialog;

    /**
     * Being final with a constant initializer makes initialCode + n a compile-time constant, which
     * the case labels in onActivityResult require.
     */
    private final short initialCode = 0;
    Dialog scanDialog = null;

    /**
     * Set by the first back press; a second press while it is still true finishes the activity.
     */
    boolean backPressedOnce = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_main);
        activity = this;
        navTitles = getResources().getStringArray(R.array.nav_drawer_items);
        navIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        slideMenuList = (ListView) findViewById(R.id.list_slidermenu);

        GigUtils.setListViewWidth(activity, slideMenuList);

        menuItems = new ArrayList();

        //add menu items from arrays
        for (int i = 0; i <= 11; i++) {
            // Reads indices 0 to 11, 12 entries in all, so both resource arrays must hold at least
            // 12 items; an icon with no resource yields id -1.
            menuItems.add(new ConfigEntry(navTitles[i], navIcons.getResourceId(i, -1))); //no counter value
        }
        // Recycle the typed array
        navIcons.recycle();

        slideMenuList.setOnItemClickListener(new DrawerItemClickListener(this));
        //fill with menu items
        menuAdapter = new DrawerListAdapter(this, menuItems);
        slideMenuList.setAdapter(menuAdapter);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.logo, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        if (savedInstanceState == null) {
            //On first time display view for first nav item
            displayView(0);
        }

        tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // The home item toggles the drawer anchored at Gravity.RIGHT, closing it if open and
            // opening it otherwise; every path returns false.
            if (item.getItemId() == android.R.id.home) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        }
        // Handle your other action bar items...
        return false;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = drawerLayout.isDrawerOpen(slideMenuList);
        // Hides the settings action while the drawer holding slideMenuList is open and shows it
        // once closed; this runs each time the menu is prepared.
        menu.findItem(R.id.action_settings).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    public static void refreshMenu() {
        try {
            menuAdapter.setItems(menuItems);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the count into the entry at index 3 and enables it only for a positive size: 0 gives
     * "0" disabled, 5 gives "5" enabled; the adapter then receives the updated list.
     */
    public static void updateMenuCounter(int size) {
        try {
            ((ConfigEntry) menuItems.get(3)).setValue(String.valueOf(size));
            if (size > 0)
                ((ConfigEntry) menuItems.get(3)).setEnabled(true);
            else
                ((ConfigEntry) menuItems.get(3)).setEnabled(false);

            menuAdapter.setItems(menuItems);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void openDownloads() {
        Intent i = new Intent(activity, Download.class);
        activity.startActivity(i);
    }

    final void openUpdates() {
        Intent i = new Intent(activity.getApplicationContext(), Update.class);
        activity.startActivity(i);
    }

    final void openFavorites() {
        Intent i = new Intent(activity.getApplicationContext(), Favorite.class);
        activity.startActivity(i);
    }

    /**
     * Logged-in users go straight to UserAccountMain; others get a sign-in dialog built with 1 and
     * -1L, and case 1 in onActivityResult opens the same screen once logged in.
     */
    final void openUserAccount() {
        if (GigUtils.isUserLoggedIn(activity)) {
            Intent i = new Intent(activity, UserAccountMain.class);
            activity.startActivity(i);
        } else {
            signInDialog = GigUtils.createSignInDialog(activity, 1, -1L);
            signInDialog.show();
        }
    }

    final void openAboutUs() {
        Intent i = new Intent(activity.getApplicationContext(), AboutUs.class);
        activity.startActivity(i);
    }

    final void openSupport() {
        Intent i = new Intent(activity, SupportInterface.class);
        activity.startActivity(i);
    }

    final void recommendToOthers() {
        // Does nothing while the static activity is still null.
        if (null != activity) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            sendIntent.setType("text/plain");

            ItemState item = SettingDao.getSetting(activity);

            String title = "";

            // A stored message that is null or empty falls back to the default message.
            if (item.getRecommendMessage() == null) {
                title = activity.getResources().getString(R.string.main_recommend_to_others_message);
            } else {
                if (item.getRecommendMessage().equals("")) {
                    title = activity.getResources().getString(R.string.main_recommend_to_others_message);
                } else {
                    title = item.getRecommendMessage();
                }
            }

            // Appends a blank line, the link text and the current user id; with id 42, for
            // example, the text ends in the link string followed by "42".
            title = title + "\n\n" + activity.getResources().getString(R.string.main_recommend_to_others_link) + String.valueOf(GigUtils.getCurrentUserId(activity));
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.main_recommend_to_others_subject));
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
            activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.main_recommend_to_others_shared_via)));
        }
    }

    final void openSettings() {
        Intent i = new Intent(activity, SettingInterface.class);
        activity.startActivity(i);
    }

    /**
     * The wait dialog shown here is closed by handleScanResult when a result with request code 0
     * arrives.
     */
    final void startQrScan() {
        showProgress();

        // Shows the wait dialog right away, then posts StartQrScanRunnable to run after
        // 100 ms.
        new Handler().postDelayed(new StartQrScanRunnable(this), 100);
    }

    /**
     * Same login check as openUserAccount, but the account screen gets isChargeAccount=true and
     * the sign-in dialog is built with 13, the value case 13 in onActivityResult handles.
     */
    final void openChargeAccount() {
        if (GigUtils.isUserLoggedIn(activity)) {
            Intent i = new Intent(activity, UserAccountMain.class);
            i.putExtra("isChargeAccount", true);
            activity.startActivity(i);
        } else {
            signInDialog = GigUtils.createSignInDialog(activity, 13, -1L);
            signInDialog.show();
        }
    }

    /**
     * Diplaying fragment view for selected nav drawer list item
     */
    private void displayView(int position) {
        // update the main content by replacing fragments
        MainTabsFragment fragment = null;
        // Positions 0 and 1 both show MainTabsFragment; any other position leaves fragment null
        // and only logs an error, so the selection, title and drawer stay as they were.
        switch (position) {
            case 0:
                fragment = new MainTabsFragment();
                break;
            case 1:
                fragment = new MainTabsFragment();
                break;
            default:
                break;
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
            // update selected item and title, then close the drawer
            slideMenuList.setItemChecked(position, true);
            slideMenuList.setSelection(position);
            setTitle(navTitles[position]);
            drawerLayout.closeDrawer(slideMenuList);
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Cases 1 and 13 open UserAccountMain only if the user is now logged in, and 13 adds
            // isChargeAccount=true; any other request code besides 0 is ignored.
            case initialCode + 1:
                if (GigUtils.isUserLoggedIn(activity)) {
                    Intent i = new Intent(activity.getApplicationContext(), UserAccountMain.class);
                    activity.startActivity(i);
                }
                break;
            case initialCode + 13:
                if (GigUtils.isUserLoggedIn(activity)) {
                    Intent i = new Intent(activity.getApplicationContext(), UserAccountMain.class);
                    i.putExtra("isChargeAccount", true);
                    activity.startActivity(i);
                }
                break;
            case initialCode + 0:
                handleScanResult(resultCode, intent);
                break;
        }
    }

    private void handleScanResult(int resultCode, Intent intent) {
        // Hidden first so the wait dialog from startQrScan closes whatever the outcome.
        hideProgress();
        // RESULT_OK opens AppDetail with the scanned text as the url, app id -1, an empty title
        // and no comment dialog; RESULT_CANCELED shows a toast only when scanDialog is null or not
        // showing; other codes do nothing further.
        if (resultCode == RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");

            //Show app detail page
            Intent in = new Intent(activity, AppDetail.class);
            in.putExtra(Constants.urlKey, contents);
            in.putExtra(Constants.appIdKey, -1L);
            in.putExtra(Constants.appTitleKey, "");
            in.putExtra(Constants.showCommentDialogKey, false);

            activity.startActivity(in);
        } else if (resultCode == RESULT_CANCELED) {
            if (scanDialog == null || !scanDialog.isShowing()) {
                Toast.makeText(activity, activity.getString(R.string.setting_cancel_scan), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // An open drawer takes priority: back then only closes it and leaves backPressedOnce
            // unchanged.
            if (drawerLayout.isDrawerOpen(slideMenuList)) {
                drawerLayout.closeDrawer(slideMenuList);
            } else {
                if (backPressedOnce) {
                    this.finish();
                    super.onBackPressed();
                } else {
                    backPressedOnce = true;
                    Toast.makeText(activity, getString(R.string.main_back_peressed), Toast.LENGTH_SHORT).show();

                    // ResetFlagRunnable receives this activity and runs after 2000 ms on the
                    // thread that handled the back press.
                    new Handler().postDelayed(new ResetFlagRunnable(this), 2000);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //========================================================================
    private void showProgress() {
        // Created lazily and reused; hideProgress sets it back to null, so the next show after a
        // hide builds a new dialog.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        try {

            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(activity.getString(R.string.app_detail_Please_Wait));
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Placed after the try, so it still runs if show threw; the lazy creation above guarantees
        // progressDialog is non-null here.
        progressDialog.setCancelable(false);
    }

    void hideProgress() {
        try {
            // If no dialog was ever created, isShowing throws NullPointerException, which the
            // catch prints.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        // Called before super.onStop, mirroring the activityStart(this) call made after super.onStart.
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Runs on every resume, so returning from another screen shows the content rather than
            // an open drawer.
            drawerLayout.closeDrawer(slideMenuList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
