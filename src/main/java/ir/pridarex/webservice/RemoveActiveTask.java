/*
 * setup stores the context, the package name, the imei and the retry count, and picks the
 * timeouts. execute then runs requestRemoveActive on a worker thread, which posts the package name
 * and imei and keeps the body in response. onPostExecute runs onResult on the UI thread, which
 * parses "result" and calls callback, passing back the context and package name given to setup.
 * callback must be set before execution.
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

import ir.pridarex.listener.RemoveActiveListener;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

/**
 * Reports one uninstalled package, with the device imei, to the remove-active endpoint. Call setup
 * before execute, because onResult needs the context.
 */
public class RemoveActiveTask extends AsyncTask<String, Void, Boolean> {

	InputStream responseStream = null;
	String response = "";
	long count = 0;
	/**
	 * Stays "" until setup replaces it.
	 */
	String imei = "";
	String packageName;
	public RemoveActiveListener callback = null;
	/**
	 * The caller's attempt count. Only a failed request increments it before it is passed on.
	 */
	int retryCount = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	Context context;

	/**
	 * Returns false on any connection or read failure.
	 */
	protected Boolean requestRemoveActive(String... urls) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		nameValuePairs.add(new BasicNameValuePair("package_name", this.packageName));
		// String.valueOf(Object) turns a null imei into the text "null", so that text is what is
		// sent.
		nameValuePairs.add(new BasicNameValuePair("imei", String.valueOf(this.imei)));

		try {
			HttpParams objHttpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(objHttpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(objHttpParameters, readTimeout);
			HttpClient client = new DefaultHttpClient(objHttpParameters);
			HttpPost method = new HttpPost("https://api.example/webservice/v2.0.1/other/remove-active");
			// No charset is given, so the library's default form encoding applies.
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
			// The body is decoded as UTF-8, and "\n" is appended back to each line.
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

	public void setup(Context caller, String packageName, String imei, int retryCount) {
		this.context = caller;
		this.packageName = packageName;
		this.imei = imei;
		this.retryCount = retryCount;
		// The timeouts are chosen here and read later by requestRemoveActive: 10 s and 14 s on
		// GPRS, 5 s and 8 s otherwise.
		NetworkType mode = GigUtils.getNetworkType(caller);
		if (mode.equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	/**
	 * A parsed answer reports the package as done. An answer that cannot be parsed asks for a
	 * later retry, and a failed request passes null with the retry count plus one.
	 */
	protected void onResult(Boolean result) {
		if (result) {
			boolean needsRetry = false;
			boolean removed = false;
			try {
				JSONObject jObj = new JSONObject(response);
				// removed is true only for a result of 1. For example, a result of 0 gives removed
				// false with needsRetry false.
				removed = jObj.getInt("result") == 1;
			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
				// A missing "result" key also lands here, so it is treated like unparsable text.
				needsRetry = true;
			}
			// A parsed or unparsed answer always passes 0 as the count.
			callback.onRemoveActive(removed, context, needsRetry, packageName, 0);
		} else {
			// needsRetry is false here, because the incremented count is what signals this case.
			callback.onRemoveActive(null, context, false, packageName, ++retryCount);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params reaches requestRemoveActive but is not used there.
		return requestRemoveActive(params);
	}

}
