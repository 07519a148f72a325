/*
 * Fetches a list from the service's special endpoint and turns each JSON entry into an OptionGroup
 * for a SpecialItemsListener. setup keeps the Activity and the retry count and picks timeouts from
 * the network type; the request sends only the service token. onResult parses the reply as a JSON
 * array on the UI thread and hands the list, or null after a network or read failure, to the
 * callback.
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

import ir.pridarex.listener.SpecialItemsListener;
import ir.pridarex.model.OptionGroup;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

public class SpecialTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Used both to read the network type in setup and to build image URLs in onResult.
	 */
	Activity activity;

	InputStream responseStream = null;
	String response = "";
	/**
	 * Set to the array length before entries are read, so it keeps that count even if a later
	 * entry fails and the list is emptied.
	 */
	long itemCount = 0;
	/**
	 * Must be assigned before the task finishes, since onResult calls it on both branches.
	 */
	public SpecialItemsListener callback = null;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	int retryCount = 0;

	protected Boolean requestSpecial(String... urls) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));

		try {
			HttpParams objHttpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(objHttpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(objHttpParameters, readTimeout);
			HttpClient client = new DefaultHttpClient(objHttpParameters);
			HttpPost method = new HttpPost("https://api.example/webservice/v2.0.1/other/special");
			method.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = client.execute(method);
			HttpEntity entity = httpResponse.getEntity();
			responseStream = entity.getContent();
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
			response = sb.toString();
			sb = null;

		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
			return false;
		}

		return true;
	}

	public void setup(Activity activity, int retryCount) {

		this.activity = activity;
		this.retryCount = retryCount;

		NetworkType mode = GigUtils.getNetworkType(activity);
		// GPRS gets 10000 ms to connect and 14000 ms per read; other network types get 5000 and
		// 8000.
		if (mode.equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	protected void onResult(Boolean result) {
		// Starts empty so a reply of [] gives the listener an empty list rather than null.
		ArrayList<OptionGroup> records = new ArrayList<OptionGroup>();
		if (result) {

			try {
				// The reply must be a top-level JSON array; an object reply throws and lands in
				// the catch below.
				final JSONArray jArr = new JSONArray(response);
				itemCount = jArr.length();
				for (int i = 0; i < jArr.length(); i++) {

					final JSONObject jObj = jArr.getJSONObject(i);
					OptionGroup record = new OptionGroup();
					record.setLabel(jObj.getString("keyword"));
					record.setName(jObj.getString("title"));
					record.setValue(jObj.getString("type"));
					// The image value is not used as is; it is resolved through
					// GigUtils.getAdImageUrl with the Activity before being stored as the hint.
					record.setHint(GigUtils.getAdImageUrl(activity, jObj.getString("image")));
					records.add(record);
				}

			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
				// Any missing or mistyped field discards the whole list: with three entries where
				// the second lacks title, the listener gets an empty list, not one item.
				records = new ArrayList<OptionGroup>();
			}
			// Retry 0 follows any read reply, so an empty list can mean either no items or an
			// unreadable reply.
			callback.onSpecialItems(records, 0);
		} else {
			// Null marks a send or read failure; setup with retryCount 2 reports 3.
			callback.onSpecialItems(null, ++retryCount);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return requestSpecial(params);
	}
}
