/*
 * Asks the store web service for the details of a single product and hands the outcome to a
 * BillingListener on the main thread. doInBackground runs requestSkuDetails, which posts the form
 * and leaves the body in the response field. onPostExecute passes the success flag to
 * deliverResult, which parses response and calls the listener once. The attempts count goes into
 * the task and comes back incremented, so the listener can decide whether to run a new task.
 */
package ir.pridarex.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.listener.BillingListener;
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
import org.json.JSONObject;

import com.android.vending.billing.SkuDetails;

/**
 * Asks the server for the details of one in-app product of a package. Timeouts are chosen when
 * the task is constructed, and listener must be set before execute.
 */
public class SkuDetailsTask extends AsyncTask {
	InputStream stream = null;
	String response = "";
	long count = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	String packageName, type, productId;
	/**
	 * How many tries came before this task, and deliverResult reports one more.
	 */
	int attempts = 0;
	/**
	 * onPostExecute calls this unconditionally, so a null listener throws on the main thread.
	 */
	public BillingListener listener = null;

	/**
	 * packageName, type and productId are sent as given; type is also passed to SkuDetails on
	 * success.
	 */
	public SkuDetailsTask(Context context, String packageName, String type, String productId,
			int attempts) {
		this.packageName = packageName;
		this.type = type;
		this.productId = productId;
		this.attempts = attempts;
		// Longer limits on GPRS: 10 s to connect and 14 s to read, against 5 s and 8 s otherwise.
		if (GigUtils.getNetworkType(context).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	/**
	 * Ignores params, and the caller only passes none. It returns false when the request fails,
	 * and true once the body is in response.
	 */
	protected Boolean requestSkuDetails(String... params) {
		Boolean success = true;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("webservice_token", "WEBSERVICE_TOKEN_PLACEHOLDER"));
		pairs.add(new BasicNameValuePair("package_name", packageName));
		pairs.add(new BasicNameValuePair("type", type));
		// A one-element array, e.g. productId "gold" sends ["gold"].
		pairs.add(new BasicNameValuePair("skus", new JSONArray().put(productId).toString()));

		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost("https://appstore.example/webservice/v2.0.1/app/sku-details");
			post.setEntity(new UrlEncodedFormEntity(pairs));
			HttpResponse httpResponse = client.execute(post);
			HttpEntity entity = httpResponse.getEntity();
			// The stream is read below. Returning false above means no stream was obtained.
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
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Every line gets "\n" re-appended, including the last.
				sb.append(line + "\n");
			}

			stream.close();

			response = sb.toString();
		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
			// A read failure does not return at once, so response keeps its previous value, which
			// deliverResult will not parse because success is false.
			success = false;
		}

		return success;
	}

	protected void deliverResult(Boolean success) {
		// An unknown package or product is reported as forbidden. A failed request or an answer
		// that cannot be parsed gives null, which the caller retries.
		SkuDetails skuDetails = null;
		boolean forbidden = false;
		// When the request or the read failed, the listener gets null with forbidden false, the
		// retryable case.
		if (success) {
			try {
				JSONObject json = new JSONObject(response);
				JSONArray details = null;
				// Only result -1 skips details, which then counts as forbidden. Any other result,
				// 0 included, still parses details.
				if (json.getInt("result") != -1)
					details = new JSONArray(json.getString("details"));

				// Examples: {"result":-1} gives forbidden. {"result":1} with an empty details
				// array also gives forbidden. A non-empty array builds SkuDetails.
				if (details == null || details.length() == 0)
					forbidden = true;
				else
					skuDetails = new SkuDetails(type, details.getJSONObject(0).toString());
			} catch (Exception e) {
				e.printStackTrace();
				// An exception leaves forbidden false, since forbidden is set only after
				// everything that can throw here.
				skuDetails = null;
			}
		}
		// The field is incremented before the call, e.g. a task built with attempts 0 reports 1.
		listener.onBilling(skuDetails, forbidden, ++attempts);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Runs off the main thread, so the blocking request here does not freeze the UI.
		return requestSkuDetails();
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast always holds, because doInBackground returns a Boolean.
		deliverResult((Boolean) result);
	}

}
