/*
 * Posts the user id, app id and login token to the service's faved endpoint and tells a
 * FavedListener whether the server accepted them. setup stores those values and the retry count
 * and picks timeouts from the network type; execute then runs requestFaved on the worker thread,
 * which sends the form and reads the reply into the response field. onPostExecute hands the
 * returned flag to onResult, which reads the result code and calls the listener with the outcome,
 * the app id and a retry count.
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
import org.json.JSONException;
import org.json.JSONObject;

import ir.pridarex.listener.FavedListener;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

public class FavedTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Set only through setup and sent as the form's user_id, app_id and login_token values.
	 */
	private long userId, appId;
	private String loginToken;

	InputStream responseStream = null;
	String response = "";
	long count = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	/**
	 * Must be assigned before the task finishes, since onResult calls it on both branches.
	 */
	public FavedListener callback = null;

	/**
	 * Taken from setup; onResult reports it plus one after a failed request.
	 */
	int retryCount = 0;

	protected Boolean requestFaved(String... urls) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		nameValuePairs.add(new BasicNameValuePair("app_id", String.valueOf(appId)));
		nameValuePairs.add(new BasicNameValuePair("login_token", loginToken));

		try {
			HttpParams objHttpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(objHttpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(objHttpParameters, readTimeout);
			HttpClient client = new DefaultHttpClient(objHttpParameters);
			HttpPost method = new HttpPost("https://api.example/webservice/v2.0.1/app/faved");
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

		// The resource declaration closes the reply stream when the block exits, including when
		// readLine throws and false is returned.
		try (InputStream body = responseStream) {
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
	public void setup(Context caller, long userId, String loginToken, long appId, int retryCount) {

		this.userId = userId;
		this.appId = appId;
		this.loginToken = loginToken;
		this.retryCount = retryCount;

		NetworkType mode = GigUtils.getNetworkType(caller);
		// On GPRS the connect and read timeouts become 10000 and 14000 ms; on any other type they
		// are 5000 and 8000.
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

			boolean success = false;
			try {
				final JSONObject jObj = new JSONObject(response);
				int resultCode = jObj.getInt("result");
				// Only -1 means rejected; if the reply is not JSON or has no integer result,
				// success stays false.
				success = resultCode != -1;

			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
			}
			// Retry 0 is passed whenever a reply was read, parsed or not.
			callback.onFaved(success, appId, 0);
		} else {
			// Null separates a network or read failure from a rejection; setup with retryCount 0
			// reports 1 here.
			callback.onFaved(null, appId, ++retryCount);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return requestFaved(params);
	}

}
