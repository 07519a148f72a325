/*
 * Creates a user account through the service's signup endpoint in the background and returns the
 * resulting record to a SignupListener. setup builds a RegionRecord from the name, email, mobile
 * and password, keeps the imei and retry count and picks timeouts. requestSignup sends those
 * fields with the device's local IP address as a UTF-8 form and reads the reply, and onResult
 * fills the record's id and label from it. setup has to run before execute, because requestSignup
 * reads the record that only setup creates.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import ir.pridarex.listener.SignupListener;
import ir.pridarex.model.RegionRecord;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

public class SignupTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Carries the signup fields out and, after onResult, the server's user_id as id and
	 * login_token as label.
	 */
	RegionRecord user;

	InputStream responseStream = null;
	String response = "";
	long count = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	/**
	 * Must be assigned before the task finishes, since onResult calls it on both branches.
	 */
	public SignupListener callback = null;
	int retryCount = 0;
	Context context = null;
	String imei;

	protected Boolean requestSignup(String... urls) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		// Setup stores the arguments under these same setters, so both places must stay in step.
		nameValuePairs.add(new BasicNameValuePair("name", user.getName()));
		nameValuePairs.add(new BasicNameValuePair("email", user.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("mobile", user.getMobile()));
		nameValuePairs.add(new BasicNameValuePair("password", user.getPassword()));
		// The address is looked up at send time on the worker thread, not stored by setup.
		nameValuePairs.add(new BasicNameValuePair("ip", GigUtils.getLocalIpAddress()));
		// String.valueOf turns a null imei into the text null rather than leaving the field out.
		nameValuePairs.add(new BasicNameValuePair("imei", String.valueOf(imei)));

		try {
			// UTF-8 encoding lets non-ASCII names and other free text reach the server intact.
			UrlEncodedFormEntity objUrlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			objUrlEncodedFormEntity.setContentEncoding(HTTP.UTF_8);

			HttpParams objHttpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(objHttpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(objHttpParameters, readTimeout);
			HttpClient client = new DefaultHttpClient(objHttpParameters);
			HttpPost method = new HttpPost("https://api.example/webservice/v2.0.1/user/signup");
			method.setEntity(objUrlEncodedFormEntity);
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

	public void setup(Context caller, String email, String mobile, String password, String name, String imei, int retryCount) {

		this.context = caller;
		this.user = new RegionRecord();
		user.setEmail(email);
		user.setMobile(mobile);
		user.setPassword(password);
		user.setName(name);
		this.retryCount = retryCount;
		this.imei = imei;
		NetworkType mode = GigUtils.getNetworkType(caller);
		// Timeouts are 10000 and 14000 ms on GPRS, 5000 and 8000 ms otherwise.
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

			try {
				final JSONObject jObj = new JSONObject(response);
				// If user_id parses but login_token is missing, the id is set here and then
				// replaced by -1 in the catch, so every parse failure ends with id -1.
				long userId = jObj.getLong("user_id");
				user.setId(userId);
				user.setLabel(jObj.getString("login_token"));

			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
				// The record still goes to the listener with retry 0, so id -1 is how it tells an
				// unreadable reply from a success.
				user.setId(-1);
			}
			callback.onSignup(user, 0);
		} else {
			// Null marks a send or read failure; setup with retryCount 0 reports 1.
			callback.onSignup(null, ++retryCount);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return requestSignup(params);
	}

}
