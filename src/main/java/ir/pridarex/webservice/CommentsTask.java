/*
 * Fetches one page of comments for an app and passes them to a CommentsListener. The caller runs
 * configure to set the request type, app id, offset, retry count and timeouts, sets listener, then
 * executes. doInBackground posts the form and buffers the whole response body into response.
 * handleResult, on the UI thread, parses that body into ArticleSummary items. Success reports
 * retry 0, and a transport failure reports a null list with the retry count incremented.
 */
package ir.pridarex.webservice;

import android.content.Context;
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

import ir.pridarex.listener.CommentsListener;
import ir.pridarex.model.ArticleSummary;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.util.NetworkType;

public class CommentsTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Response body stream; set by the background step and closed once it has been read.
     */
    InputStream stream = null;
    String response = "";
    /**
     * Element count of the last parsed array.
     */
    long count = 0;
    private long appId;
    private int from;
    /**
     * Defaults in milliseconds; configure overwrites both according to the network type.
     */
    int connectTimeout = 5 * 1000;
    int readTimeout = 8 * 1000;
    public CommentsListener listener = null;
    private LoadMode requestType;
    int retry = 0;

    /**
     * Maps a missing rate, or the text "null" that getString gives for a JSON null, to "0" so
     * Float.valueOf parses it as 0.0.
     */
    private String nullToZero(String x) {
        if ((x == null) || (x.equals("null"))) {
            return "0";
        }
        return x;
    }

    // Shortens a four-digit year in a "y/m/d" date to its last two digits.
    private String shortenDate(String date) {
        try {
            if (date != null) {
                String[] dateParts = date.split("/");
                // A four-digit year keeps its last two digits, so YYYY/MM/DD becomes YY/MM/DD. A
                // date with fewer than three parts throws before date is reassigned, so the input
                // comes back unchanged.
                if (dateParts[0].length() == 4) {
                    dateParts[0] = dateParts[0].substring(2, 4);
                }
                date = dateParts[0] + "/" + dateParts[1] + "/" + dateParts[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Form fields are the service token, the offset and the app id, URL-encoded into the POST
        // body.
        nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
        nameValuePairs.add(new BasicNameValuePair("from", String.valueOf(from)));
        nameValuePairs.add(new BasicNameValuePair("app_id", String.valueOf(appId)));
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // The connect timeout limits opening the connection, and the socket timeout limits
            // each wait for incoming data.
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost("https://store.example/webservice/v2.0.1/app/comments");
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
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
        // The resource block closes the body stream even when reading fails partway.
        try (InputStream body = stream) {
            // Each line is stored with "\n" appended; the text is later parsed as JSON, where the
            // added newlines are whitespace.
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

    public void configure(Context context, LoadMode requestType, long appId,
            int from, int retry) {
        this.requestType = requestType;
        this.appId = appId;
        this.from = from;
        this.retry = retry;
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
        ArrayList<ArticleSummary> comments = new ArrayList<ArticleSummary>();
        if (result) {
            try {
                // A malformed element stops the loop, but the listener call sits outside this try,
                // so the comments parsed so far are still delivered with retry 0.
                JSONArray jsonarray = new JSONArray(this.response);
                JSONObject jsonobject;
                count = jsonarray.length();
                for (int i = 0; i < jsonarray.length(); i++) {
                    ArticleSummary comment = new ArticleSummary();
                    jsonobject = jsonarray.getJSONObject(i);
                    comment.setSerial(jsonobject.getLong("id"));
                    comment.setSubtitle(shortenDate(jsonobject.getString("created_at")));
                    comment.setRatio(Float.valueOf(nullToZero(jsonobject.getString("rate"))).floatValue());
                    comment.setSummary(jsonobject.getString("text"));
                    // The user field is read as text and parsed again as an object, so it works
                    // whether the server sends a nested object or a JSON-encoded string.
                    JSONObject user = new JSONObject(jsonobject.getString("user"));
                    // The title is the user's name and family joined by one space.
                    comment.setTitle(user.getString("name") + " " + user.getString("family"));
                    comments.add(comment);
                }
            } catch (JSONException | NumberFormatException e) {
                Log.e("JSONException", "Error: " + e.toString());
            }
            listener.onComments(comments, requestType, 0);
        } else {
            // The pre-increment runs before the call, so a task configured with retry 2 reports 3.
            listener.onComments(null, requestType, ++retry);
        }
    }
}
