/*
 * Polls the web service for an admin notification and posts it as an Android system notification.
 * configure must run before execute, because the background request uses the context and timeouts
 * it sets. downloadNotifContent sends the stored last id and keeps the raw reply. showNotif then
 * takes only the first element of the returned array, saves its id as the new last id, and passes
 * it to showNotification, which picks the tap target from the type field. Reply fields are stored
 * in ShopItem setters whose names do not match them and are read back through the matching
 * getters, so both sides must change together.
 */
package ir.pridarex.webservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ir.pridarex.R;
import ir.pridarex.model.ShopItem;
import ir.pridarex.ui.appdetail.AppDetail;
import ir.pridarex.ui.setting.AdminNotificationMessage;
import ir.pridarex.ui.tabs.MoreTab;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTask extends AsyncTask<String, Void, Boolean> {

    InputStream is = null;

    /**
     * Set by configure and read on both the worker and UI threads, so configure must be called
     * first.
     */
    Context context;

    String result = "";

    /**
     * Length of the last parsed reply array; showNotif uses it only to skip an empty reply.
     */
    long dataCount = 0;

    int connectionTimeout = 5000;
    int socketTimeout = 8000;

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadNotifContent(params);
    }

    protected void onPostExecute(Boolean r) {
        showNotif(r);
    }

    protected Boolean downloadNotifContent(String... params) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));

        // Sent as id. showNotif overwrites this stored value with the id of each notification it
        // shows, so the next request sends that newer id.
        long lastId = GigUtils.getAdminNotificationId(context);
        pairs.add(new BasicNameValuePair("id", String.valueOf(lastId)));

        try {

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost("https://api.example/webservice/v2.0.1/other/notification");

            httpPost.setEntity(new UrlEncodedFormEntity(pairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();
            is = httpEntity.getContent();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // The resource declaration closes the stream when the block ends, including when reading
        // throws.
        try (InputStream body = is) {
            // UTF-8 with an 8-character buffer; lines are re-joined with a newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();

        } catch (Exception e) {
            Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
            return false;
        }

        return true;
    }

    public void configure(Context context) {
        this.context = context;

        // GPRS uses a 10000 ms connect and 14000 ms read timeout; other networks use 5000 and
        // 8000.
        if(GigUtils.getNetworkType(context).equals(NetworkType.GPRS)){
            connectionTimeout = 10000;
            socketTimeout = 14000;
        } else {
            connectionTimeout = 5000;
            socketTimeout = 8000;
        }
    }

    protected void showNotif(Boolean success) {

        if (success) {

            // parse JSON
            try {
                JSONArray jArray = new JSONArray(result);
                dataCount = jArray.length();

                // Only element 0 is used, even if the array holds several; an empty array shows
                // nothing and leaves the saved id untouched.
                if (dataCount > 0) {
                    JSONObject item = jArray.getJSONObject(0);

                    ShopItem adminNotif = new ShopItem();
                    // Numeric fields go through valueOrDefault with true, so a missing app_id
                    // becomes "-1" and parses to -1. app_id is kept in size and read back with
                    // getSize for the detail intent.
                    adminNotif.setSize(Long.valueOf(valueOrDefault(item.getString("app_id"), true)));
                    adminNotif.setUrl(valueOrDefault(item.getString("app_title"), false));
                    adminNotif.setTimestamp(Long.valueOf(valueOrDefault(item.getString("deadline"), true)));
                    // The server's id is kept in count. It becomes the saved last id, and it is
                    // used as both the notification id and the PendingIntent request code.
                    adminNotif.setCount(Integer.valueOf(valueOrDefault(item.getString("id"), true)));
                    adminNotif.setColor(valueOrDefault(item.getString("keyword"), false));
                    adminNotif.setImage(valueOrDefault(item.getString("message"), false));
                    adminNotif.setLabel(valueOrDefault(item.getString("page_title"), false));
                    adminNotif.setSubtitle(valueOrDefault(item.getString("short_text"), false));
                    adminNotif.setTitle(valueOrDefault(item.getString("title"), false));
                    // type decides the tap target in showNotification: 1 app detail, 2 tab page, 3
                    // web URL, 4 message screen.
                    adminNotif.setPriority(Integer.valueOf(valueOrDefault(item.getString("type"), true)));
                    adminNotif.setDescription(valueOrDefault(item.getString("url"), false));

                    // write current id
                    GigUtils.saveLongPreference(context, Constants.adminNotificationIdKey, adminNotif.getCount());

                    // show notification
                    showNotification(context, adminNotif);
                }

            } catch (JSONException e) {
                // Every JSONException comes from reads before the id is saved, so malformed JSON
                // shows nothing and keeps the previous saved id.
                Log.e("JSONException", "Error: " + e.toString());
            }

        }

    }

    // null, "", "null" and "-1" are replaced by "-1" for numeric fields and by "" for text fields
    private String valueOrDefault(String s, boolean isNumeric) {
        // For example, "null" with isNumeric false gives "", and "42" passes through unchanged.
        // Non-numeric text in a numeric field still reaches the Long or Integer parse.
        if(s == null || s.isEmpty() || s.equals("null") || s.equals("-1")) {
            return isNumeric ? "-1" : "";
        } else {
            return s;
        }
    }

    private void showNotification(Context context, ShopItem item) {

        try {
            //=============================================== Building Notification
            Intent notificationIntent = null;
            // priority holds the server's type field. A missing type gives -1, which, like any
            // value outside 1 to 4, matches no case and leaves the intent null.
            switch (item.getPriority()) {

                case 1: // open Activity: AppDetail
                    notificationIntent = new Intent(context, AppDetail.class);
                    // If an AppDetail is already in the task, the activities above it are cleared
                    // and the existing instance receives the intent instead of a new copy being
                    // started.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // getSize holds app_id and getUrl holds app_title, as stored in showNotif.
                    notificationIntent.putExtra(Constants.appIdKey, item.getSize());
                    notificationIntent.putExtra(Constants.appTitleKey, item.getUrl());
                    notificationIntent.putExtra(Constants.showCommentDialogKey, false);
                    break;

                case 2: // open Activity: MoreTab
                    notificationIntent = new Intent(context, MoreTab.class);
                    // getColor holds the keyword and getLabel holds the page title.
                    notificationIntent.putExtra(Constants.tabTypeIdKey, item.getColor());
                    notificationIntent.putExtra(Constants.pageTitleKey, item.getLabel());
                    break;

                case 3: // open Web URL
                    // getDescription holds the server's url field.
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDescription()));
                    break;

                case 4: // open Activity: AdminNotificationMessage
                    notificationIntent = new Intent(context, AdminNotificationMessage.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    notificationIntent.putExtra(Constants.titleKey, item.getTitle());
                    // getImage holds the message text, not an image.
                    notificationIntent.putExtra(Constants.messageKey, item.getImage());
                    break;
            }

            // Using the server id as request code keeps a separate PendingIntent per notification;
            // FLAG_UPDATE_CURRENT replaces its extras when the same id arrives again.
            PendingIntent contentIntent = PendingIntent.getActivity(context, item.getCount(),
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(item.getTitle())
                    .setContentText(item.getSubtitle())
                    .setSmallIcon(R.drawable.logo)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setOngoing(false);

            Notification builtNotification = builder.build();

            // Uses the same id as the request code, so a repeated id replaces the shown
            // notification instead of adding another.
            nm.notify(item.getCount(), builtNotification);

        } catch (Exception e) {
            // Any failure while building or posting is only printed; the saved id has already been
            // advanced by then.
            e.printStackTrace();
        }

        //================================================ end Build Notification
    }

}
