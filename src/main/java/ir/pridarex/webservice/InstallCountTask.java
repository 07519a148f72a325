/*
 * Sends the device's imei to the service's install-count endpoint in the background and, once a
 * reply has been read, sets a boolean preference. setup stores the Context and imei and picks
 * timeouts; execute then runs requestInstallCount on the worker thread, and onPostExecute passes
 * its flag to onResult. There is no listener: a failed request only leaves the preference unset,
 * and the reply text is never parsed.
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

import ir.pridarex.util.Constants;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

public class InstallCountTask extends AsyncTask<String, Void, Boolean> {

	InputStream responseStream = null;
	String response = "";
	long count = 0;
	/**
	 * Empty until setup runs; sent as the only form field besides the service token.
	 */
	String imei = "";
	int connectTimeout = 5000;
	int readTimeout = 8000;
	/**
	 * Kept from setup because onResult needs it on the UI thread to write the preference.
	 */
	Context context;

	protected Boolean requestInstallCount(String... urls) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		nameValuePairs.add(new BasicNameValuePair("imei", this.imei));

		try {
			HttpParams objHttpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(objHttpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(objHttpParameters, readTimeout);
			HttpClient client = new DefaultHttpClient(objHttpParameters);
			HttpPost method = new HttpPost("https://api.example/webservice/v2.0.1/other/install-count");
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

		// Closing is tied to the resource declaration, so the stream is closed even when reading
		// throws and false is returned.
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

	public void setup(Context caller, String imei) {
		this.context = caller;
		this.imei = imei;
		NetworkType mode = GigUtils.getNetworkType(caller);
		// GPRS connections get 10000 ms to connect and 14000 ms per read; others get 5000 and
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
		// True means a body was read, whatever the HTTP status, since neither the status nor the
		// reply text is consulted; false leaves the preference untouched.
		if (result) {
			// An exception from writing the preference is only logged, so onPostExecute still
			// returns normally.
			try {
				// Remember that the install has been reported
				GigUtils.saveBooleanPreference(context, Constants.addDownloadCounterKey, true);

			} catch (Exception e) {
				Log.e("JSONException", "Error: " + e.toString());
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Runs on the worker thread; its result reaches onPostExecute on the UI thread.
		return requestInstallCount(params);
	}

}
