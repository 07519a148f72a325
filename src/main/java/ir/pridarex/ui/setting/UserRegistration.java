/*
 * Collects email, phone, password, repeated password and name, checks them locally, and sends them
 * with the device id through SignupTask. registerUser starts the request and shows the progress
 * bar. SignupTask reports back through onSignup, which either hands a result to
 * handleRegisterResult or calls registerUser again with the returned retry count. canRegister is
 * cleared while a request runs and set again when the attempt ends in success, refusal, giving up
 * or no network. On success the screen closes with RESULT_OK.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import ir.pridarex.R;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.database.UserAccountTable;
import ir.pridarex.listener.SignupListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.model.RegionRecord;
import ir.pridarex.ui.tabs.MainActivity;
import ir.pridarex.util.Constants;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.SignupTask;

/**
 * Sign-up screen. It validates the fields, sends a SignupTask, and handles the answer in onSignup,
 * retrying calls that return nothing.
 */
public class UserRegistration extends Activity implements SignupListener {

    EditText emailEdit;
    EditText phoneEdit;
    EditText passwordEdit;
    EditText repasswordEdit;
    EditText nameEdit;

    Button registerButton;
    Button cancelButton;

    RelativeLayout headerLayout;

    Activity activity;

    TextView titleView;
    TextView descView;

    ProgressBar progressBar;

    /**
     * Cleared by registerUser and set back to true when an attempt ends; initViews also resets it
     * to true.
     */
    boolean canRegister = true;

    /**
     * Taken from the intent extra under Constants.sourceOfRequestKey; getInt yields 0 when the key
     * is missing.
     */
    int sourceId = 0;

    private void setCancelListener() {
        cancelButton.setOnClickListener(new RegistrationCancelListener(this));
    }

