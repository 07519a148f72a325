/*
 * setup runs on the caller's thread, and then doInBackground runs sendRequest on a worker thread,
 * which keeps the raw body in response. onPostExecute then hands the outcome to handleResult on
 * the UI thread, which parses the body and calls callback. The fields user, response and
 * retryCount carry state between these steps, and an AsyncTask executes only once, so one instance
 * serves one request. callback must be set before execution, because handleResult calls it without
 * a null check.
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

import ir.pridarex.listener.ChangeProfileListener;
import ir.pridarex.model.RegionRecord;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

/**
 * Posts the edited name, e-mail and mobile of the logged-in user and passes back true when the
 * server's "result" is 1, together with the account record built in setup. Call setup before
 * execute.
 */
public class ChangeProfileTask extends AsyncTask {

	/**
	 * Built by setup. The same object is sent and is also passed back to the callback in every
	 * outcome.
	 */
	RegionRecord user;
	InputStream stream = null;
	/**
	 * Written by sendRequest on the worker thread and read by handleResult. It stays empty if
	 * reading the body fails.
	 */
	String response = "";
	/**
	 * The connect and read defaults in milliseconds. setup always overwrites both.
	 */
	int connectTimeout = 5000;
	int readTimeout = 8000;
	public ChangeProfileListener callback = null;
	/**
	 * The caller's attempt count. Only a transport failure increments it before it is passed on.
	 */
	int retryCount = 0;

	/**
	 * args is ignored, because every form value comes from user. The method returns false when
	 * sending or reading fails, and true once a body has been read, whatever the HTTP status or
	 * content.
	 */
	protected Boolean sendRequest(String... args) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user.getId())));
		nameValuePairs.add(new BasicNameValuePair("login_token", user.getLabel()));
		nameValuePairs.add(new BasicNameValuePair("name", user.getName()));
		nameValuePairs.add(new BasicNameValuePair("email", user.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("mobile", user.getMobile()));

		try {
			// The form is encoded as UTF-8, and UTF-8 is also set as the entity's content
			// encoding.
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			urlEntity.setContentEncoding(HTTP.UTF_8);

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost request = new HttpPost("https://store.example/webservice/v2.0.1/user/change-profile");
			request.setEntity(urlEntity);
			HttpResponse httpResponse = httpClient.execute(request);
			stream = httpResponse.getEntity().getContent();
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
			// "\n" is appended back to each line, so the text differs from the body only in its
			// line endings, which JSON parsing ignores.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			stream.close();
			response = sb.toString();
		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
			return false;
		}

		return true;
	}

	/**
	 * The record carries the fields as UserAccountTable stores them: label is the login token.
	 */
	public void setup(Context context, long userId, String loginToken, String name, String mobile,
			String email, int retryCount) {
		this.user = new RegionRecord();
		user.setId(userId);
		user.setLabel(loginToken);
		user.setName(name);
		user.setEmail(email);
		user.setMobile(mobile);
		this.retryCount = retryCount;
		// The timeouts are chosen here and read later when sendRequest builds the client: 10 s and
		// 14 s on GPRS, 5 s and 8 s otherwise.
		NetworkType networkType = GigUtils.getNetworkType(context);
		if (networkType.equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	/**
	 * An answer that cannot be parsed counts as a refusal (false) and is not retried. Null marks a
	 * transport failure and comes with the retry count plus one.
	 */
	protected void handleResult(Boolean result) {
		if (result) {
			boolean saved = false;
			try {
				JSONObject json = new JSONObject(response);
				// getInt also accepts a numeric string, so both "1" and 1 count as saved. A
				// missing "result" key throws, which leaves saved false.
				saved = json.getInt("result") == 1;
			} catch (JSONException ex) {
				Log.e("JSONException", "Error: " + ex.toString());
			}
			// The success path always passes 0 as the count, whatever retryCount held.
			callback.onProfileChanged(saved, user, 0);
		} else {
			callback.onProfileChanged(null, user, ++retryCount);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Called with no arguments, because the data comes from the fields set by setup.
		return sendRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		// doInBackground only ever returns sendRequest's true or false, never null, so unboxing in
		// handleResult cannot throw.
		handleResult((Boolean) result);
	}

}
