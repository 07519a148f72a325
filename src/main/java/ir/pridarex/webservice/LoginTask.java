/*
 * setup stores the credentials, the app id and the retry count and picks the timeouts. execute
 * then runs requestLogin on a worker thread, which posts them as a UTF-8 form and keeps the body
 * in response. onPostExecute passes the outcome to onResult on the UI thread, which builds the
 * RegionRecord and calls listener. listener must be set before execution. One instance serves one
 * request.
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

import ir.pridarex.listener.LoginListener;
import ir.pridarex.model.RegionRecord;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

/**
 * Logs a user in and passes back the account as a RegionRecord, together with the favourite and
 * bought flags of the app whose id was given to setup.
 */
public class LoginTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Created anew by onResult on each successful read and never used by the request itself.
	 */
	RegionRecord user;

	InputStream responseStream = null;
	String response = "";
	long count = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	/**
	 * Called in both branches of onResult without a null check.
	 */
	public LoginListener listener = null;
	/**
	 * The caller's attempt count. Only a network failure increments it before it is passed on.
	 */
	int retryCount = 0;
	Context context = null;
	String userName, password;
	long appId;

	/**
	 * urls is ignored, because the form comes from the fields set by setup. The method returns
	 * false when sending or reading fails, and true once a body has been read.
	 */
	protected Boolean requestLogin(String... urls) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		nameValuePairs.add(new BasicNameValuePair("user_name", userName));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("app_id", String.valueOf(appId)));

		try {
			// The form is encoded as UTF-8, and UTF-8 is also set as the entity's content
			// encoding.
			UrlEncodedFormEntity objUrlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			objUrlEncodedFormEntity.setContentEncoding(HTTP.UTF_8);

			HttpParams objHttpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(objHttpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(objHttpParameters, readTimeout);
			HttpClient client = new DefaultHttpClient(objHttpParameters);
			HttpPost method = new HttpPost("https://api.example/webservice/v2.0.1/user/login");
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

	public void setup(Context caller, String userName, String password, long appId, int retryCount) {

		this.context = caller;
		this.userName = userName;
		this.password = password;
		this.appId = appId;
		this.retryCount = retryCount;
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
	 * Runs on the UI thread. A refused login, or an answer that cannot be parsed, is delivered as a
	 * record with serial number -1 and both flags false. A network failure passes null with the
	 * retry count plus one.
	 */
	protected void onResult(Boolean result) {

		if (result) {
			user = new RegionRecord();
			boolean isFavorite = false;
			boolean isDownloadLater = false;
			try {
				final JSONObject jObj = new JSONObject(response);
				// user_id is read first. A value of -1 means a refusal, and in that case none of
				// the other keys are read.
				long userId = jObj.getLong("user_id");
				if (userId != -1) {
					user.setLabel(jObj.getString("login_token"));
					user.setName(jObj.getString("name"));
					user.setEmail(jObj.getString("email"));
					user.setMobile(jObj.getString("mobile"));
					// Each flag is true for any value other than -1. For example, an isFavorite of
					// 0 gives true.
					isFavorite = jObj.getInt("isFavorite") != -1;
					isDownloadLater = jObj.getInt("isdownload") != -1;
				}
				// The id is set after the other fields, so a refused login still gets its -1 id
				// here.
				user.setId(userId);

			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
				// Fields that were set before the failing key keep their values. For example, a
				// login_token that was present followed by a missing name leaves the label set
				// with id -1.
				user.setId(-1);
				isFavorite = false;
				isDownloadLater = false;
			}
			// A parsed answer always passes 0 as the count, whatever retryCount held.
			listener.onLogin(user, isFavorite, isDownloadLater, 0);
		} else {
			listener.onLogin(null, false, false, ++retryCount);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params reaches requestLogin but is not used there.
		return requestLogin(params);
	}

}
