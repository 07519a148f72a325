package ir.pridarex.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import ir.pridarex.R;

import org.apache.http.util.EncodingUtils;

/**
 * Same payment flow as Buy, but it returns an int response and a long orderId.
 */
public class BuyInApp extends Activity
{
    // ======================
    // Fields
    // ======================
    private WebView webView;           // WebView used to load payment URL
    private TextView urlView;          // TextView showing the payment URL
    private String actionUrl;          // URL received from the previous activity
    private String refId;              // Reference ID used for payment POST request
    /**
     * Both stay 0 unless set before finishWithResult, so an untouched result reads as response 0
     * and orderId 0.
     */
    int response = 0;                  // Response code
    long orderId;                      // Order ID
    // ======================
    // WebView setup
    // ======================
    private void setupWebView() {
        // Find WebView and URL TextView from layout
        webView = (WebView) findViewById(R.id.buy_creadit_webview);
        urlView = (TextView) findViewById(R.id.buy_creadit_url);
        // Display URL
        urlView.setText(actionUrl);
        // Clear previous cache and history
        webView.clearCache(true);
        // Every open starts with an empty cache and history.
        webView.clearHistory();
        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // Allow JavaScript to open windows automatically
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Enable DOM storage
        webView.getSettings().setDomStorageEnabled(true);
        // Disable app cache
        webView.getSettings().setAppCacheEnabled(false);
        // Set a default WebChromeClient
        webView.setWebChromeClient(new WebChromeClient());
        // Custom WebViewClient
        webView.setWebViewClient(new InAppWebViewClient(this));
        // Prepare POST data required by payment gateway
        String postData = "";
        // Body is "action=<ActionUrl>&RefId=<RefId>". A null RefId is written as "null".
        postData = postData + "action=" + actionUrl + "&";
        postData = postData + "RefId=" + refId;

        // Load payment URL using POST method
        webView.postUrl(
                actionUrl,
                EncodingUtils.getBytes(postData, "BASE64")
        );
    }
    // ======================
    // Finish activity and return payment result
    // ======================
    final void finishWithResult() {
        // prepare result intent
        Intent data = new Intent();

        // Stored as int and long, so the caller must read them with getIntExtra and getLongExtra.
        data.putExtra("response", response);
        data.putExtra("orderId", orderId);

        // RESULT_OK even when no payment happened. The caller must check response.
        setResult(RESULT_OK, data);
        // close the activity
        finish();
    }
    // ======================
    // Handle device back button
    // ======================
    @Override
    public void onBackPressed() {
        // Ensure result is always returned
        finishWithResult();
    }
    // ======================
    // Activity lifecycle
    // ======================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set activity layout
        setContentView(R.layout.buy_creadit);


        // Get intent data sent from previous activity
        Bundle extras = getIntent().getExtras();

        // Without extras the activity finishes without setResult, so the caller gets
        // RESULT_CANCELED.
        if (extras != null) {
            // Retrieve payment URL and reference ID
            actionUrl = extras.getString("ActionUrl");
            refId = extras.getString("RefId");

            // Initialize and load WebView
            setupWebView();
        } else {
            // Show error if extras are missing
            Toast.makeText(
                    getApplicationContext(),
                    "Error In URL!!",
                    Toast.LENGTH_LONG
            ).show();

            // Close activity
            finish();
        }
    }

    @Override
    protected void onStart() {
        // Called before super.onStart and paired with the activityStop call in onStop.
        EasyTracker.getInstance(this).activityStart(this);
        super.onStart();

    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();

    }
}
