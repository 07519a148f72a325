/*
 * Verifies a mobile password-reminder token as an AsyncTask. The caller sets listener, calls
 * configure, then executes. doInBackground posts the token on a worker thread and stores the raw
 * answer in responseBody, and onPostExecute passes the success flag to deliverResult on the UI
 * thread. The mobile number is not posted; it is kept only so that it can be handed back to the
 * listener with every outcome.
 */
package ir.pridarex.task;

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

import ir.pridarex.listener.ForgotPasswordMobileStep2Listener;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

/**
 * Posts a token to the user/check-mobile-reminder webservice and hands
 * the token from the answer ("-1" when the result is -1) to the listener.
 */
public class ForgotPasswordMobileStep2Task extends AsyncTask {

	InputStream responseStream = null;
	/**
	 * Written on the worker thread and read on the UI thread, and AsyncTask makes the write
	 * visible to onPostExecute. It remains "" until a full read completes.
	 */
	String responseBody = "";
	long count = 0;
	/**
	 * The defaults equal the non-GPRS values of configure, so an unconfigured task still gets 5 s
	 * and 8 s.
	 */
	int connectTimeout = 5000, socketTimeout = 8000;
	private String token, mobile;
	public ForgotPasswordMobileStep2Listener listener = null;
	/**
	 * Returned to the listener, raised by one, after a failed request.
	 */
	int retryCount = 0;

	@Override
	protected Object doInBackground(Object... urls) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		// String.valueOf turns a null token into the text "null", so the post always carries this
		// field.
		params.add(new BasicNameValuePair("token", String.valueOf(token)));
		boolean success = true;
		// UnsupportedEncodingException and ClientProtocolException extend IOException, so their
		// catches must stay ahead of the IOException catch or the class will not compile.
		try {
			HttpParams parameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(parameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(parameters, socketTimeout);
			// A new client is built for each run, so the timeouts of this task apply only to its
			// own request.
			HttpClient httpClient = new DefaultHttpClient(parameters);

			HttpPost httpPost = new HttpPost("https://appstore.example/webservice/v2.0.1/user/check-mobile-reminder");
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			// getContent can throw IllegalStateException, which is caught below like the other
			// request failures.
			responseStream = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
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
			// The resource body is the same stream as responseStream, so the stream is closed when
			// the block exits, also when reading throws.
			try (InputStream body = responseStream) {
				// readLine drops line ends and each line gets "\n" back, so the body always ends
				// with a newline, which the JSON parser skips as whitespace.
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				responseStream.close();
				// Reached only after the loop finishes. A read error jumps to the catch and sets
				// success to false.
				responseBody = sb.toString();
			} catch (Exception e) {
				Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
				success = false;
			}
		}
		return success;
	}

	/**
	 * Must be called before execute, since doInBackground reads token and both timeouts from these
	 * fields. GPRS gets a 10 s connect and 14 s read timeout, any other network 5 s and 8 s.
	 */
	public void configure(Context context, String token, String mobile, int retryCount) {
		this.token = token;
		this.mobile = mobile;
		this.retryCount = retryCount;
		if (GigUtils.getNetworkType(context).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			socketTimeout = 14000;
		} else {
			connectTimeout = 5000;
			socketTimeout = 8000;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// doInBackground always returns a boxed boolean, so the cast holds.
		deliverResult((Boolean) result);
	}

	/**
	 * Runs on the UI thread. listener must be set before the task finishes, because every outcome
	 * calls it.
	 */
	protected void deliverResult(Boolean success) {
		if (success) {
			String resetToken = "";
			try {
				JSONObject json_data = new JSONObject(responseBody);
				// getInt throws JSONException when "result" is missing or not numeric, and
				// getString throws when "token" is absent. Both leave resetToken as "". For
				// example, {"result":1,"token":"x7"} gives "x7".
				if (json_data.getInt("result") != -1) {
					resetToken = json_data.getString("token");
				} else {
					resetToken = "-1";
				}
			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
			}
			// An unparsable answer reaches the listener as "" with retry count 0. A failed request
			// gives null instead, and a result of -1 gives "-1".
			listener.onMobileStep2(resetToken, mobile, 0);
		} else {
			// A failed request reports one more than the count given to configure, so 2 becomes 3.
			// The caller passes that count back on the next attempt.
			listener.onMobileStep2(null, mobile, ++retryCount);
		}
	}
}
