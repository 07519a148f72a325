/*
 * Sends a form POST on a background thread, keeps the raw response text, and on the UI thread
 * turns one of two JSON arrays inside it into category objects for the listener. doInBackground
 * fills responseBody and returns only a success flag. onPostExecute hands that flag to
 * deliverResult, which reads responseBody along with the type and activity that configure stored
 * earlier. A failed request or read yields a null list with the retry count raised by one, while a
 * parse failure yields an empty list with a retry count of zero.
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

import ir.pridarex.listener.CategoriesListener;
import ir.pridarex.model.UserProfile;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

/**
 * Loads the game or program categories from the app/categories webservice.
 */
public class CategoriesTask extends AsyncTask {

	InputStream responseStream = null;
	String responseBody = "";
	long count = 0;
	/**
	 * Timeouts are in milliseconds, as HttpConnectionParams expects. type stays -1 until configure
	 * sets it, and -1 falls into the program branch in deliverResult.
	 */
	int connectTimeout = 5000, socketTimeout = 8000, type = -1;
	public CategoriesListener listener = null;
	/**
	 * This is the retry count the caller passes to configure. After a failed request deliverResult
	 * reports it plus one, so 2 comes back as 3.
	 */
	int retryCount = 0;
	Activity activity;

	@Override
	protected Object doInBackground(Object... urls) {

		// The request carries just the webservice token as a form field.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		boolean success = true;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// The connection timeout bounds the connect and the socket timeout bounds each wait
			// for data. Both come from the fields that configure may have changed.
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
			HttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpPost httpPost = new HttpPost("https://appstore.example/webservice/v2.0.1/app/categories");
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			// Only the stream is kept here. It is read in the next step, so a failure in either
			// step clears success.
			responseStream = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			// Each of these failures only logs the trace and clears success, so the reading step
			// is skipped and false reaches onPostExecute.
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
				// Decodes the body as UTF-8 and rebuilds it line by line. readLine drops line
				// ends, so each line gets a newline back, which the JSON parser treats as
				// whitespace.
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				responseStream.close();
				responseBody = sb.toString();
			} catch (Exception e) {
				// A read or close error is treated like a failed request, so the listener later
				// gets a raised retry count.
				Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
				success = false;
			}
		}
		return success;
	}

	/**
	 * Must run before execute. The timeouts are 10 s
	 * and 14 s on GPRS, 5 s and 8 s otherwise.
	 */
	public void configure(Activity activity, int type, int retryCount) {
		this.activity = activity;
		this.type = type;
		this.retryCount = retryCount;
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
		// Runs on the UI thread with the Boolean that doInBackground returned.
		deliverResult((Boolean) result);
	}

	protected void deliverResult(Boolean success) {
		ArrayList items = new ArrayList();
		if (success) {
			try {
				JSONObject json_data = new JSONObject(responseBody);
				JSONArray json_array;
				String iconType;
				// type 0 selects the games, any other value the programs
				if (type == 0) {
					// The member's text is parsed again as a JSONArray.
					json_array = new JSONArray(json_data.getString("game"));
					iconType = "game";
				} else {
					json_array = new JSONArray(json_data.getString("program"));
					iconType = "application";
				}
				UserProfile category;
				for (int i = 0; i < json_array.length(); ++i) {
					category = new UserProfile();
					// json_data is reused for each element, because the top-level object is no
					// longer needed once the array is taken.
					json_data = json_array.getJSONObject(i);
					category.setId(json_data.getLong("id"));
					// The icon URL is built from the icon name, the game or application kind, and
					// a fixed colour name.
					category.setIcon(GigUtils.getCategoryIconUrl(activity, json_data.getString("icon"), iconType, "violet"));
					category.setName(json_data.getString("name"));
					// Every category built from this list is at level 0.
					category.setLevel(0);
					items.add(category);
				}
			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
				// A malformed body or a missing key discards every item built so far, so the
				// listener gets an empty list rather than a partial one.
				items = new ArrayList();
			}
			// The second argument is 0 for any parsed response, even an empty one.
			listener.onCategories(items, 0);
		} else {
			listener.onCategories(null, ++retryCount);
		}
	}
}