    /**
     * retryCount is handed to SignupTask and comes back in onSignup, which calls here again while
     * it is below 4.
     */
    void registerUser(final int retryCount) {

        // The network check uses the list-loading download mode. Without a network the attempt
        // ends at once with a no-network toast and canRegister set back to true.
        if (GigUtils.canDownloadOn(activity, DownloadMode.FOR_LOAD_LISTS)) {
            if (canRegister == true) {
                canRegister = false;
            }
            // Starts empty and is replaced by the TelephonyManager device id, which is sent with
            // the form fields.
            String deviceId = "";
            TelephonyManager telephonyManager = ((TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE));
            deviceId = telephonyManager.getDeviceId();

            SignupTask signupTask = new SignupTask();
            // The field values are read at each call, so a retry sends whatever the fields hold
            // then. retryCount goes along unchanged and comes back in onSignup.
            signupTask.setup(activity, emailEdit.getText().toString(),
                    phoneEdit.getText().toString(), passwordEdit.getText()
                            .toString(), nameEdit.getText().toString(),
                    deviceId, retryCount);

            signupTask.callback = this;
            // execute returns before the answer arrives; the result reaches onSignup through
            // callback.
            signupTask.execute("");

            // The bar stays visible until onSignup hides it.
            if (activity != null && progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

        } else {
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(activity, activity.getString(R.string.No_Network),
                    Toast.LENGTH_LONG).show();
            canRegister = true;
        }
    }

    /**
     * Resets canRegister, binds every view and tints the progress spinner with the tab title
     * color. Each text view and button gets the app typeface; the title uses the large size and
     * the rest the hint size.
     */
    private void initViews() {

        activity = this;
        canRegister = true;

        titleView = (TextView) findViewById(R.id.register_interface_title);
        descView = (TextView) findViewById(R.id.register_interface_desc);

        emailEdit = (EditText) findViewById(R.id.register_interface_email_title);
        phoneEdit = (EditText) findViewById(R.id.register_interface_tel_title);
        passwordEdit = (EditText) findViewById(R.id.register_interface_password_text);
        repasswordEdit = (EditText) findViewById(R.id.register_interface_repassword_text);
        nameEdit = (EditText) findViewById(R.id.register_interface_name_text);

        headerLayout = (RelativeLayout) findViewById(R.id.register_interface_header_relative);
        registerButton = (Button) findViewById(R.id.register_interface_register_btn);
        cancelButton = (Button) findViewById(R.id.register_interface_cancel_btn);
        progressBar = (ProgressBar) findViewById(R.id.register_interface_please_wait);

        progressBar
                .getIndeterminateDrawable()
                .setColorFilter(
                        getResources().getColor(
                                R.color.main_tab_title_background_color),
                        PorterDuff.Mode.SRC_IN);

        titleView.setTypeface(GigUtils.getAppTypeface(this));
        titleView.setTextSize(Constants.largeTextSize);

        descView.setTypeface(GigUtils.getAppTypeface(this));
        descView.setTextSize(Constants.hintTextSize);

        emailEdit.setTypeface(GigUtils.getAppTypeface(this));
        emailEdit.setTextSize(Constants.hintTextSize);

        phoneEdit.setTypeface(GigUtils.getAppTypeface(this));
        phoneEdit.setTextSize(Constants.hintTextSize);

        passwordEdit.setTypeface(GigUtils.getAppTypeface(this));
        passwordEdit.setTextSize(Constants.hintTextSize);

        repasswordEdit.setTypeface(GigUtils.getAppTypeface(this));
        repasswordEdit.setTextSize(Constants.hintTextSize);

        nameEdit.setTypeface(GigUtils.getAppTypeface(this));
        nameEdit.setTextSize(Constants.hintTextSize);

        registerButton.setTypeface(GigUtils.getAppTypeface(this));
        registerButton.setTextSize(Constants.hintTextSize);

        cancelButton.setTypeface(GigUtils.getAppTypeface(this));
        cancelButton.setTextSize(Constants.hintTextSize);

        ColorValue colorValue = GigUtils.getGridLayoutConfig(activity);

        GigUtils.setViewHeight(activity, headerLayout, colorValue.getHeaderHeight(),
                true);
    }

    private void setupListeners() {

        registerButton.setOnClickListener(new RegistrationSubmitListener(this));

    }

    /**
     * The checks run in order and each runs only while all earlier ones passed, so at most one
     * toast appears, for the first failure. Either email or phone may be empty, but not both.
     */
    final boolean validateInput() {

        boolean result = false;
        boolean ok = true;

        if (emailEdit.getText().toString().length() == 0
                && phoneEdit.getText().toString().length() == 0) {
            Toast.makeText(activity,
                    activity.getString(R.string.register_interface_empty_user),
                    Toast.LENGTH_LONG).show();

            ok = false;
        }

        // An empty password fails here and not at the length check below, because ok is already
        // false by then.
        if (ok == true && passwordEdit.getText().toString().length() == 0) {
            Toast.makeText(activity,
                    activity.getString(R.string.register_interface_empty_pass),
                    Toast.LENGTH_LONG).show();

            ok = false;
        }
        // At least six characters: "abc12" (5) fails, "abc123" (6) passes.
        if (ok == true && passwordEdit.getText().toString().length() < 6) {
            Toast.makeText(activity,
                    activity.getString(R.string.register_interface_short_pass),
                    Toast.LENGTH_LONG).show();

            ok = false;
        }
        if (ok == true
                && !passwordEdit.getText().toString()
                .equals(repasswordEdit.getText().toString())) {
            Toast.makeText(activity,
                    activity.getString(R.string.register_interface_re_pass),
                    Toast.LENGTH_LONG).show();

            ok = false;
        }
        if (ok == true
                && emailEdit.getText().toString().length() != 0
                && (!emailEdit.getText().toString().contains("@") || !emailEdit
                .getText().toString().contains("."))) {
            Toast.makeText(activity,
                    activity.getString(R.string.register_interface_error_user),
                    Toast.LENGTH_LONG).show();

            ok = false;
        }
        // A non-empty phone needs at least 11 characters: "0912345" (7) fails, and an empty phone
        // is allowed here.
        if (ok == true && phoneEdit.getText().toString().length() > 0
                && phoneEdit.getText().toString().length() < 11) {
            Toast.makeText(activity,
                    activity.getString(R.string.register_interface_error_tel),
                    Toast.LENGTH_LONG).show();

            ok = false;
        }
        // An empty name is filled with the default string only when every check passes; this
        // changes the field that registerUser later sends.
        if (ok == true) {
            if (nameEdit.getText().toString().length() == 0) {
                nameEdit.setText(activity
                        .getString(R.string.register_interface_defult_name));
            }
            result = true;
        }

        return result;
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view nothing happens,
     * and any exception is printed.
     */
    final void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes with RESULT_OK and a true "result" extra for the activity that started this screen.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }

    /**
     * An id of -1 is treated as a refused sign-up. Any other value stores the account,
     * moves all downloads to that user, refreshes the menu and closes the screen.
     */
    public void handleRegisterResult(RegionRecord result) {
        if (result.getId() == -1L) {
            Toast.makeText(activity,
                    activity.getString(R.string.register_interface_error_register),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity,
                    activity.getString(R.string.register_interface_done_register),
                    Toast.LENGTH_LONG).show();

            // The account row is stored before downloads are moved to its id and the menu is
            // refreshed; the screen closes last.
            UserAccountTable.insertAccount(activity, result);
            DownloadDao.setUserForAllDownloads(activity, result.getId());

            MainActivity.refreshMenu();

            finishWithResult();
        }
        // Reached for both refusal and success, so another attempt is allowed either way.
        canRegister = true;
    }

    @Override
    public void onSignup(RegionRecord result, int retryCount) {
        // The bar is hidden on every answer; a retry through registerUser shows it again.
        progressBar.setVisibility(View.INVISIBLE);

        if (result != null) {
            handleRegisterResult(result);
        } else {
            // For a null result, counts 0 to 3 retry and 4 or more stop: if retryCount comes back
            // as 4, the error toast is shown and canRegister restored.
            if (retryCount < 4) {
                registerUser(retryCount);
            } else {
                Toast.makeText(activity,
                        activity.getString(R.string.error_and_retry),
                        Toast.LENGTH_LONG).show();

                canRegister = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, and the soft keyboard starts
        // hidden.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.user_registration_interface);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sourceId = bundle.getInt(Constants.sourceOfRequestKey);
        }

        // initViews runs before the listener setup because the listeners are attached to the
        // buttons it finds.
        initViews();
        setupListeners();
        setCancelListener();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // activityStart here pairs with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }
}
