/*
 * Posts an app id, user id, login token, update flag and imei to the service's plus-download
 * endpoint and reports the outcome to a ContextLoadListener. setup stores these plus a Context, an
 * extra string and the retry count, and picks timeouts from the network type. execute runs
 * requestPlusDownload on the worker thread to send the form and read the reply, and onPostExecute
 * hands the flag to onResult. Both callback branches return the setup inputs with the outcome, so
 * the listener receives the request's context, user, token, app, update flag and extra alongside
 * it.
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

import ir.pridarex.listener.ContextLoadListener;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

public class PlusDownloadTask extends AsyncTask<String, Void, Boolean> {

	long appId, userId;
	/**
	 * A field rather than a local: onResult writes it and then passes it to the callback; it
	 * starts false.
	 */
	boolean success = false;
	/**
	 * extra is never sent; it only travels back to the callback.
	 */
	String loginToken, imei, extra;
	/**
	 * Not used by the request; passed to the callback by onResult.
	 */
	Context context;
	boolean isUpdate;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	int retryCount = 0;
	/**
	 * Must be assigned before the task finishes, since onResult calls it on both branches.
	 */
	public ContextLoadListener callback = null;
	InputStream responseStream = null;
	String response = "";
	long count = 0;

	protected Boolean requestPlusDownload(String... urls) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		nameValuePairs.add(new BasicNameValuePair("app_id", String.valueOf(appId)));
		nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		nameValuePairs.add(new BasicNameValuePair("login_token", loginToken));
		// String.valueOf on a boolean sends the literal text true or false.
		nameValuePairs.add(new BasicNameValuePair("is_update", String.valueOf(isUpdate)));
		nameValuePairs.add(new BasicNameValuePair("imei", imei));

		try {
			HttpParams objHttpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(objHttpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(objHttpParameters, readTimeout);
			HttpClient client = new DefaultHttpClient(objHttpParameters);
			HttpPost method = new HttpPost("https://api.example/webservice/v2.0.1/other/plus-download");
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

	public void setup(Context caller, long appId, long userId, String loginToken, boolean isUpdate, String imei, String extra, int retryCount) {

		this.appId = appId;
		this.userId = userId;
		this.loginToken = loginToken;
		this.context = caller;
		this.isUpdate = isUpdate;
		this.retryCount = retryCount;
		this.imei = imei;
		this.extra = extra;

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

	/**
	 * A completed request sets success true unless "result" is -1. Unparseable JSON gives false,
	 * and both cases use retry 0. A failed request passes null with the retry count plus one.
	 */
	protected void onResult(Boolean result) {
		if (result) {
			try {
				JSONObject jObj = new JSONObject(response);
				int resultCode = jObj.getInt("result");
				if (resultCode == -1) {
					success = false;
				} else {
					success = true;
				}

			} catch (JSONException e) {
				success = false;
				Log.e("JSONException", "Error: " + e.toString());
			}
			// The same userId, loginToken, appId, isUpdate and extra given to setup are passed
			// back on both branches, with the Context from setup.
			callback.onDownloadReported(success, 0, context, userId, loginToken, appId, isUpdate, extra);
		} else {
			// With retryCount 1 from setup, the listener receives 2 here.
			callback.onDownloadReported(null, ++retryCount, context, userId, loginToken, appId, isUpdate, extra);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Runs on the worker thread; the Boolean it returns reaches onPostExecute on the UI
		// thread.
		return requestPlusDownload(params);
	}

}
