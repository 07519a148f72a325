/*
 * Fetches a list of app summaries of one type from the web service and delivers them to an
 * AppListListener on the UI thread. setParams must run first: it stores the activity, type, load
 * mode and from value, and it picks timeouts by network type. fetchAppList posts the form and
 * keeps the raw body in result. handleResult then turns the JSON array into OrderSummary objects
 * and calls the listener exactly once.
 */
package ir.pridarex.webservice;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.listener.AppListListener;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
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

public class AppListTask extends AsyncTask<String, Void, Boolean> {

    InputStream is = null;

    String result = "";

    /**
     * Number of elements in the last parsed reply; set in handleResult but not passed to the
     * listener.
     */
    long dataCount = 0;
    /**
     * Not used by the request; passed back unchanged in both listener calls.
     */
    private LoadMode loadMode;
    private String type;
    private Activity activity;

    /**
     * Sent as the from form field.
     */
    private int from = 0;

    int connectTimeout = 5000;
    int socketTimeout = 8000;

    public AppListListener listener = null;

    /**
     * Supplied by the caller and incremented only on failure, so a caller passing 2 sees 3 after a
     * network failure and 0 after success.
     */
    int retryCount = 0;

    public void setParams(Activity activity, String type, LoadMode loadMode, int from, int retryCount) {
        this.type = type;
        this.loadMode = loadMode;
        this.activity = activity;
        this.from = from;
        this.retryCount = retryCount;

        // GPRS uses 10000 ms to connect and 14000 ms per read; other networks use 5000 and 8000.
        if (GigUtils.getNetworkType(activity).equals(NetworkType.GPRS)) {
            connectTimeout = 10000;
            socketTimeout = 14000;
        } else {
            connectTimeout = 5000;
            socketTimeout = 8000;
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return fetchAppList(params);
    }

    protected void onPostExecute(Boolean r) {
        handleResult(r);
    }

    protected Boolean fetchAppList(String... params) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Only three fields are sent; unlike the detail and purchase requests, no user credentials
        // are included.
        pairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
        pairs.add(new BasicNameValuePair("from", String.valueOf(this.from)));
        pairs.add(new BasicNameValuePair("type", type));

        try {

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost("https://api.example/webservice/v2.0.1/app/type");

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

        try {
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

    protected void handleResult(Boolean success) {

        // Starts empty so that a reply parsing to zero entries still reaches the listener as an
        // empty list, not null.
        ArrayList<OrderSummary> list = new ArrayList<OrderSummary>();

        if (success) {

            // parse JSON
            try {
                // The reply must be a bare JSON array; an object or an error page throws
                // JSONException.
                JSONArray jArray = new JSONArray(result);
                dataCount = jArray.length();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject object = jArray.getJSONObject(i);

                    OrderSummary order = new OrderSummary();

                    order.setId(object.getLong("id"));
                    order.setIcon(GigUtils.getAppIconUrl(activity, object.getString("icon")));
                    order.setName(object.getString("name"));
                    // rate arrives as a string and is parsed separately, so a non-numeric value
                    // throws NumberFormatException and ends the whole list.
                    order.setRate(Float.valueOf(object.getString("rate")));
                    order.setPrice(object.getInt("price"));
                    order.setCommentCount(object.getInt("comment_count"));

                    list.add(order);
                }

            } catch (JSONException | NumberFormatException e) {
                Log.e("JSONException", "Error: " + e.toString());
                // Entries added before the bad one are dropped. A parse failure always yields an
                // empty list, which keeps null for network failures only.
                list = new ArrayList<OrderSummary>();
            }

            // The retry count resets to 0 on any successful read, even when parsing produced an
            // empty list.
            listener.onAppList(list, this.loadMode, 0);

        } else {
            listener.onAppList(null, this.loadMode, ++retryCount);
        }
    }
}
