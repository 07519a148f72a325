package ir.pridarex.ui.tabs;

import android.app.Activity;
import android.app.Application;

public class GigApplication extends Application {

    @Override
    public void onCreate() {
        // Code here runs once per process, before any activity, service or receiver is created.
        super.onCreate();

        // The configuration object is built and filled in first, then handed to both a_2.a calls
        // in that order.
        org.a.d_2 acralyticsConfig
                = org.a.a_2.c();
        acralyticsConfig.a("http://store.example/webservice/v2.0.1/other/bug-track?webservice_token=YOUR_WEBSERVICE_TOKEN");
        // Only the fields named in this array are set on the configuration.
        acralyticsConfig.a(new org.a.v[]{
                org.a.v.DEVICE_ID,
                org.a.v.USER_IP,
                org.a.v.APP_VERSION_CODE,
                org.a.v.APP_VERSION_NAME,
                org.a.v.ANDROID_VERSION,
                org.a.v.PHONE_MODEL,
                org.a.v.BRAND,
                org.a.v.STACK_TRACE
        });
        org.a.a_2.a(acralyticsConfig);
        org.a.a_2.a(this, acralyticsConfig);
    }

    private Activity activity = null;

}
