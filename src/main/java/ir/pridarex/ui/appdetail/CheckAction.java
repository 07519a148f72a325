/*
 * Routes an incoming intent by its action. View and edit open AppDetail with the intent's data
 * string as the URL; edit also asks for the comment dialog. All-apps opens DeveloperApps with a
 * developer id parsed from the URL tail. Answer returns a boolean result to the caller, and sync
 * hands the URL tail to UpdateCheckTask. Every branch except sync finishes the activity right
 * after acting, and any exception while routing is printed and also finishes it.
 */
package ir.pridarex.ui.appdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.UpdateCheckTask;

public class CheckAction extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent receivedIntent = getIntent();
            String receivedAction = receivedIntent.getAction();
            if (Intent.ACTION_VIEW.equals(receivedAction)) {
                String url = receivedIntent.getData().toString();
                Intent appDetailIntent = new Intent(CheckAction.this, AppDetail.class);
                appDetailIntent.putExtra(Constants.urlKey, url);
                // Only the URL comes from the incoming intent; the id is fixed at -1 and the title
                // is empty.
                appDetailIntent.putExtra(Constants.appIdKey, -1L);
                appDetailIntent.putExtra(Constants.appTitleKey, "");
                appDetailIntent.putExtra(Constants.showCommentDialogKey, false);
                startActivity(appDetailIntent);
                finish();
            } else if (Intent.ACTION_EDIT.equals(receivedAction)) {
                String url = receivedIntent.getData().toString();
                Intent appDetailIntent = new Intent(CheckAction.this, AppDetail.class);
                appDetailIntent.putExtra(Constants.urlKey, url);
                appDetailIntent.putExtra(Constants.appIdKey, -1L);
                appDetailIntent.putExtra(Constants.appTitleKey, "");
                // The extras match the view branch except that showCommentDialogKey is true, which
                // is the only difference between the two branches.
                appDetailIntent.putExtra(Constants.showCommentDialogKey, true);
                startActivity(appDetailIntent);
                finish();
            } else if (Intent.ACTION_ALL_APPS.equals(receivedAction)) {
                Intent developerAppsIntent = new Intent(CheckAction.this, DeveloperApps.class);
                String url = receivedIntent.getData().toString();
                String prefix = "http://store.example/developer/";
                // The id is whatever follows the first prefix.length() characters; the prefix
                // itself is not compared, only its length is skipped. A URL ending in the prefix
                // plus "42" yields "42", and Long.valueOf turns non-digit text into a
                // NumberFormatException handled by the catch below.
                String data = url.substring(prefix.length(), url.length());
                long developerId = Long.valueOf(data);
                developerAppsIntent.putExtra(Constants.developerIdKey, developerId);
                developerAppsIntent.putExtra(Constants.developerNameKey, "");
                startActivity(developerAppsIntent);
                finish();
            } else if (Intent.ACTION_ANSWER.equals(receivedAction)) {
                String url = receivedIntent.getData().toString();
                if (url.equals("http://store.example/user/isLogin")) {
                    Intent resultIntent = new Intent();
                    // Only the exact login-check URL reports the real login state; any other URL
                    // still returns RESULT_OK, with result false.
                    resultIntent.putExtra("result", GigUtils.isUserLoggedIn(CheckAction.this));
                    setResult(RESULT_OK, resultIntent);
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", false);
                    setResult(RESULT_OK, resultIntent);
                }
                finish();
            } else if (Intent.ACTION_SYNC.equals(receivedAction)) {
                String url = receivedIntent.getData().toString();
                String prefix = "http://store.example/isUpdate/";
                // The text after the fixed update prefix is handed to UpdateCheckTask as its data.
                // This branch does not call finish, so the activity stays open while the task
                // runs.
                String data = url.substring(prefix.length(), url.length());
                UpdateCheckTask updateCheck = new UpdateCheckTask();
                updateCheck.init(this, data);
                updateCheck.execute("");
            }
        } catch (Exception e) {
            // A missing data URI, a URL shorter than the prefix or a non-numeric developer id all
            // end here, so the activity closes instead of staying on an empty screen.
            e.printStackTrace();
            finish();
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
