/*
 * Posts the token, a category id and a start offset, keeps the response text, and turns the JSON
 * array it contains into one OrderSummary per app for the listener. configure must set the
 * activity, load mode, category, offset and timeouts before execute. doInBackground reads those
 * fields to build the request, and deliverResult reads activity and loadMode afterwards.
 * doInBackground returns only whether the request and the read worked. onPostExecute passes that
 * flag to deliverResult on the UI thread, where the parsing happens.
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

import ir.pridarex.listener.CategoryAppsListener;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.LoadMode;
import ir.pridarex.util.NetworkType;

/**
 * Loads the apps of one category from the app/by-category webservice,
 * starting at the given offset.
 */
public class CategoryAppsTask extends AsyncTask {

	InputStream responseStream = null;
	String responseBody = "";
	long count = 0;
	/**
	 * Values are in milliseconds. These defaults hold if configure is never called, and configure
	 * resets them to the same values when not on GPRS.
	 */
	int connectTimeout = 5000, socketTimeout = 8000;
	public CategoryAppsListener listener = null;
	int retryCount = 0;
	/**
	 * Sent as category_id; it is 0 if configure never ran.
	 */
	private long categoryId;
	private LoadMode loadMode;
	private Activity activity;
	/**
	 * Sent as the from field, which marks where in the category the returned page starts.
	 */
	private int offset;

	@Override
	protected Object doInBackground(Object... urls) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		// Numbers go into the form as decimal text, so an offset of 20 is sent as from=20.
		params.add(new BasicNameValuePair("category_id", String.valueOf(categoryId)));
		params.add(new BasicNameValuePair("from", String.valueOf(offset)));
		boolean success = true;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpPost httpPost = new HttpPost("https://appstore.example/webservice/v2.0.1/app/by-category");
			// The entity is built without an explicit charset, so the library default applies.
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			responseStream = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			// Each failure only logs the trace and clears success, which skips the read step.
			e.printStackTrace();
			success = false;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			success = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			success = false;
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		}

		if (success) {
			try {
				// Decodes as UTF-8 and puts a newline back after each line, since readLine strips
				// them.
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				responseStream.close();
				responseBody = sb.toString();
			} catch (Exception e) {
				// A read error counts as a failed request, so the listener gets a raised retry
				// count.
				Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
				success = false;
			}
		}
		return success;
	}

	public void configure(Activity activity, LoadMode loadMode, long categoryId, int offset, int retryCount) {
		this.activity = activity;
		this.categoryId = categoryId;
		this.loadMode = loadMode;
		this.offset = offset;
		this.retryCount = retryCount;
		// The timeouts are chosen from the network type at configure time, not when the request
		// runs.
		if (GigUtils.getNetworkType(activity).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			socketTimeout = 14000;
		} else {
			connectTimeout = 5000;
			socketTimeout = 8000;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread with the flag from doInBackground.
		deliverResult((Boolean) result);
	}

	protected void deliverResult(Boolean success) {
		ArrayList apps = new ArrayList();
		if (success) {
			try {
				// The body must be a top-level JSON array; a JSON object here throws
				// JSONException.
				JSONArray json_array = new JSONArray(responseBody);
				// count records the array length, for example 10 for ten apps.
				count = json_array.length();
				JSONObject json_data;
				OrderSummary order;
				for (int i = 0; i < json_array.length(); ++i) {
					json_data = json_array.getJSONObject(i);
					order = new OrderSummary();
					// Long.valueOf boxes the id for setOrderId.
					order.setOrderId(Long.valueOf(json_data.getLong("id")));
					order.setIcon(GigUtils.getAppIconUrl(activity, json_data.getString("icon")));
					order.setLabel(json_data.getString("name"));
					// rate arrives as a string and is parsed to a float. price is stored through
					// setPrice and comment_count through setTotal.
					order.setRating(Float.valueOf(json_data.getString("rate")));
					order.setPrice(json_data.getInt("price"));
					order.setTotal(json_data.getInt("comment_count"));
					apps.add(order);
				}
			} catch (JSONException | NumberFormatException e) {
				Log.e("JSONException", "Error: " + e.toString());
				// Either exception discards the partial list, so the listener sees an empty list
				// with a retry count of 0.
				apps = new ArrayList();
			}
			// loadMode is passed back unchanged alongside the list.
			listener.onCategoryApps(apps, loadMode, 0);
		} else {
			// A failed request gives a null list and the retry count plus one. loadMode is passed
			// on in both cases, so the caller can tell which list it is.
			listener.onCategoryApps(null, loadMode, ++retryCount);
		}
	}
}
