/*
 * Hosts a payment gateway page in a WebView. onCreate reads ActionUrl and RefId from the launching
 * intent. When extras exist, setupWebView posts both values as form data to ActionUrl. resultValue
 * and appId are package-visible and start as "0". finishWithResult returns them as extras with
 * RESULT_OK. A back press always goes through finishWithResult, so leaving that way always reports
 * a result. EasyTracker is started and stopped with the activity's visibility.
 */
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

public class Buy extends Activity
{

    // ===========================
    // WebView & UI fields
    // ===========================
    private WebView webView;
    private TextView urlView;

    // ===========================
    // Buy request parameters
    // ===========================
    private String actionUrl;     // Payment gateway URL
    private String refId;         // Reference ID

    // ===========================
    // Result values (to return to calling Activity)
    // ===========================
    String resultValue = "0";
    /**
     * If nothing changes these before finishing, the caller receives the string "0" for both.
     */
    String appId = "0";

    // ===========================
    // Setup WebView
    // ===========================
    private void setupWebView() {

        webView = (WebView) findViewById(R.id.buy_creadit_webview);
        urlView = (TextView) findViewById(R.id.buy_creadit_url);
        urlView.setText(actionUrl);

        // WebView config
        webView.clearCache(true);
        // Cache and history are cleared first, so no earlier page or stored response carries into
        // this payment session.
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);

        webView.setWebChromeClient(new WebChromeClient());
        // The custom client is handed this activity instance.
        webView.setWebViewClient(new BuyWebViewClient(Buy.this));

        // ===========================
        // Prepare POST data
        // ===========================
        String postData = "";
        postData = postData + "action=" + actionUrl + "&";
        // The values are joined as plain text. For example, ActionUrl X and RefId 42 give
        // "action=X&RefId=42".
        postData = postData + "RefId=" + refId;

        // Load payment page
        webView.postUrl(actionUrl, EncodingUtils.getBytes(postData, "BASE64"));
    }

    // ===========================
    // Return result to caller activity
    // ===========================
    final void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("result", resultValue);
        data.putExtra("appId", appId);
        // RESULT_OK is set even when resultValue is still "0", so the result code alone does not
        // distinguish outcomes.
        setResult(RESULT_OK, data);
        finish();
    }

    // ===========================
    // Handle hardware back button
    // ===========================
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the activity closes through the finish call inside
        // finishWithResult.
        finishWithResult();
    }

    // ===========================
    // Activity lifecycle
    // ===========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_creadit);

        // Read intent extras
        Bundle extras = getIntent().getExtras();

        // Without extras, the page is not loaded. A toast is shown and the activity finishes
        // without calling setResult, so the caller gets RESULT_CANCELED.
        if (extras != null) {
            actionUrl = extras.getString("ActionUrl");
            refId = extras.getString("RefId");
            setupWebView();
        } else {
            Toast.makeText(getApplicationContext(), "Error In URL!!", Toast.LENGTH_LONG).show();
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
