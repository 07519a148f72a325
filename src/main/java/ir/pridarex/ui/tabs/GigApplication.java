/*
 * Application subclass whose onCreate sets up ACRA crash reporting for the process before any
 * activity is created: it takes ACRA's current configuration, sets the endpoint reports are posted
 * to and the fields each report carries, then installs that configuration.
 */
package ir.pridarex.ui.tabs;

import android.app.Activity;
import android.app.Application;

public class GigApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The configuration object is built and filled in first, then handed to ACRA.setConfig and ACRA.init
        // in that order.
        org.acra.ACRAConfiguration acralyticsConfig
                = org.acra.ACRA.getConfig();
        acralyticsConfig.setFormUri("https://store.example/webservice/v2.0.1/other/bug-track?webservice_token=YOUR_WEBSERVICE_TOKEN");
        // Reports are limited to these eight fields, from device id and IP through version and
        // device data to the stack trace; ACRA leaves out any field not listed.
        acralyticsConfig.setCustomReportContent(new org.acra.ReportField[]{
                org.acra.ReportField.DEVICE_ID,
                org.acra.ReportField.USER_IP,
                org.acra.ReportField.APP_VERSION_CODE,
                org.acra.ReportField.APP_VERSION_NAME,
                org.acra.ReportField.ANDROID_VERSION,
                org.acra.ReportField.PHONE_MODEL,
                org.acra.ReportField.BRAND,
                org.acra.ReportField.STACK_TRACE
        });
        org.acra.ACRA.setConfig(acralyticsConfig);
        org.acra.ACRA.init(this, acralyticsConfig);
    }

    private Activity activity = null;

}
