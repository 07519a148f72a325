/*
 * Loads the home-screen groups from the server and hands them to a HomeGroupsListener. configure
 * stores the activity and picks the timeouts, and it must run before execute because both parse
 * steps use the activity to build icon URLs. doInBackground calls fetchResponse, which posts only
 * the web service token and keeps the body in response. onPostExecute passes the success flag to
 * deliverResult, which reads a JSON array of groups. Each group either carries a list of apps
 * built by parseItems or a banner image.
 */
package ir.pridarex.webservice;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.listener.HomeGroupsListener;
import ir.pridarex.model.OptionGroup;
import ir.pridarex.model.OrderSummary;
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

public class HomeLoader extends AsyncTask {
	/**
	 * Used for the network type check and for building icon URLs while parsing.
	 */
	Activity activity;
	InputStream stream = null;
	String response = "";
	long count = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	public HomeGroupsListener listener = null;
	int attempts = 0;

	/**
	 * Reads the array stored under the key named by items and walks it from last to first, so
	 * [A,B,C] comes back as [C,B,A]. The first bad entry makes it return null instead of a partial
	 * list.
	 */
	private ArrayList parseItems(JSONObject json, String items) {
		ArrayList list = new ArrayList();
		try {
			JSONArray jArray = new JSONArray(json.getString(items));
			for (int k = jArray.length() - 1; k >= 0; k--) {
				JSONObject json_data = jArray.getJSONObject(k);

				OrderSummary app = new OrderSummary();

				app.setOrderId(Long.valueOf(json_data.getLong("id")));
				app.setIcon(GigUtils.getAppIconUrl(activity, json_data.getString("icon")));
				app.setLabel(json_data.getString("name"));
				// "rate" arrives as a string; "4.5" gives 4.5f, and non-numeric text throws the
				// NumberFormatException caught below.
				app.setRating(Float.valueOf(json_data.getString("rate")));
				app.setPrice(json_data.getInt("price"));
				app.setTotal(json_data.getInt("comment_count"));

				list.add(app);
			}// end for (k)
		} catch (JSONException | NumberFormatException e) {
			Log.e("JSONException", "Error: " + e.toString());
			return null;
		}
		return list;
	}

	/**
	 * The varargs are ignored. Returns false if the request throws or the body cannot be read, and
	 * true once response holds the text.
	 */
	protected Boolean fetchResponse(String... params) {
		Boolean success = true;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("webservice_token", "WEBSERVICE_TOKEN_PLACEHOLDER"));

		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost("https://appstore.example/webservice/v2.0.1/other/home");
			post.setEntity(new UrlEncodedFormEntity(pairs));
			HttpResponse httpResponse = client.execute(post);
			HttpEntity entity = httpResponse.getEntity();
			stream = entity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (org.apache.http.client.ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// convert response to string
		try {
			// The body is decoded as UTF-8 line by line. Each line gets "\n" appended, so the
			// JSON parser sees the same text with normalized line breaks.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			stream.close();

			response = sb.toString();
		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
			success = false;
		}

		return success;
	}

	public void configure(Activity activity, int attempts) {
		this.activity = activity;
		this.attempts = attempts;

		// GPRS gets connect 10000 ms and read 14000 ms; every other network type gets 5000 and
		// 8000 ms.
		if (GigUtils.getNetworkType(activity).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	protected void deliverResult(Boolean success) {
		ArrayList result = new ArrayList();
		if (success) { // fetch successfuly
			try {
				JSONArray jArray = new JSONArray(response);
				// Holds the number of groups in the reply.
				count = jArray.length();

				for (int k = 0; k < jArray.length(); k++) {
					JSONObject json_data = jArray.getJSONObject(k);

					OptionGroup group = new OptionGroup();

					group.setLabel(json_data.getString("keyword"));
					group.setName(json_data.getString("title"));
					group.setValue(json_data.getString("type"));

					// Only type "app" gets an item list, and it may be null if an item failed to
					// parse; the group is still added. Every other type gets an icon URL built
					// from "image" as its hint.
					if (group.getValue().equals("app")) {
						group.setItems(parseItems(json_data, "data"));
					} else {
						group.setHint(GigUtils.getAppIconUrl(activity, json_data.getString("image")));
					}

					result.add(group);
				}
			} catch (JSONException e) {
				// A JSON error in any group discards the groups already built, so the listener
				// gets an empty list with 0. A connection failure gives null instead.
				Log.e("JSONException", "Error: " + e.toString());

				result = new ArrayList();
			}
			listener.onHomeGroups(result, 0);
		} else {// connection problem
			// Null marks a connection failure, and the retry count goes up by one.
			listener.onHomeGroups(null, ++attempts);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchResponse();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Boolean) result);
	}
}
