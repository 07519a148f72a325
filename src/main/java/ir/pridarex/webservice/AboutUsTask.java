/*
 * Fetches one text from the about-us web service on a background thread and hands it to an
 * AboutTextListener on the UI thread. configure must run before execute: it stores the Context
 * that deliver needs for its error text, records the retry count and picks timeouts from the
 * network type. doInBackground runs fetch, which posts the form and keeps the body in response.
 * onPostExecute then runs deliver, which reads response only when fetch returned true, so the
 * Boolean is the sole signal between the two threads.
 */
package ir.pridarex.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.R;
import ir.pridarex.listener.AboutTextListener;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsTask extends AsyncTask<String, Long, Boolean> {

	Context context;
	InputStream inputStream = null;
	String response = "";
	long startTime = 0;

	// connection and socket timeouts, in milliseconds
	int connectTimeout = 5000;
	int socketTimeout = 8000;
	
	/**
	 * Must be assigned before the task finishes, because deliver calls it on both the success and
	 * the failure path.
	 */
	public AboutTextListener callback = null;
	/**
	 * Retries made so far, set by configure; on failure deliver reports it plus one, so a caller
	 * that configured 2 gets 3 back and can pass that to the next task.
	 */
	int retryCount = 0;

	@Override
	protected Boolean doInBackground(String... params) {
		return fetch(params);
	}

	protected Boolean fetch(String... params) {
		List<NameValuePair> dataToSend = new ArrayList<NameValuePair>();
		dataToSend.add(new BasicNameValuePair("webservice_token",
				"YOUR_WEBSERVICE_TOKEN"));
		// Any failure while building or sending the request returns false, which makes deliver
		// report a retry instead of parsing.
		try {
			// Configure HTTP parameters
			HttpParams httpParams = new BasicHttpParams();

			// it is how much to wait while connecting to the server itself
			HttpConnectionParams.setConnectionTimeout(httpParams,
					connectTimeout);
			// it is how much time to wait for any response
			HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

			// send http request
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(
					"https://api.example/webservice/v2.0.1/other/about-us");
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
			// The body is decoded as UTF-8, the encoding of JSON. Line endings are
			// dropped and "\n" is re-added after every line.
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
	
	public void configure(Context context, int retryCount) {
		this.context = context;
		this.retryCount = retryCount;
		// GPRS gets 10 s to connect and 14 s per read instead of 5 s and 8 s; both branches set
		// both values, so the field defaults only matter if configure is skipped.
		if (GigUtils.getNetworkType(context).equals(NetworkType.GPRS)) {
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
		String result = null;
		if (success) {
			try {
				// A body that is not a JSON object, or has no result key, lands in the catch; the
				// localized error text then reaches the listener with retry count 0, just like
				// real content.
				JSONObject jObject = new JSONObject(response);
				result = jObject.getString("result");
			} catch (JSONException e) {
				result = context.getResources().getString(R.string.error);
				Log.e("JSONException", "Error: " + e.toString());
			}
			callback.onAboutText(result, 0);
		} else {
			// Null text marks a request or read failure, which keeps it apart from the error
			// string used for a bad body.
			callback.onAboutText(null, ++retryCount);
		}
	}

}
