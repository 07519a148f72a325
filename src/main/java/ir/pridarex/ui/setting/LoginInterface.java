/*
 * Lets a user sign in with a phone number or e-mail address and a password, and walks them through
 * a three-step password reset by mobile or by e-mail. A login tap validates the fields, clears
 * canLogin and starts LoginTask. onLogin re-sends while the record is null and the reported count
 * is below 4; otherwise it hands the record to handleLoginResult, which stores the account,
 * assigns downloads to that user and returns RESULT_OK. Each reset step is a dialog whose send
 * button closes it, shows the shared progressDialog and calls a retry...Request method; that
 * method starts a task with this activity as listener, and the matching on... callback builds and
 * shows the next dialog. initViews must run first, because it sets context and creates
 * progressDialog, which every request and callback uses.
 */
package ir.pridarex.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.database.DownloadDao;
import ir.pridarex.database.UserAccountTable;
import ir.pridarex.listener.ForgotPasswordEmailStep1Listener;
import ir.pridarex.listener.ForgotPasswordEmailStep2Listener;
import ir.pridarex.listener.ForgotPasswordEmailStep3Listener;
import ir.pridarex.listener.ForgotPasswordMobileStep1Listener;
import ir.pridarex.listener.ForgotPasswordMobileStep2Listener;
import ir.pridarex.listener.ForgotPasswordMobileStep3Listener;
import ir.pridarex.listener.LoginListener;
import ir.pridarex.model.ColorValue;
import ir.pridarex.model.RegionRecord;
import ir.pridarex.task.ForgotPasswordEmailStep1Task;
import ir.pridarex.task.ForgotPasswordEmailStep2Task;
import ir.pridarex.task.ForgotPasswordEmailStep3Task;
import ir.pridarex.task.ForgotPasswordMobileStep1Task;
import ir.pridarex.task.ForgotPasswordMobileStep2Task;
import ir.pridarex.task.ForgotPasswordMobileStep3Task;
import ir.pridarex.webservice.LoginTask;
import ir.pridarex.ui.tabs.MainActivity;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;

/**
 * Implements every listener that the login and reset tasks call back into, so each task reports to
 * this instance through its listener field.
 */
