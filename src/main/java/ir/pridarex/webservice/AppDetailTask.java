/*
 * Fetches one app's detail record from the web service on a background thread and turns the JSON
 * reply into a ProductInfo for an AppDetailListener. setParams must run before execute, because it
 * stores the ids, credentials and activity that the request and parser read, and it picks the
 * timeouts. doInBackground posts the form and keeps the whole body in result. onPostExecute then
 * parses it on the UI thread through parseAppDetail, which uses nullIfEmpty for text fields and
 * parseAppList for the two app lists. The listener always receives a result code and an attempt
 * count one higher than the one given to setParams.
 */
package ir.pridarex.webservice;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.R;
import ir.pridarex.listener.AppDetailListener;
import ir.pridarex.model.OptionGroup;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.model.ProductInfo;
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

public class AppDetailTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Response body stream, set by fetchAppDetail and read within the same call.
     */
    InputStream is = null;
    /**
     * Full response text, assigned only after the whole body has been read, so a failed request or
     * read leaves it empty and handleResult does not parse it.
     */
    String result = "";
    private Activity activity;
    /**
     * Only values above 0 are sent as app_id, while url is added on its own check whenever it is
     * non-null and non-empty. Both are passed back to the listener unchanged.
     */
    private long appId = 0;
    private String url = "";
    private long userId;
    private String loginToken;
    String imei;

    /**
     * Milliseconds; setParams overwrites both, so these initial values matter only if the task
     * runs without it.
     */
    int connectTimeout = 5000;
    int socketTimeout = 8000;

    /**
     * Must be assigned before the task finishes, because handleResult calls it without a null
     * check on both paths.
     */
    public AppDetailListener listener = null;

    /**
     * Attempt counter supplied by the caller; handleResult pre-increments it, so a run started
     * with 0 reports 1.
     */
    int attempts = 0;
    /**
     * Also kept when the body is not valid JSON or lacks an integer result, since the assignment
     * in handleResult is then never reached.
     */
    int resultCode = 10; // default value: parse error

    public void setParams(Activity activity, long appId, String url, long userId,
                          String loginToken, String imei, int attempts) {
        this.appId = appId;
        this.url = url;
        this.activity = activity;
        this.userId = userId;
        this.loginToken = loginToken;
        this.attempts = attempts;
        this.imei = imei;

        // GPRS gets larger limits: 10000 ms to connect and 14000 ms per read, against 5000 and
        // 8000 on other networks.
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
        // Runs on the worker thread; the Boolean only says whether a body was received, not
        // whether the server accepted the request.
        return fetchAppDetail(params);
    }

    protected void onPostExecute(Boolean r) {
        // Runs on the UI thread after doInBackground, so JSON parsing and the listener call happen
        // there.
        handleResult(r);
    }

    protected Boolean fetchAppDetail(String... params) {

        // The form always carries the token, user_id, login_token and imei fields; app_id and url
        // are added only when present, so the field list varies per call.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
        pairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        pairs.add(new BasicNameValuePair("login_token", loginToken));
        pairs.add(new BasicNameValuePair("imei", imei));
        if (appId > 0)
            pairs.add(new BasicNameValuePair("app_id", String.valueOf(appId)));
        if (url != null && url.length() > 0)
            pairs.add(new BasicNameValuePair("url", url));

        try {

            // The connection timeout bounds setting up the connection and the socket timeout
            // bounds each wait for data; both come from setParams.
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

            // A new client is built for every call; nothing is shared between tasks.
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost("https://api.example/webservice/v2.0.1/app/show");

            httpPost.setEntity(new UrlEncodedFormEntity(pairs));
            // Any HTTP status is accepted here; an error page is still read and left to the JSON
            // parser to reject.
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();
            is = httpEntity.getContent();

        } catch (UnsupportedEncodingException e) {
            // Every request failure ends the task with false, which handleResult reports as a null
            // ProductInfo with the current resultCode.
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
            // Decodes as UTF-8 with an 8-character buffer; readLine drops line terminators, so
            // each line is re-joined with a newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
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

        if (success) {
            // parse JSON
            ProductInfo info = null;
            try {
                JSONObject jObject = new JSONObject(result);
                // Read before anything else so that a later failure still reports the server's
                // code. For example, a reply with result 3 but no data object reaches the listener
                // as code 3 with a null ProductInfo.
                this.resultCode = jObject.getInt("result");

                // A code of -1 skips the data object entirely and hands the listener an empty
                // ProductInfo rather than null.
                if (this.resultCode != -1) {
                    jObject = jObject.getJSONObject("data");
                    info = parseAppDetail(jObject);
                } else {
                    info = new ProductInfo();
                }

            } catch (JSONException e) {
                Log.e("JSONException", "Error: " + e.toString());
            }

            // info is null here when the JSON could not be parsed or data was absent; resultCode
            // then holds the last value read, or the default 10.
            listener.onAppDetail(info, this.resultCode, this.appId, this.url, ++attempts);

        } else {
            // Network or read failure: no ProductInfo, and resultCode keeps its earlier value,
            // normally 10.
            listener.onAppDetail(null, this.resultCode, this.appId, this.url, ++attempts);
        }

    }

    /**
     * Copies the data object field by field into a new ProductInfo. Every key below is required: a
     * missing key or wrong type throws, the final catch discards the partly filled object, and
     * resultCode becomes 10. The permissions block has its own catch and a fallback text. The two
     * app lists come back null on error instead of failing the whole parse.
     */
    private ProductInfo parseAppDetail(JSONObject jObject) {

        ProductInfo info = new ProductInfo();
        try {
            info.setId(jObject.getLong("id"));
            info.setPackageName(nullIfEmpty(jObject.getString("package_name")));
            info.setCategoryId(jObject.getLong("category_id"));
            info.setCategoryName(nullIfEmpty(jObject.getString("category_name")));
            info.setDeveloperId(jObject.getLong("developer_id"));
            info.setDeveloperName(nullIfEmpty(jObject.getString("developer_name")));

            // check type of category to load icon appropriately
            String iconAddress = GigUtils.getCategoryIconUrl(activity, jObject.getString("category_icon"), jObject.getString("category_type"), "white");
            info.setCategoryIcon(iconAddress);

            info.setTitle(nullIfEmpty(jObject.getString("title")));
            info.setIcon(GigUtils.getAppIconUrl(activity, nullIfEmpty(jObject.getString("icon")))); // get full address of image file
            info.setSize(jObject.getLong("size"));
            info.setVersionName(nullIfEmpty(jObject.getString("version_name")));
            info.setVersionCode(jObject.getInt("version_code"));
            info.setDateOfUpdate(nullIfEmpty(jObject.getString("dateOfUpdate")));
            info.setMinSdk(nullIfEmpty(jObject.getString("minSDK")));

            // When the value is "-1" no array is parsed and setAdvertisements is never called.
            if (!jObject.getString("advertisement").equals("-1")) {
                JSONArray jArray = new JSONArray(jObject.getString("advertisement"));
                // Sized to the full array length, but the loop fills at most indexes 0 and 1; with
                // 5 entries, indexes 2 to 4 stay null.
                OptionGroup[] ad_pages = new OptionGroup[jArray.length()];
                // only the first two advertisements are filled in
                for (int i = 0; i < 2; i++) {
                    // Guards arrays shorter than two; a single advertisement gives a one-slot
                    // array filled at index 0 only.
                    if (i < jArray.length()) {
                        JSONObject ad_object = jArray.getJSONObject(i);

                        OptionGroup ad_page = new OptionGroup();
                        ad_page.setKeyword(ad_object.getString("keyword"));
                        ad_page.setTitle(ad_object.getString("title"));
                        ad_page.setType(ad_object.getString("type"));
                        ad_page.setImageUrl(GigUtils.getAdImageUrl(activity, ad_object.getString("img_url")));

                        ad_pages[i] = ad_page;
                    }
                }
                info.setAdvertisements(ad_pages);
            }

            info.setPrice(jObject.getInt("price"));
            info.setDownloadCount(jObject.getInt("countOfDownloads"));
            info.setActiveInstallCount(jObject.getInt("ActiveInstall"));
            // The JSON double is narrowed to float, so fine fractional digits may be lost.
            info.setRate((float) (jObject.getDouble("rate")));
            info.setCommentCount(jObject.getInt("countOfComments"));
            info.setApkUrl(nullIfEmpty(jObject.getString("apkURL")));
            info.setFileName(nullIfEmpty(jObject.getString("file_name")));
            info.setVideo(nullIfEmpty(jObject.getString("video")));

            // images arrives as a string holding a JSON array, which is parsed a second time. Each
            // image name is resolved together with the app id read above, so setId must run first.
            JSONArray jArray = new JSONArray(jObject.getString("images"));
            String[] images = new String[jArray.length()];
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject i_object = jArray.getJSONObject(i);
                images[i] = GigUtils.getAppImageUrl(activity, i_object.getString("image"), info.getId());
            }
            info.setImages(images);

            info.setDescription(nullIfEmpty(jObject.getString("description")));
            info.setRecentChanges(nullIfEmpty(jObject.getString("recentChanges")));

            // Starts as the localized no-permission text and is replaced by an empty string only
            // once the array parses, so a missing or "-1" permissions value keeps the fallback. If
            // one entry lacks its permission key, the lines collected so far are kept.
            String permissionsString = activity.getString(R.string.app_detail_no_permission);
            try {
                JSONArray permissions = new JSONArray(nullIfEmpty(jObject.getString("permissions")));
                permissionsString = "";
                for (int i = 0; i < permissions.length(); i++) {
                    JSONObject i_object = permissions.getJSONObject(i);
                    // Each permission ends with a newline, so entries A and B give "A\nB\n".
                    permissionsString += i_object.getString("permission") + "\n";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            info.setPermissions(permissionsString);
            info.setCallDeveloper(nullIfEmpty(jObject.getString("callDeveloper")));

            info.setOneStarCount(jObject.getInt("countOf1StarComments"));
            info.setTwoStarCount(jObject.getInt("countOf2StarComments"));
            info.setThreeStarCount(jObject.getInt("countOf3StarComments"));
            info.setFourStarCount(jObject.getInt("countOf4StarComments"));
            info.setFiveStarCount(jObject.getInt("countOf5StarComments"));
            info.setPayType(jObject.getInt("payType"));

            // Only -1 means false; any other integer, including 0, marks the app as favourite.
            if (jObject.getInt("isFavorite") == -1) {
                info.setFavorite(false);
            } else {
                info.setFavorite(true);
            }

            // Same rule as isFavorite: any value other than -1 means downloaded.
            if (jObject.getInt("isdownload") == -1) {
                info.setDownloaded(false);
            } else {
                info.setDownloaded(true);
            }

            // developerOtherApps
            ArrayList<OrderSummary> otherApps = parseAppList(jObject, "developerOtherApps");
            // May be null when the list value is not a parseable array; the ProductInfo is still
            // returned.
            info.setDeveloperOtherApps(otherApps);

            // relatedApps
            ArrayList<OrderSummary> related = parseAppList(jObject, "relatedApp");
            info.setRelatedApps(related);

        } catch (Exception e) {
            e.printStackTrace();
            // Partial data is dropped: the caller gets an empty ProductInfo with code 10, even
            // though the server's result code was read earlier.
            info = new ProductInfo();
            this.resultCode = 10; // parse error
        }

        return info;
    }

    /**
     * Maps null, the literal text "null" and "-1" to null; an empty string is returned unchanged.
     */
    private String nullIfEmpty(String value) {
        if (value == null || value.equals("null") || value.equals("-1"))
            return null;
        else
            return value;
    }

    /**
     * Parses the string under typeName as a JSON array of app summaries. One bad entry, or a rate
     * that is not a number, discards the whole list, and null is returned instead of the entries
     * read so far.
     */
    private ArrayList parseAppList(JSONObject jObject, String typeName) {

        ArrayList<OrderSummary> orders = new ArrayList<OrderSummary>();

        try {
            // The "-1" marker (no apps) is no array, so the JSONException below gives null.
            JSONArray jArray = new JSONArray(jObject.getString(typeName));
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject i_object = jArray.getJSONObject(i);

                OrderSummary o = new OrderSummary();

                o.setId(i_object.getLong("id"));
                o.setIcon(GigUtils.getAppIconUrl(activity, i_object.getString("icon")));
                o.setName(i_object.getString("name"));
                // rate is sent as a string and parsed with Float.valueOf, so "4.5" becomes 4.5f,
                // while an empty string throws NumberFormatException.
                o.setRate(Float.valueOf(i_object.getString("rate")));
                o.setPrice(i_object.getInt("price"));
                o.setCommentCount(i_object.getInt("comment_count"));

                orders.add(o);
            }
        }  catch (JSONException | NumberFormatException e) {
            Log.e("JSONException", "Error: " + e.toString());
            return null;
        }

        return orders;
    }

}
