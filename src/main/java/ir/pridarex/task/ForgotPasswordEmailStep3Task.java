/*
 * Submits a new password for an e-mail account as an AsyncTask, using the reset token from the
 * earlier step. The caller sets listener, calls setup, then executes. doInBackground posts the
 * four fields and stores the raw answer, and deliverResult maps it to an integer code on the UI
 * thread. Every outcome calls the listener with the token, email and password, so the caller can
 * resend them.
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

import ir.pridarex.listener.ForgotPasswordEmailStep3Listener;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

/**
 * Posts the reset token, e-mail address and new password to the user/change-email-password
 * webservice. The listener gets 1, -1 when the answer's result is -1,
 * or -2 when the answer cannot be parsed.
 */
public class ForgotPasswordEmailStep3Task extends AsyncTask {

	InputStream responseStream = null;
	/**
	 * Written on the worker thread and read by deliverResult on the UI thread after the task
	 * finishes.
	 */
	String responseBody = "";
	long count = 0;
	int connectTimeout = 5000, socketTimeout = 8000;
	private String token, email, password;
	public ForgotPasswordEmailStep3Listener listener = null;
	/**
	 * Handed back plus one on a failed request. A completed request reports 0.
	 */
	int retryCount = 0;

	@Override
	protected Object doInBackground(Object... urls) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		params.add(new BasicNameValuePair("token", String.valueOf(token)));
		params.add(new BasicNameValuePair("email", String.valueOf(email)));
		// String.valueOf posts any null value as the text "null".
		params.add(new BasicNameValuePair("password", String.valueOf(password)));
		boolean success = true;
		// The narrower catches must come before the IOException catch, because
		// UnsupportedEncodingException and ClientProtocolException both extend IOException.
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
			HttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpPost httpPost = new HttpPost("https://appstore.example/webservice/v2.0.1/user/change-email-password");
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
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
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// readLine strips each line end and the loop adds "\n" back. The JSON parser
					// skips that trailing whitespace.
					sb.append(line + "\n");
				}
				responseStream.close();
				// Set only after a complete read. On a read error, success becomes false instead.
				responseBody = sb.toString();
			} catch (Exception e) {
				Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
				success = false;
			}
		}
		return success;
	}

	/**
	 * Must be called before execute. GPRS gets a 10 s connect and 14 s read timeout, any other
	 * network 5 s and 8 s.
	 */
	public void setup(Context context, String token, String email, String password, int retryCount) {
		this.token = token;
		this.email = email;
		this.password = password;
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
		deliverResult((Boolean) result);
	}

	protected void deliverResult(Boolean success) {
		if (success) {
			// Every path, the catch included, assigns result. Without the -2 in the catch, the
			// listener call would not compile, because result would not be definitely assigned.
			int result;
			try {
				JSONObject json_data = new JSONObject(responseBody);
				// Any value other than -1 maps to 1, so {"result":0} and {"result":5} both give 1.
				if (json_data.getInt("result") != -1) {
					result = 1;
				} else {
					result = -1;
				}
			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
				result = -2;
			}
			listener.onEmailStep3(result, token, email, password, 0);
		} else {
			// Because null is passed here, the listener's result parameter is a reference type,
			// and the int codes above are boxed to reach it.
			listener.onEmailStep3(null, token, email, password, ++retryCount);
		}
	}
}
