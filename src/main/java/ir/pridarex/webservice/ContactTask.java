/*
 * Posts a contact message to the web service on a background thread and reports the outcome to a
 * ContactListener on the UI thread. A caller runs setup to store the user, app, message and retry
 * count and to pick timeouts, then executes the task. doInBackground sends the form, reads the
 * whole reply into the response field and returns whether that worked. onPostExecute passes that
 * flag to onResult, which parses the reply and calls the listener. An AsyncTask instance can be
 * executed only once, so each attempt needs a new task with its own setup call.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import ir.pridarex.listener.ContactListener;
import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

public class ContactTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Copied in by setup and sent as form values; they stay 0 if setup never runs.
	 */
	long userId, appId;
	String loginToken;

	/**
	 * Holds the reply stream between the send step and the read step of requestContact.
	 */
	InputStream responseStream = null;
	/**
	 * Full reply text, written on the worker thread and parsed by onResult on the UI thread.
	 */
	String response = "";
	long count = 0;
	boolean flag = false;
	/**
	 * Millisecond defaults; setup overwrites both on every call.
	 */
	int connectTimeout = 5000;
	int readTimeout = 8000;
	/**
	 * onResult calls this on both branches, so it has to be assigned before the task finishes.
	 */
	public ContactListener callback = null;

	String body, title, type;

	int retryCount = 0;

	protected Boolean requestContact(String... urls) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		nameValuePairs.add(new BasicNameValuePair("app_id", String.valueOf(appId)));
		nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		nameValuePairs.add(new BasicNameValuePair("login_token", loginToken));
		// When type equals Constants.codeFour the message body is sent under name, otherwise under
		// text; title and type are sent either way.
		if (Constants.codeFour.equals(type)) {
			nameValuePairs.add(new BasicNameValuePair("name", body));
		} else {
			nameValuePairs.add(new BasicNameValuePair("text", body));
		}
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("type", type));

		try {
			// The form is encoded as UTF-8 so non-ASCII text in body and title reaches the server
			// intact.
			UrlEncodedFormEntity objUrlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			objUrlEncodedFormEntity.setContentEncoding(HTTP.UTF_8);

			HttpParams objHttpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(objHttpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(objHttpParameters, readTimeout);
			HttpClient client = new DefaultHttpClient(objHttpParameters);
			HttpPost method = new HttpPost("https://api.example/webservice/v2.0.1/other/contact");
			method.setEntity(objUrlEncodedFormEntity);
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
			// Lines are rejoined with a newline after each, so a reply of a\r\nb becomes a\nb\n.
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

	/**
	 * Stores the request parameters and chooses timeouts for the current
	 * network type.
	 */
	public void setup(Context caller, long userId, String loginToken, long appId, String title, String body, String type, int retryCount) {

		this.userId = userId;
		this.loginToken = loginToken;
		this.appId = appId;
		this.title = title;
		this.body = body;
		this.type = type;
		this.retryCount = retryCount;

		NetworkType mode = GigUtils.getNetworkType(caller);
		// GPRS gets 10000 ms to connect and 14000 ms per read; every other network type gets 5000
		// and 8000.
		if (mode.equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	protected void onResult(Boolean result) {
		if (result) {

			boolean isSent = false;

			try {
				final JSONObject jObj = new JSONObject(response);
				int resultCode = jObj.getInt("result");
				// Any integer other than -1, such as 0 or 1, counts as sent; a reply that is not
				// JSON or lacks an integer result leaves isSent false.
				isSent = resultCode != -1;

			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
			}
			// When the request completed, retry 0 is passed whether or not the message was sent or
			// the reply parsed.
			callback.onContactSent(isSent, appId, 0);
		} else {
			// A null flag marks a send or read failure; the count is one more than the value given
			// to setup, so setup with 2 reports 3.
			callback.onContactSent(null, appId, ++retryCount);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Executes on the worker thread; its Boolean reaches onPostExecute on the UI thread.
		return requestContact(params);
	}

}
