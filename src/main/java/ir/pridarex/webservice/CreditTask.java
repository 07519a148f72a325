/*
 * Posts the token, a user id and a login token to read one user's credit, and reports it to the
 * listener as a long. configure must store the user id, login token, retry count and timeouts
 * before execute, because doInBackground builds the form from them. doInBackground keeps the
 * response text and returns only a success flag. deliverResult, run from onPostExecute on the UI
 * thread, reads the credit member. The listener sees a balance with false and 0, or 0 with true
 * and 0 after a parse failure, or null with false and the raised retry count after a failed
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
import org.json.JSONException;
import org.json.JSONObject;

import ir.pridarex.listener.CreditListener;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

/**
 * Fetches the credit of a logged-in user from the user/credit webservice.
 */
public class CreditTask extends AsyncTask {

	InputStream responseStream = null;
	String responseBody = "";
	long count = 0;
	int connectTimeout = 5000, socketTimeout = 8000;
	private long userId;
	/**
	 * Sent as login_token alongside user_id; it is null until configure sets it.
	 */
	private String loginToken;
	public CreditListener listener = null;
	int retryCount = 0;

	@Override
	protected Object doInBackground(Object... urls) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		// The user id is sent as decimal text.
		params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		params.add(new BasicNameValuePair("login_token", loginToken));
		boolean success = true;
		try {
			// The form is encoded as UTF-8, and the entity also declares UTF-8 as its content
			// encoding.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			entity.setContentEncoding("UTF-8");
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpPost httpPost = new HttpPost("https://appstore.example/webservice/v2.0.1/user/credit");
			httpPost.setEntity(entity);
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			responseStream = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			// Each failure only logs the trace and clears success, so nothing is read.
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
				// Rebuilds the body from UTF-8 lines, adding back the newline that readLine
				// strips.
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
				// A read error is handled like a failed request.
				success = false;
			}
		}
		return success;
	}

	/**
	 * Stores the values for the next execute. The network type is read now to choose 10000 and
	 * 14000 ms on GPRS, or 5000 and 8000 ms otherwise.
	 */
	public void configure(Context context, long userId, String loginToken, int retryCount) {
		this.userId = userId;
		this.loginToken = loginToken;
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
			// Starts at 0, so a parse failure still passes a number along with error true.
			long balance = 0;
			boolean error = false;
			try {
				JSONObject json_data = new JSONObject(responseBody);
				// credit must be a number, or numeric text, that fits a long; for example
				// {"credit":15000} gives 15000.
				balance = json_data.getLong("credit");
			} catch (JSONException e) {
				error = true;
				Log.e("JSONException", "Error: " + e.toString());
			}
			// A parsed response always reports a retry count of 0.
			listener.onCredit(balance, error, 0);
		} else {
			// null is passed for the balance, so that listener parameter is a reference type. A
			// retryCount of 2 reaches the listener as 3.
			listener.onCredit(null, false, ++retryCount);
		}
	}
}
