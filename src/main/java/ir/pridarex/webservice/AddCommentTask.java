/*
 * Posts a user's rating and comment for an app to the add-comment web service off the UI thread,
 * then tells an AddCommentListener whether the comment was accepted. Callers must call configure
 * and set listener before execute. configure stores the request fields and picks timeouts from the
 * network type. doInBackground runs request, which sends the form POST and buffers the reply into
 * responseBody. onPostExecute then hands the outcome to deliverResult on the main thread, which
 * parses responseBody. A failed request reports a null outcome with an incremented retry count, so
 * the caller can decide whether to try again.
 */
package ir.pridarex.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.listener.AddCommentListener;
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

public class AddCommentTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Set by request's first phase after execute, then read and closed by its second phase in the
	 * same call.
	 */
	InputStream responseStream = null;
	/**
	 * Filled by request on the background thread and parsed by deliverResult on the main thread;
	 * it stays empty if reading never finished.
	 */
	String responseBody = "";
	long resultCount = 0;
	long userId;
	String loginToken;
	long appId;
	String imei;
	int rate;
	String text;
	/**
	 * Millisecond timeouts. These defaults hold only until configure runs, which always resets
	 * both.
	 */
	int connectTimeout = 5000;
	int readTimeout = 8000;
	public AddCommentListener listener = null;

	/**
	 * Attempts so far, as passed in by the caller; on failure deliverResult reports this plus one,
	 * e.g. 2 becomes 3.
	 */
	int retryCount = 0;

	protected Boolean request(String... params) {
		List<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
		keyValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		keyValuePairs.add(new BasicNameValuePair("app_id", String.valueOf(appId)));
		keyValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		keyValuePairs.add(new BasicNameValuePair("login_token", loginToken));
		keyValuePairs.add(new BasicNameValuePair("rate", String.valueOf(rate)));
		// String.valueOf turns a null text or imei into the four-letter string "null" instead of a
		// null field value.
		keyValuePairs.add(new BasicNameValuePair("text", String.valueOf(text)));
		keyValuePairs.add(new BasicNameValuePair("imei", String.valueOf(imei)));

		try {
			// The explicit UTF-8 charset keeps non-ASCII comment text intact in the form body;
			// building the entity can raise UnsupportedEncodingException, which is caught below
			// and returns false.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(keyValuePairs, "UTF-8");
			entity.setContentEncoding("UTF-8");

			HttpParams httpParams = new BasicHttpParams();
			// Connect and socket-read limits from configure; hitting either surfaces as an
			// IOException and makes request return false.
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost("https://appstore.example/webservice/v2.0.1/other/add-comment");

			httpPost.setEntity(entity);

			// Execute HTTP Post Request
			HttpResponse r = httpClient.execute(httpPost);
			HttpEntity outputEntity = r.getEntity();
			responseStream = outputEntity.getContent();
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
			// Every line read gets a newline appended, so a one-line JSON reply ends with a
			// trailing newline, which the JSON parser accepts.
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			responseStream.close();

			responseBody = sb.toString();
		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
			return false;
		}

		return true;
	}

	/**
	 * Must run before execute: copies the request fields and retry count, then chooses longer
	 * timeouts on GPRS (10000 ms connect, 14000 ms read) than on any other network (5000 and
	 * 8000).
	 */
	public void configure(Context context, long userId, String token, long appId, int rate, String comment, String imei, int retryCount) {
		this.userId = userId;
		this.loginToken = token;
		this.appId = appId;
		this.rate = rate;
		this.text = comment;
		this.imei = imei;
		this.retryCount = retryCount;

		if (GigUtils.getNetworkType(context).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	/**
	 * Runs on the main thread with request's outcome. On success it parses responseBody as a JSON
	 * object and counts any result other than -1 as added. Malformed JSON or a missing or
	 * non-integer result leaves isAdded false, still with retry count 0. On failure it passes
	 * null, so the listener can tell a network error from a rejection. listener is dereferenced on
	 * both paths, so it must be set.
	 */
	protected void deliverResult(Boolean success) {
		boolean isAdded = false;
		if (success) {
			try {
				JSONObject posts = new JSONObject(responseBody);

				// A result of -1 means the comment was rejected
				isAdded = posts.getInt("result") != -1;
			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
			}

			listener.onCommentSent(isAdded, appId, 0);
		} else {
			// The pre-increment updates the field and passes the new value, e.g. 0 becomes 1.
			listener.onCommentSent(null, appId, ++retryCount);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return request(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}
}
