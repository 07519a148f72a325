/*
 * Sends a purchase request for one app and reports the server's result code to a
 * CategoryStringListener. setParams must run before execute: it stores the user, token, app,
 * payment type and imei, and it picks timeouts by network type. sendPurchase posts the form and
 * keeps the raw reply. handleResult reads the result code and, for a successful online payment,
 * the action and reference id, which the listener receives in a KeyValuePair.
 */
package ir.pridarex.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.listener.CategoryStringListener;
import ir.pridarex.model.KeyValuePair;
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
import org.json.JSONObject;

public class PurchaseTask extends AsyncTask<String, Void, Boolean> {

    InputStream is = null;

    String result = "";

    long itemCount = 0;
    private String loginToken;
    private long appId;
    private long userId;
    /**
     * Sent as the type field; handleResult compares it with "online" to decide whether
     * payment_data is read.
     */
    private String paymentType = "";
    String imei;

    int connectTimeout = 5000;
    int socketTimeout = 8000;

    public CategoryStringListener listener = null;

    /**
     * Incremented only on failure, so a caller passing 0 sees 1 after a network failure and 0
     * whenever a reply was read.
     */
    int retryCount = 0;

    public void setParams(Context context, long userId, String token, long appId, String payType, String imei, int retryCount) {
        this.appId = appId;
        this.userId = userId;
        this.loginToken = token;
        this.paymentType = payType;
        this.retryCount = retryCount;
        this.imei = imei;

        // GPRS uses 10000 ms to connect and 14000 ms per read; other networks use 5000 and 8000.
        if (GigUtils.getNetworkType(context).equals(NetworkType.GPRS)) {
            connectTimeout = 10000;
            socketTimeout = 14000;
        } else {
            connectTimeout = 5000;
            socketTimeout = 8000;
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return sendPurchase(params);
    }

    protected void onPostExecute(Boolean r) {
        handleResult(r);
    }

    protected Boolean sendPurchase(String... params) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
        pairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        pairs.add(new BasicNameValuePair("login_token", loginToken));
        pairs.add(new BasicNameValuePair("app_id", String.valueOf(appId)));
        pairs.add(new BasicNameValuePair("type", paymentType));
        pairs.add(new BasicNameValuePair("imei", imei));

        try {
            // Field values are percent-encoded as UTF-8, so non-ASCII values keep their
            // characters.
            UrlEncodedFormEntity encodedPost = new UrlEncodedFormEntity(pairs, "UTF-8");

            // Also declares UTF-8 in the entity's Content-Encoding header.
            encodedPost.setContentEncoding("UTF-8");
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost("https://api.example/webservice/v2.0.1/app/purchase");

            httpPost.setEntity(encodedPost);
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
            // The reply is decoded as ISO-8859-1, which maps every byte to one character, so
            // decoding never fails on any byte value; multi-byte UTF-8 text appears as several
            // characters.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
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

        KeyValuePair payment = new KeyValuePair();
        int resultCode = 0;

        if (success) {
            // parse JSON
            try {
                JSONObject jObject = new JSONObject(result);
                // 1 means success; any other value reaches the listener as it is, with an empty
                // KeyValuePair.
                resultCode = jObject.getInt("result");

                if (resultCode == 1) { // success
                    // Only online payments read payment_data; for other types the KeyValuePair
                    // stays empty even on success.
                    if (paymentType.equals("online")) {

                        // retrieve payment action and reference id
                        jObject = jObject.getJSONObject("payment_data");
                        payment.setAction(jObject.getString("action"));
                        payment.setRefId(jObject.getString("RefId"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // -10 marks a reply that could not be parsed, including a code 1 online reply that
                // lacks action or RefId.
                resultCode = -10;
            }

            // The retry count resets to 0 whenever a reply was read, whatever its result code.
            listener.onCategoryString(resultCode, payment, this.paymentType, 0);
        } else
            listener.onCategoryString(null, payment, this.paymentType, ++retryCount);
    }

}