public class LoginInterface extends Activity implements LoginListener,
        ForgotPasswordEmailStep1Listener, ForgotPasswordEmailStep2Listener,
        ForgotPasswordEmailStep3Listener, ForgotPasswordMobileStep1Listener,
        ForgotPasswordMobileStep2Listener, ForgotPasswordMobileStep3Listener {
    ScrollView mainScroll;
    RelativeLayout headerLayout;
    TextView titleView;
    EditText userNameField;
    EditText passwordField;
    TextView forgotPassView;
    Button loginButton;
    Button cancelButton;
    /**
     * Set to this in initViews. Every toast, dialog and task uses it, so it stays null until
     * onCreate has called initViews.
     */
    Activity context;
    ProgressBar loadingBar;
    /**
     * One progress dialog shared by all reset steps: send handlers and request methods show it,
     * and each callback result or offline branch dismisses it. Login uses loadingBar instead.
     */
    ProgressDialog progressDialog;
    /**
     * True while no login request is in flight, and the login button acts only then. It returns to
     * true on a failed network check, after the retry limit, on a failed login and after a
     * successful one.
     */
    boolean canLogin = true;
    /**
     * Read from the launching intent's extras under Constants.sourceOfRequestKey; Bundle.getInt
     * gives 0 when that key is absent.
     */
    int sourceCode = 0;
    /**
     * Stays 0 when the launching intent has no extras, and becomes -1 when extras exist without an
     * app id. Sent with every login request.
     */
    long appId = 0;
    /**
     * Hold the reset dialogs in use so the callbacks can close one and open the next: the forgot
     * link sets step1Dialog, the step 1 callbacks set step2Dialog and the step 2 callbacks set
     * step3Dialog.
     */
    Dialog step1Dialog = null;
    Dialog step2Dialog = null;
    Dialog step3Dialog = null;
    /** The token the last step 2 request sent, sent again when its answer is lost. */
    String step2Token = null;

    /**
     * Step 2 of the e-mail reset: the user types the code they received, and the send button posts
     * it with the user name that step 1 used. The field starts empty and enabled.
     */
    private Dialog buildEmailStep2Dialog(final String userName) {
        final Dialog dialog = new Dialog(context, R.style.ShowVideo_Theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_password_step2_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final EditText tokenField = (EditText) dialog.findViewById(R.id.forgot_password_step2_dialog_token);
        final Button sendButton = (Button) dialog.findViewById(R.id.forgot_password_step2_dialog_send);
        final Button closeButton = (Button) dialog.findViewById(R.id.forgot_password_step2_dialog_cancel);
        final TextView titleText = (TextView) dialog.findViewById(R.id.forgot_password_step2_dialog_title);
        final TextView descText = (TextView) dialog.findViewById(R.id.forgot_password_step2_dialog_desc);
        // Every text view gets the app typeface and the grid text size, the same styling the other
        // reset dialogs apply.
        tokenField.setTypeface(GigUtils.getAppTypeface(context));
        tokenField.setTextSize(Constants.gridTextSize);
        sendButton.setTypeface(GigUtils.getAppTypeface(context));
        sendButton.setTextSize(Constants.gridTextSize);
        closeButton.setTypeface(GigUtils.getAppTypeface(context));
        closeButton.setTextSize(Constants.gridTextSize);
        titleText.setTypeface(GigUtils.getAppTypeface(context));
        titleText.setTextSize(Constants.gridTextSize);
        descText.setTypeface(GigUtils.getAppTypeface(context));
        descText.setTextSize(Constants.gridTextSize);
        tokenField.setEnabled(true);
        tokenField.setText("");
        descText.setText(context.getString(R.string.forgot_password_email_step2_desc));
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the user name and the typed code must be non-empty; otherwise a toast
                // appears and the dialog stays open.
                if (userName.length() == 0 || tokenField.getText().toString().length() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.empty_parameter), Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog closes before the request is sent, and onEmailStep2 opens the next
                // step when the answer arrives.
                dialog.dismiss();
                progressDialog.show();
                // A fresh request starts with a retry count of 0.
                retryEmailStep2Request(tokenField.getText().toString(), userName, 0);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing ends the reset here; no request is sent.
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Step 2 of the mobile reset. The field is pre-filled with the token returned by mobile step 1
     * (onMobileStep1).
     */
    private Dialog buildMobileStep2Dialog(final String token, final String userName) {
        final Dialog dialog = new Dialog(context, R.style.ShowVideo_Theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_password_step2_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final EditText tokenField = (EditText) dialog.findViewById(R.id.forgot_password_step2_dialog_token);
        final Button sendButton = (Button) dialog.findViewById(R.id.forgot_password_step2_dialog_send);
        final Button closeButton = (Button) dialog.findViewById(R.id.forgot_password_step2_dialog_cancel);
        final TextView titleText = (TextView) dialog.findViewById(R.id.forgot_password_step2_dialog_title);
        final TextView descText = (TextView) dialog.findViewById(R.id.forgot_password_step2_dialog_desc);
        tokenField.setTypeface(GigUtils.getAppTypeface(context));
        tokenField.setTextSize(Constants.gridTextSize);
        sendButton.setTypeface(GigUtils.getAppTypeface(context));
        sendButton.setTextSize(Constants.gridTextSize);
        closeButton.setTypeface(GigUtils.getAppTypeface(context));
        closeButton.setTextSize(Constants.gridTextSize);
        titleText.setTypeface(GigUtils.getAppTypeface(context));
        titleText.setTextSize(Constants.gridTextSize);
        descText.setTypeface(GigUtils.getAppTypeface(context));
        descText.setTextSize(Constants.gridTextSize);
        tokenField.setText(token);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the step 1 token and the field text must be non-empty before anything is
                // sent.
                if (token.length() == 0 || tokenField.getText().toString().length() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.empty_parameter), Toast.LENGTH_LONG).show();
                    return;
                }
                dialog.dismiss();
                progressDialog.show();
                // The result arrives in onMobileStep2.
                retryMobileStep2Request(token, userName, 0);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Binds the layout views, styles them and creates progressDialog. context is set first because
     * the progress dialog and the typeface lookups need it.
     */
    private void initViews() {
        context = this;
        // Created once here and reused by every reset request, so it must exist before any
        // dialog's send button can be tapped.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.app_detail_Please_Wait));
        canLogin = true;
        titleView = (TextView) findViewById(R.id.login_interface_title);
        mainScroll = (ScrollView) findViewById(R.id.login_interface_main_scr);
        userNameField = (EditText) findViewById(R.id.login_interface_user_name_title);
        passwordField = (EditText) findViewById(R.id.login_interface_password_text);
        headerLayout = (RelativeLayout) findViewById(R.id.login_interface_header_relative);
        forgotPassView = (TextView) findViewById(R.id.login_interface_forgot_pass);
        loginButton = (Button) findViewById(R.id.login_interface_login_btn);
        cancelButton = (Button) findViewById(R.id.login_interface_cancel_btn);
        loadingBar = (ProgressBar) findViewById(R.id.login_interface_please_wait);
        // Tints the spinner with the tab title color; SRC_IN keeps the drawable's shape and
        // replaces its color.
        loadingBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.main_tab_title_background_color),
                PorterDuff.Mode.SRC_IN);
        titleView.setTypeface(GigUtils.getAppTypeface(LoginInterface.this));
        titleView.setTextSize(Constants.largeTextSize);
        userNameField.setTypeface(GigUtils.getAppTypeface(LoginInterface.this));
        userNameField.setTextSize(Constants.hintTextSize);
        passwordField.setTypeface(GigUtils.getAppTypeface(LoginInterface.this));
        passwordField.setTextSize(Constants.hintTextSize);
        forgotPassView.setTypeface(GigUtils.getAppTypeface(LoginInterface.this));
        forgotPassView.setTextSize(Constants.hintTextSize);
        loginButton.setTypeface(GigUtils.getAppTypeface(LoginInterface.this));
        loginButton.setTextSize(Constants.hintTextSize);
        cancelButton.setTypeface(GigUtils.getAppTypeface(LoginInterface.this));
        cancelButton.setTextSize(Constants.hintTextSize);
        // The header height is taken from the grid layout configuration rather than fixed by the
        // layout file.
        ColorValue themeColor = GigUtils.getGridLayoutConfig(context);
        GigUtils.setViewHeight(context, headerLayout, themeColor.getHeaderHeight(), true);
    }

    /**
     * Sends one login attempt when the network check for list loading allows it. The fields are
     * read again on each call, so a retry sends whatever they hold at that moment, along with
     * appId and the given retry count. When the check fails, the spinner is hidden, a no-network
     * toast shows and canLogin is restored so the user can tap again.
     */
    void retryLogin(int retryCount) {
        if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
            // Retries from onLogin come here with canLogin already false; the button handler also
            // clears it before calling.
            if (canLogin) {
                canLogin = false;
            }
            LoginTask asyncTaskLogin = new LoginTask();
            asyncTaskLogin.setup(context, userNameField.getText().toString(),
                    passwordField.getText().toString(), appId, retryCount);
            // The task reports back through onLogin on this instance.
            asyncTaskLogin.listener = this;
            asyncTaskLogin.execute("");
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.INVISIBLE);
            Toast.makeText(context, context.getString(R.string.No_Network),
                    Toast.LENGTH_LONG).show();
            canLogin = true;
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; any exception is printed
     * and otherwise ignored.
     */
    void hideKeyboard(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mobile step 1 asks for a reset token for a user name that is not an e-mail address. The
     * result arrives in onMobileStep1.
     */
    void retryMobileStep1Request(String userName, int retryCount) {
        if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
            ForgotPasswordMobileStep1Task task = new ForgotPasswordMobileStep1Task();
            task.setup(context, userName, retryCount);
            task.listener = this;
            task.execute("");
            progressDialog.show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.No_Network),
                    Toast.LENGTH_LONG).show();
            // Offline, the progress dialog opened by the step 1 send button is closed; the step 1
            // dialog is already gone, so the user has to open the reset again from the forgot
            // link.
            progressDialog.dismiss();
        }
    }

    /**
     * Mobile step 3 sends the new password with the reset code from mobile step 2. The result
     * arrives in onMobileStep3.
     */
    void retryMobileStep3Request(String resetCode, String userName, String newPassword, int retryCount) {
        if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
            ForgotPasswordMobileStep3Task task = new ForgotPasswordMobileStep3Task();
            task.configure(context, resetCode, userName, newPassword, retryCount);
            task.listener = this;
            task.execute("");
            progressDialog.show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.No_Network),
                    Toast.LENGTH_LONG).show();
            // The step 3 dialog was closed on send and is not shown again here, so when offline
            // the reset has to start over.
            progressDialog.dismiss();
        }
    }

    /**
     * Returns RESULT_OK with result set to true and the two flags the login task reported, then
     * closes this screen, so a caller that started it for a result receives them.
     */
    void finishWithResult(boolean isFavorite, boolean isDownloadLater) {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("isFavorite", isFavorite);
        intent.putExtra("isDownloadLater", isDownloadLater);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Step 3 of the mobile reset. It uses the same layout and checks as buildEmailStep3Dialog, and
     * only the request it sends differs.
     */
    private Dialog buildMobileStep3Dialog(final String resetCode, final String userName) {
        final Dialog dialog = new Dialog(context, R.style.ShowVideo_Theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_password_step3_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final EditText newPassField = (EditText) dialog.findViewById(R.id.forgot_password_step3_dialog_new_pass);
        final EditText repeatPassField = (EditText) dialog.findViewById(R.id.forgot_password_step3_dialog_re_new_pass);
        final Button sendButton = (Button) dialog.findViewById(R.id.forgot_password_step3_dialog_send);
        final Button closeButton = (Button) dialog.findViewById(R.id.forgot_password_step3_dialog_cancel);
        final TextView titleText = (TextView) dialog.findViewById(R.id.forgot_password_step3_dialog_title);
        final TextView descText = (TextView) dialog.findViewById(R.id.forgot_password_step3_dialog_desc);
        newPassField.setTypeface(GigUtils.getAppTypeface(context));
        newPassField.setTextSize(Constants.gridTextSize);
        repeatPassField.setTypeface(GigUtils.getAppTypeface(context));
        repeatPassField.setTextSize(Constants.gridTextSize);
        sendButton.setTypeface(GigUtils.getAppTypeface(context));
        sendButton.setTextSize(Constants.gridTextSize);
        closeButton.setTypeface(GigUtils.getAppTypeface(context));
        closeButton.setTextSize(Constants.gridTextSize);
        titleText.setTypeface(GigUtils.getAppTypeface(context));
        titleText.setTextSize(Constants.gridTextSize);
        descText.setTypeface(GigUtils.getAppTypeface(context));
        descText.setTextSize(Constants.gridTextSize);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both password fields must be filled and equal; either failure shows its own
                // toast and leaves the dialog open with the text in place.
                if (newPassField.getText().toString().length() == 0
                        || repeatPassField.getText().toString().length() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.empty_parameter), Toast.LENGTH_LONG).show();
                    return;
                } else if (!newPassField.getText().toString().equals(repeatPassField.getText().toString())) {
                    Toast.makeText(context, getResources().getString(R.string.forgot_password_step3_error), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    dialog.dismiss();
                    progressDialog.show();
                    // Only the first field is sent; the repeat field exists only for the
                    // comparison above.
                    retryMobileStep3Request(resetCode, userName, newPassField.getText().toString(), 0);
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Closes the screen without calling setResult, so a caller waiting for a result gets
     * RESULT_CANCELED.
     */
    private void bindCancelButton() {
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    /**
     * E-mail step 1 asks for a reset code for an e-mail user name. The result arrives in
     * onEmailStep1.
     */
    void retryEmailStep1Request(String userName, int retryCount) {
        if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
            ForgotPasswordEmailStep1Task task = new ForgotPasswordEmailStep1Task();
            task.setup(context, userName, retryCount);
            task.listener = this;
            task.execute("");
            // Retries from onEmailStep1 also come through here, so the progress dialog is shown on
            // every attempt, not only the first.
            progressDialog.show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.No_Network),
                    Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    /**
     * E-mail step 3 sends the new password with the reset code from e-mail step 2. The result
     * arrives in onEmailStep3.
     */
    final void retryEmailStep3Request(String resetCode, String userName, String newPassword, int retryCount) {
        if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
            ForgotPasswordEmailStep3Task task = new ForgotPasswordEmailStep3Task();
            task.setup(context, resetCode, userName, newPassword, retryCount);
            task.listener = this;
            task.execute("");
            progressDialog.show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.No_Network),
                    Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Step 3 of the e-mail reset: resetCode is the string returned by e-mail step 2, and the send
     * button posts it with the user name and the new password.
     */
    private Dialog buildEmailStep3Dialog(final String resetCode, final String userName) {
        final Dialog dialog = new Dialog(context, R.style.ShowVideo_Theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_password_step3_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final EditText newPassField = (EditText) dialog.findViewById(R.id.forgot_password_step3_dialog_new_pass);
        final EditText repeatPassField = (EditText) dialog.findViewById(R.id.forgot_password_step3_dialog_re_new_pass);
        final Button sendButton = (Button) dialog.findViewById(R.id.forgot_password_step3_dialog_send);
        final Button closeButton = (Button) dialog.findViewById(R.id.forgot_password_step3_dialog_cancel);
        final TextView titleText = (TextView) dialog.findViewById(R.id.forgot_password_step3_dialog_title);
        final TextView descText = (TextView) dialog.findViewById(R.id.forgot_password_step3_dialog_desc);
        newPassField.setTypeface(GigUtils.getAppTypeface(context));
        newPassField.setTextSize(Constants.gridTextSize);
        repeatPassField.setTypeface(GigUtils.getAppTypeface(context));
        repeatPassField.setTextSize(Constants.gridTextSize);
        sendButton.setTypeface(GigUtils.getAppTypeface(context));
        sendButton.setTextSize(Constants.gridTextSize);
        closeButton.setTypeface(GigUtils.getAppTypeface(context));
        closeButton.setTextSize(Constants.gridTextSize);
        titleText.setTypeface(GigUtils.getAppTypeface(context));
        titleText.setTextSize(Constants.gridTextSize);
        descText.setTypeface(GigUtils.getAppTypeface(context));
        descText.setTextSize(Constants.gridTextSize);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, "abc" and "abd" pass the empty check and fail the equality check,
                // while "abc" typed twice sends a step 3 request carrying "abc".
                if (newPassField.getText().toString().length() == 0
                        || repeatPassField.getText().toString().length() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.empty_parameter), Toast.LENGTH_LONG).show();
                    return;
                } else if (!newPassField.getText().toString().equals(repeatPassField.getText().toString())) {
                    Toast.makeText(context, getResources().getString(R.string.forgot_password_step3_error), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The dialog closes before sending; onEmailStep3 reports the outcome with a
                    // toast only.
                    dialog.dismiss();
                    progressDialog.show();
                    retryEmailStep3Request(resetCode, userName, newPassField.getText().toString(), 0);
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Wires the login button. Its handler is the only place a fresh login with retry count 0
     * starts; onLogin starts every other attempt.
     */
    private void bindLoginButton() {
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when no attempt is in flight and the input passes validation. canLogin
                // is cleared before the request, so a double tap sends one request.
                if (canLogin && validateInput()) {
                    hideKeyboard(v);
                    canLogin = false;
                    retryLogin(0);
                }
            }
        });
    }

    /**
     * Checks the typed user name and password, shows a toast for the first problem found and
     * returns true only when both pass. The user name is accepted either as all digits with length
     * 11 or more, or as any text that contains both "@" and "."; the order of those two characters
     * is not checked. Examples: "12345678901" passes, "12345" fails with the phone error, "a.b@c"
     * passes and "abc" fails with the user name error.
     */
    final boolean validateInput() {
        boolean result = false;
        if (userNameField.getText().toString().length() == 0) {
            Toast.makeText(context, context.getString(R.string.login_interface_empty_user),
                    Toast.LENGTH_LONG).show();
        } else {
            // Reached only with a non-empty user name. An empty password is reported before any
            // user name problem.
            if (passwordField.getText().toString().length() != 0) {
                // A user name made only of digits is treated as a phone number
                boolean allDigits = true;
                char[] charArray = userNameField.getText().toString().toCharArray();
                int length = charArray.length;
                int index = 0;
                // Once a non-digit is seen, allDigits stays false for the rest of the loop.
                // Character.isDigit also accepts digits from non-Latin scripts.
                while (index < length) {
                    boolean stillDigits;
                    if (Character.isDigit(Character.valueOf(charArray[index]))) {
                        stillDigits = allDigits;
                    } else {
                        stillDigits = false;
                    }
                    index++;
                    allDigits = stillDigits;
                }
                if (allDigits) {
                    // Eleven or more digits pass; there is no upper limit.
                    if (userNameField.getText().toString().length() < 11) {
                        Toast.makeText(context, context.getString(R.string.register_interface_error_tel),
                                Toast.LENGTH_LONG).show();
                    } else {
                        result = true;
                    }
                } else if (!userNameField.getText().toString().contains("@")
                        || !userNameField.getText().toString().contains(".")) {
                    Toast.makeText(context, context.getString(R.string.login_interface_error_user),
                            Toast.LENGTH_LONG).show();
                } else {
                    result = true;
                }
            } else {
                Toast.makeText(context, context.getString(R.string.login_interface_empty_pass),
                        Toast.LENGTH_LONG).show();
            }
        }
        return result;
    }

    /**
     * Uses the view that currently has focus; when nothing has focus the call does nothing.
     */
    final void hideKeyboardIfShown() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focusView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Mobile step 2 sends the token for the user name. The result arrives in onMobileStep2.
     */
    final void retryMobileStep2Request(String token, String userName, int retryCount) {
        // Stored before the network check so that onMobileStep2 can re-send the same token after a
        // null result, since that callback does not receive the token.
        step2Token = token;
        if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
            ForgotPasswordMobileStep2Task task = new ForgotPasswordMobileStep2Task();
            task.configure(context, token, userName, retryCount);
            task.listener = this;
            task.execute("");
            progressDialog.show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.No_Network),
                    Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Each tap builds a new step 1 dialog and replaces step1Dialog, so the step 1 callbacks close
     * the most recent one.
     */
    private void bindForgotButton() {
        forgotPassView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step1Dialog = buildStep1Dialog();
                step1Dialog.show();
            }
        });
    }

    /**
     * E-mail step 2 sends the typed code for the user name. The result arrives in onEmailStep2.
     */
    final void retryEmailStep2Request(String token, String userName, int retryCount) {
        // Same role as in retryMobileStep2Request: onEmailStep2 re-sends this value after a null
        // result. Both reset flows write this one field.
        step2Token = token;
        if (GigUtils.canDownloadOn(context, DownloadMode.FOR_LOAD_LISTS)) {
            ForgotPasswordEmailStep2Task task = new ForgotPasswordEmailStep2Task();
            task.setup(context, token, userName, retryCount);
            task.listener = this;
            task.execute("");
            progressDialog.show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.No_Network),
                    Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    final Dialog buildStep1Dialog() {
        final Dialog dialog = new Dialog(context, R.style.ShowVideo_Theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_password_step1_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final EditText userField = (EditText) dialog.findViewById(R.id.select_mobile_or_email_dialog_user_name);
        final Button sendButton = (Button) dialog.findViewById(R.id.select_mobile_or_email_dialog_send);
        final Button closeButton = (Button) dialog.findViewById(R.id.select_mobile_or_email_dialog_cancel);
        final TextView titleText = (TextView) dialog.findViewById(R.id.select_mobile_or_email_dialog_title);
        final TextView descText = (TextView) dialog.findViewById(R.id.select_mobile_or_email_dialog_desc);
        userField.setTypeface(GigUtils.getAppTypeface(context));
        userField.setTextSize(Constants.gridTextSize);
        sendButton.setTypeface(GigUtils.getAppTypeface(context));
        sendButton.setTextSize(Constants.gridTextSize);
        closeButton.setTypeface(GigUtils.getAppTypeface(context));
        closeButton.setTextSize(Constants.gridTextSize);
        titleText.setTypeface(GigUtils.getAppTypeface(context));
        titleText.setTextSize(Constants.gridTextSize);
        descText.setTypeface(GigUtils.getAppTypeface(context));
        descText.setTextSize(Constants.gridTextSize);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userField.getText().toString().length() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.empty_parameter),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog closes before the request; step1Dialog still refers to it, and the
                // step 1 callbacks dismiss it again on success.
                dialog.dismiss();
                progressDialog.show();
                if (userField.getText().toString().contains("@")
                        && userField.getText().toString().contains(".")) {
                    retryEmailStep1Request(userField.getText().toString(), 0);
                } else {
                    retryMobileStep1Request(userField.getText().toString(), 0);
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Called by LoginTask. The spinner is hidden first and shown again if retryLogin re-sends. A
     * null record is treated as a failed attempt: it is re-sent while the reported retry count is
     * below 4; otherwise an error toast shows and canLogin is restored.
     */
    @Override
    public void onLogin(RegionRecord result, boolean isFavorite, boolean isDownloadLater,
                                 int retryCount) {
        loadingBar.setVisibility(View.INVISIBLE);
        if (result != null) {
            handleLoginResult(result, isFavorite, isDownloadLater);
        } else {
            if (retryCount < 4) {
                // The same count goes back to retryLogin, which passes it on to the next
                // LoginTask.
                retryLogin(retryCount);
            } else {
                Toast.makeText(context, context.getString(R.string.error_and_retry),
                        Toast.LENGTH_LONG).show();
                canLogin = true;
            }
        }
    }

    /**
     * A record with id -1 is treated as a failed login: an error toast shows and the button is
     * re-enabled. Any other id is taken as a signed-in user.
     */
    public void handleLoginResult(RegionRecord result, boolean isFavorite, boolean isDownloadLater) {
        if (result.getId() == -1L) {
            canLogin = true;
            Toast.makeText(context, context.getString(R.string.error_login), Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(context, context.getString(R.string.done_login), Toast.LENGTH_LONG)
                    .show();
            // These run before finishWithResult, so the saved account, the downloads assigned to
            // this user id and the refreshed main menu are all in place by the time the caller
            // handles the result.
            UserAccountTable.insertAccount(context, result);
            DownloadDao.setUserForAllDownloads(context, result.getId());
            MainActivity.refreshMenu();
            finishWithResult(isFavorite, isDownloadLater);
            canLogin = true;
        }
    }

    /**
     * Outcome of e-mail step 3. A null intResult is re-sent with the same arguments while
     * retryCount is below 4. Otherwise -1 shows the e-mail step 3 error, -2 a general error, and
     * any other value means the password changed. The step 3 dialog was closed on send and is not
     * reopened on failure, so the user restarts from the forgot link.
     */
    @Override
    public void onEmailStep3(Integer intResult, String resetCode, String userName, String newPassword,
                            int retryCount) {
        if (intResult != null) {
            progressDialog.dismiss();
            if (intResult == -1) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.forgot_password_step3_email_error),
                        Toast.LENGTH_LONG).show();
            } else if (intResult == -2) {
                Toast.makeText(context, context.getResources().getString(R.string.error),
                        Toast.LENGTH_LONG).show();
            } else {
                // step3Dialog was set by onEmailStep2 before this request could be sent, so it
                // refers to the e-mail step 3 dialog.
                step3Dialog.dismiss();
                Toast.makeText(context,
                        context.getResources().getString(R.string.forgot_password_change_password_done),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            if (retryCount < 4) {
                retryEmailStep3Request(resetCode, userName, newPassword, retryCount);
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.error_and_retry),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Outcome of e-mail step 1. "-1" shows the e-mail step 1 error and an empty string shows a
     * general error; any other string opens e-mail step 2. The string itself is not passed on,
     * because in the e-mail flow the user types the code in step 2. A null result is re-sent with
     * the same user name while retryCount is below 4.
     */
    @Override
    public void onEmailStep1(String result, String userName, int retryCount) {
        if (result != null) {
            progressDialog.dismiss();
            if (result.equals("-1")) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.forgot_password_email_step1_error),
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("")) {
                Toast.makeText(context, context.getResources().getString(R.string.error),
                        Toast.LENGTH_LONG).show();
            } else {
                step1Dialog.dismiss();
                step2Dialog = buildEmailStep2Dialog(userName);
                step2Dialog.show();
            }
        } else {
            if (retryCount < 4) {
                retryEmailStep1Request(userName, retryCount);
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.error_and_retry),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Result of mobile step 3. It uses the same codes and retry limit as onEmailStep3, with a
     * mobile-specific message for -1.
     */
    @Override
    public void onMobileStep3(Integer intResult, String resetCode, String userName, String newPassword,
                               int retryCount) {
        if (intResult != null) {
            progressDialog.dismiss();
            if (intResult == -1) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.forgot_password_step3_mobile_error),
                        Toast.LENGTH_LONG).show();
            } else if (intResult == -2) {
                Toast.makeText(context, context.getResources().getString(R.string.error),
                        Toast.LENGTH_LONG).show();
            } else {
                // step3Dialog was built by onMobileStep2 for this flow.
                step3Dialog.dismiss();
                Toast.makeText(context,
                        context.getResources().getString(R.string.forgot_password_change_password_done),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            if (retryCount < 4) {
                retryMobileStep3Request(resetCode, userName, newPassword, retryCount);
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.error_and_retry),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Outcome of e-mail step 2. "-1" and an empty string show errors; any other string is the
     * reset code and becomes the argument of the step 3 dialog, which sends it back with the new
     * password. A null result re-sends step2Token, the code typed in step 2, because this callback
     * does not receive it.
     */
    @Override
    public void onEmailStep2(String result, String userName, int retryCount) {
        if (result != null) {
            progressDialog.dismiss();
            if (result.equals("-1")) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.forgot_password_step2_email_error),
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("")) {
                Toast.makeText(context, context.getResources().getString(R.string.error),
                        Toast.LENGTH_LONG).show();
            } else {
                step2Dialog.dismiss();
                step3Dialog = buildEmailStep3Dialog(result, userName);
                step3Dialog.show();
            }
        } else {
            if (retryCount < 4) {
                retryEmailStep2Request(step2Token, userName, retryCount);
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.error_and_retry),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Outcome of mobile step 1. It follows the same "-1", empty-string and retry rules as
     * onEmailStep1, but here the returned string is the token that pre-fills the mobile step 2
     * dialog.
     */
    @Override
    public void onMobileStep1(String result, String userName, int retryCount) {
        if (result != null) {
            progressDialog.dismiss();
            if (result.equals("-1")) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.forgot_password_mobile_step1_error),
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("")) {
                Toast.makeText(context, context.getResources().getString(R.string.error),
                        Toast.LENGTH_LONG).show();
            } else {
                step1Dialog.dismiss();
                step2Dialog = buildMobileStep2Dialog(result, userName);
                step2Dialog.show();
            }
        } else {
            if (retryCount < 4) {
                retryMobileStep1Request(userName, retryCount);
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.error_and_retry),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Outcome of mobile step 2: error strings work as in onEmailStep2, and any other result is the
     * reset code handed to the mobile step 3 dialog. A null result re-sends step2Token while
     * retryCount is below 4.
     */
    @Override
    public void onMobileStep2(String result, String userName, int retryCount) {
        if (result != null) {
            progressDialog.dismiss();
            if (result.equals("-1")) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.forgot_password_step2_mobile_error),
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("")) {
                Toast.makeText(context, context.getResources().getString(R.string.error),
                        Toast.LENGTH_LONG).show();
            } else {
                step2Dialog.dismiss();
                step3Dialog = buildMobileStep3Dialog(result, userName);
                step3Dialog.show();
            }
        } else {
            if (retryCount < 4) {
                retryMobileStep2Request(step2Token, userName, retryCount);
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.error_and_retry),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sets up the window and layout, reads the extras, and then binds views and handlers in that
     * order, since each bind method uses view fields that initViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.login_interface);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Both reads happen only when the intent carries extras; otherwise sourceCode and
            // appId keep 0.
            sourceCode = bundle.getInt(Constants.sourceOfRequestKey);
            try {
                // A missing app id key gives -1, and the catch also maps any failure while reading
                // it to -1.
                appId = bundle.getLong(Constants.appIdKey, -1L);
            } catch (Exception e) {
                appId = -1L;
            }
        }
        initViews();
        bindLoginButton();
        bindCancelButton();
        bindForgotButton();
    }

    @Override
    protected void onStart() {
        // Reports the screen's start to Google Analytics through EasyTracker, paired with
        // activityStop in onStop.
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }
}
