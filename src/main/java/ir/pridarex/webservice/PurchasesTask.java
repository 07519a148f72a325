/*
 * Turns the JSON array returned by the purchases web service into OrderSummary objects. fetch
 * posts user id, login token and offset on a background thread and buffers the body. onPostExecute
 * hands the outcome to deliver, which builds the list and calls the UserAppsListener. A request
 * failure yields null with an incremented retry count, while an unreadable body yields an empty
 * list with retry count 0, so callers can tell the two apart. loadMode is only carried through to
 * the listener and is not read here.
 */
package ir.pridarex.webservice;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.listener.UserAppsListener;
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

/**
 * Fetches one page of the user's purchases starting at offset. It passes OrderSummary entries,
 * with the loadMode from configure, to the callback. configure must run before execute.
 */
public class PurchasesTask extends AsyncTask<String, Long, Boolean> {

	InputStream inputStream = null;
	String response = "";
	/**
	 * Number of entries in the last parsed page; it is set before the loop, so it keeps the array
	 * length even when a later entry fails to parse.
	 */
	long itemCount = 0;

	// keys
	private long userId = 0;
	private String loginToken;
	private Activity activity;
	private LoadMode loadMode;
	private int offset = 0;

	// Timeouts in milliseconds
	int connectTimeout = 5000;
	int socketTimeout = 8000;

	int retryCount = 0;
	
	// Callback function to return the parsed result
	public UserAppsListener callback = null;

	@Override
	protected Boolean doInBackground(String... params) {
		return fetch(params);
	}

	protected Boolean fetch(String... params) {
		List<NameValuePair> dataToSend = new ArrayList<NameValuePair>();
		dataToSend.add(new BasicNameValuePair("webservice_token",
				"YOUR_WEBSERVICE_TOKEN"));
		dataToSend.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		dataToSend.add(new BasicNameValuePair("login_token", loginToken));
		// offset is sent as decimal text in the from field, so 20 becomes "20".
		dataToSend.add(new BasicNameValuePair("from", String.valueOf(offset)));

		try {

			// Configure HTTP parameters
			HttpParams httpParams = new BasicHttpParams();

			// it is how much to wait while connecting to the server itself
			HttpConnectionParams
					.setConnectionTimeout(httpParams, connectTimeout);
			// it is how much time to wait for any response
			HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

			// send http request
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(
					"https://api.example/webservice/v2.0.1/app/purchases");
			httpPost.setEntity(new UrlEncodedFormEntity(dataToSend));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();

			// receive response
			inputStream = httpEntity.getContent();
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

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			response = sb.toString();

		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader",
					"Error converting result " + e.toString());
			return false;
		}

		return true;

	}

	/**
	 * fetch reads userId, loginToken, offset and the timeouts, and deliver reads activity and
	 * loadMode, so this has to run before execute. On GPRS the timeouts become 10 s and 14 s;
	 * otherwise they are 5 s and 8 s.
	 */
	public void configure(Activity activity, LoadMode loadMode, long userId, String loginToken, int offset, int retryCount) {
		this.activity = activity;
		this.loadMode = loadMode;
		this.userId = userId;
		this.loginToken = loginToken;
		this.retryCount = retryCount;
		this.offset = offset;
		if (GigUtils.getNetworkType(activity).equals(NetworkType.GPRS)) {
			connectTimeout = 10 * 1000;
			socketTimeout = 14 * 1000;
		} else {
			connectTimeout = 5 * 1000;
			socketTimeout = 8 * 1000;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		deliver(success);
	}

	protected void deliver(Boolean success) {
		ArrayList<OrderSummary> result = new ArrayList<OrderSummary>();
		if (success) {
			try {
				// The body must be a JSON array; a JSON object or other text throws and ends in
				// the empty-list branch.
				JSONArray jArrayResult = new JSONArray(response);
				itemCount = jArrayResult.length();
				for (int i = 0; i < jArrayResult.length(); i++) {
					JSONObject item = jArrayResult.getJSONObject(i);
					OrderSummary purchase = new OrderSummary();
					purchase.setOrderId(item.getLong("id"));
					// GigUtils.getAppIconUrl builds the icon URL from the icon field and the
					// Activity set by configure.
					purchase.setIcon(GigUtils.getAppIconUrl(activity,
							item.getString("icon")));
					purchase.setLabel(item.getString("name"));
					// rate arrives as text and is parsed with Float.valueOf, so "4.5" becomes
					// 4.5f, while an empty or non-numeric rate throws NumberFormatException,
					// caught below.
					purchase.setRating(Float.valueOf(item
							.getString("rate")));
					// The server's "price" goes to price and "comment_count" goes to total.
					purchase.setPrice(item.getInt("price"));
					purchase.setTotal(item.getInt("comment_count"));
					result.add(purchase);
				}
			} catch (JSONException | NumberFormatException e) {
				Log.e("JSONException", "Error: " + e.toString());
				// Any bad entry discards the whole page, including entries already built: with
				// three items where the third lacks name, the listener gets an empty list, not two
				// orders.
				result = new ArrayList<OrderSummary>();
			}
			callback.onUserApps(result, loadMode, 0);
		} else {
			// null, not an empty list, marks a request failure; retry count 0 comes back as 1.
			callback.onUserApps(null, loadMode, ++retryCount);
		}
	}

}
