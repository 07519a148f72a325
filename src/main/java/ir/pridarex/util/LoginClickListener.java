/*
 * Click handler for a sign-in prompt. It opens LoginInterface for a result, passes along which
 * request started it and the app id involved, then dismisses the prompt.
 */
package ir.pridarex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import ir.pridarex.ui.setting.LoginInterface;

/**
 * Opens the login screen for a result and dismisses the dialog.
 */
class LoginClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int requestCode;
    private final long appId;
    private final Dialog dialog;

    LoginClickListener(Activity activity, int requestCode, long appId, Dialog dialog) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.appId = appId;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.activity, LoginInterface.class);
        // requestCode is sent as an extra and is also used as the startActivityForResult request
        // code, so onActivityResult in activity receives the same number.
        intent.putExtra(Constants.sourceOfRequestKey, requestCode);
        intent.putExtra(Constants.appIdKey, appId);
        Log.e("Appid = ", String.valueOf(appId));
        activity.startActivityForResult(intent, requestCode);
        dialog.dismiss();
    }
}
