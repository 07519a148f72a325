/*
 * Runs a paged app search and hands the matches to a SearchResultsListener as OrderSummary
 * objects. configure sets the activity, load mode, query, offset and retry count, and picks
 * timeouts from the network type. request then POSTs the query and offset on a background thread
 * and buffers the reply in responseBody. deliverResult, run from onPostExecute on the main thread,
 * maps each JSON array element onto an OrderSummary and calls the listener. The load mode is never
 * sent to the server; it is only echoed back with the results.
 */
package ir.pridarex.webservice;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.listener.SearchResultsListener;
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

public class SearchTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * deliverResult uses it to resolve icon URLs, so configure must set it first.
	 */
	private Activity activity;
	InputStream responseStream = null;
	String responseBody = "";
	long resultCount = 0;
	private String query;
	int connectTimeout = 5000;
	int readTimeout = 8000;

	public SearchResultsListener listener = null;
	private LoadMode loadMode;

	int retryCount = 0;
	/**
	 * Sent as the from field; it stays 0 unless configure sets another start position.
	 */
	int offset = 0;

	protected Boolean request(String... params) {
		List<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
		keyValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		keyValuePairs.add(new BasicNameValuePair("from", String.valueOf(offset)));
		keyValuePairs.add(new BasicNameValuePair("search", query));

		try {
			// UTF-8 keeps non-ASCII search text intact; building the entity can throw
			// UnsupportedEncodingException, which is caught below.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(keyValuePairs, "UTF-8");
			entity.setContentEncoding("UTF-8");

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost("https://appstore.example/webservice/v2.0.1/app/search");

			httpPost.setEntity(entity);

			// Execute HTTP Post Request
			HttpResponse r = httpClient.execute(httpPost);
			HttpEntity outputEntity = r.getEntity();
			responseStream = outputEntity.getContent();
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
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			responseStream.close();

			responseBody = sb.toString();
		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
			return false;
		}

		return true;
	}

	/**
	 * Must run before execute. It chooses 10000/14000 ms timeouts on GPRS and 5000/8000 ms on any
	 * other network.
	 */
	public void configure(Activity activity, LoadMode loadMode, String query, int offset, int retryCount) {
		this.activity = activity;
		this.query = query;
		this.loadMode = loadMode;
		this.retryCount = retryCount;
		this.offset = offset;

		if (GigUtils.getNetworkType(activity).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	/**
	 * Maps id, icon, name, rate, price and comment_count from each array object; rate is a string
	 * parsed with Float.valueOf, e.g. "4.5" becomes 4.5f. If a JSONException or
	 * NumberFormatException stops the loop, the orders already added stay in resultData and are
	 * still delivered with count 0. For example, a bad third element yields a two-item list.
	 */
	protected void deliverResult(Boolean success) {
		ArrayList<OrderSummary> resultData = new ArrayList<OrderSummary>();
		if (success) {
			try {
				JSONArray jsonArray = new JSONArray(responseBody);
				// Kept in the field only; the listener is given the list.
				resultCount = jsonArray.length();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);

					OrderSummary order = new OrderSummary();
					order.setOrderId(jsonItem.getLong("id"));
					// The raw icon value is turned into a full URL by GigUtils, using the
					// activity.
					order.setIcon(GigUtils.getAppIconUrl(activity, jsonItem.getString("icon")));
					order.setLabel(jsonItem.getString("name"));
					order.setRating(Float.valueOf(jsonItem.getString("rate")));
					order.setPrice(jsonItem.getInt("price"));
					order.setTotal(jsonItem.getInt("comment_count"));
					resultData.add(order);
				}

			} catch (JSONException | NumberFormatException e) {
				Log.e("JSONException", "Error: " + e.toString());
			}

			listener.onSearchResults(resultData, loadMode, 0);
		} else {
			// Null results plus the incremented retry count signal a failed request rather than an
			// empty search.
			listener.onSearchResults(null, loadMode, ++retryCount);
		}

	}

	@Override
	protected Boolean doInBackground(String... params) {
		return request(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}

}
