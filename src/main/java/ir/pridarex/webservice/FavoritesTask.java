/*
 * Fetches one page of the user's favorite apps for a UserAppsListener. configure stores the
 * activity, request type, user id, login token, offset and retry count, and picks timeouts by
 * network type. doInBackground posts these fields and buffers the response body. handleResult then
 * turns the JSON array into OrderSummary items on the UI thread. Success reports retry 0, and a
 * transport failure reports a null list with the retry count incremented.
 */
package ir.pridarex.webservice;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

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

import ir.pridarex.listener.UserAppsListener;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.util.NetworkType;

public class FavoritesTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Kept so handleResult can build icon URLs through GigUtils.getAppIconUrl.
     */
    private Activity activity;
    InputStream stream = null;
    String response = "";
    long count = 0;
    private long userId = 0;
    private String loginToken;
    private int from = 0;
    int connectTimeout = 5 * 1000;
    int readTimeout = 8 * 1000;
    public UserAppsListener listener = null;
    private LoadMode requestType;
    int retry = 0;

    @Override
    protected Boolean doInBackground(String... params) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Form fields are the service token, the user id, the login token and the offset,
        // URL-encoded into the POST body.
        nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
        nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("login_token", loginToken));
        nameValuePairs.add(new BasicNameValuePair("from", String.valueOf(from)));
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost("https://store.example/webservice/v2.0.1/app/fav");
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            // Every transport or encoding failure below returns false, which handleResult reports
            // as a null list with an incremented retry.
            stream = entity.getContent();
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
        try {
            // Each line is stored with "\n" appended; the buffer holds 8 characters, and the
            // joined text is parsed as JSON later.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            stream.close();
            this.response = sb.toString();
        } catch (Exception e) {
            Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
            return false;
        }
        return true;
    }

    public void configure(Activity context, LoadMode requestType, long userId, String loginToken,
            int from, int retry) {
        // Must run before execute, since doInBackground and handleResult read these fields.
        this.activity = context;
        this.requestType = requestType;
        this.userId = userId;
        this.loginToken = loginToken;
        this.retry = retry;
        this.from = from;
        // Mobile data connections get longer timeouts.
        NetworkType networkType = GigUtils.getNetworkType(context);
        if (networkType.equals(NetworkType.GPRS)) {
            connectTimeout = 10 * 1000;
            readTimeout = 14 * 1000;
        } else {
            connectTimeout = 5 * 1000;
            readTimeout = 8 * 1000;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    protected void handleResult(Boolean result) {
        ArrayList<OrderSummary> favorites = new ArrayList<OrderSummary>();
        if (result) {
            try {
                JSONArray jsonarray = new JSONArray(this.response);
                JSONObject jsonobject;
                count = jsonarray.length();
                for (int i = 0; i < jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);
                    OrderSummary favorite = new OrderSummary();
                    favorite.setOrderId(jsonobject.getLong("id"));
                    String iconUrl = jsonobject.getString("icon");
                    // The server's icon value goes through GigUtils with the activity to produce
                    // the URL stored on the item.
                    favorite.setIcon(GigUtils.getAppIconUrl(activity, iconUrl));
                    favorite.setLabel(jsonobject.getString("name"));
                    // The rate is parsed directly, so a JSON null rate, read as the text "null",
                    // throws NumberFormatException and lands in the catch below.
                    favorite.setRating(Float.valueOf(jsonobject.getString("rate")));
                    favorite.setPrice(jsonobject.getInt("price"));
                    favorite.setTotal(jsonobject.getInt("comment_count"));
                    favorites.add(favorite);
                }
            } catch (JSONException | NumberFormatException e) {
                Log.e("JSONException", "Error: " + e.toString());
                // Any parse failure replaces the list with an empty one, so the listener receives
                // an empty list with retry 0 rather than partial results or a retry.
                favorites = new ArrayList<OrderSummary>();
            }
            listener.onUserApps(favorites, this.requestType, 0);
        } else {
            // The pre-increment runs before the call, so a task configured with retry 1 reports 2
            // to the listener.
            listener.onUserApps(null, this.requestType, ++retry);
        }
    }
}
