/*
 * Redeems a gift code for a signed-in user through the charge-gift web service and reports the
 * outcome to a TwoStringLongListener. configure must run first: it supplies the Activity, user id,
 * login token, code and retry count, and sets timeouts from the network type. fetch posts these as
 * a UTF-8 form and keeps the raw body in response. deliver parses it on the UI thread and, only
 * when result is "1", also reads price and credit. The code is echoed to the listener on both the
 * success and the failure path, so the caller can match the outcome to its request.
 */
package ir.pridarex.webservice;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.R;
import ir.pridarex.listener.TwoStringLongListener;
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

public class ChargeGiftTask extends AsyncTask<String, Long, Boolean> {

	private Activity activity;
	InputStream inputStream = null;
	String response = "";
	long startTime = 0;

	// connection and socket timeouts, in milliseconds
	int connectTimeout = 5000;
	int socketTimeout = 8000;
	
	/**
	 * Gift code sent to the server and returned unchanged to the listener.
	 */
	private String code;
	private long userId;
	private String loginToken;

	// Callback function to return the parsed result
	public TwoStringLongListener callback = null;
	int retryCount = 0;

	@Override
	protected Boolean doInBackground(String... params) {
		return fetch(params);
	}

	protected Boolean fetch(String... params) {
		List<NameValuePair> dataToSend = new ArrayList<NameValuePair>();
		dataToSend.add(new BasicNameValuePair("webservice_token",
				"YOUR_WEBSERVICE_TOKEN"));
		// userId goes as its decimal text, for example 42 becomes "42".
		dataToSend.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		dataToSend.add(new BasicNameValuePair("login_token", loginToken));
		dataToSend.add(new BasicNameValuePair("code", code));

		try {
			// Unlike the other requests in this package, the form is encoded as UTF-8 explicitly,
			// so non-ASCII characters in the login token or code are percent-encoded from their
			// UTF-8 bytes.
			UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
				dataToSend, "UTF-8");
			postEntity.setContentEncoding("UTF-8");
			// Configure HTTP parameters
			HttpParams httpParams = new BasicHttpParams();

			// it is how much to wait while connecting to the server itself
			HttpConnectionParams
					.setConnectionTimeout(httpParams, connectTimeout);
			// it is how much time to wait for any response
			HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

			// send http request
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(
					"https://api.example/webservice/v2.0.1/user/charge-gift");
			httpPost.setEntity(postEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();

			// receive response
			inputStream = httpEntity.getContent();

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

		// The stream is closed by try-with-resources on the error path as well.
		try (InputStream body = inputStream) {
			// The body is decoded as UTF-8, the encoding of JSON. Each line is
			// re-terminated with "\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			response = sb.toString();
		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader",
					"Error converting result " + e.toString());
			return false;
		}
		return true;
	}
	
	public void configure(Activity activity, long userId, String loginToken, String code, int retryCount) {
		this.activity = activity;
		this.code = code;
		this.userId = userId;
		this.loginToken = loginToken;
		this.retryCount = retryCount;
		// GPRS connections get 10 s to connect and 14 s per read; other network types get 5 s and
		// 8 s.
		if (GigUtils.getNetworkType(activity).equals(NetworkType.GPRS)) {
			connectTimeout = 10 * 1000;
			socketTimeout = 14 * 1000;
		} else {
			connectTimeout = 5 * 1000;
			socketTimeout = 8 * 1000;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		deliver(success);
	}

	protected void deliver(Boolean success) {
		// price and credit start at 0, so any result other than "1" reports both as 0.
		String result = null;
		long price = 0;
		long credit = 0;
		if (success) {
			try {
				JSONObject jObject = new JSONObject(response);
				result = jObject.getString("result");
				// Only "1" counts as a redeemed code; any other result string goes to the listener
				// unchanged.
				if (result.equals("1")) {
					// price is only reported once credit was read as well
					long parsedPrice = jObject.getInt("price");
					credit = jObject.getInt("credit");
					price = parsedPrice;
				}
			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
				// A malformed body replaces result with the localized gift-card error text; credit
				// is reset and price was never assigned, so both go out as 0. Example: a body with
				// result "1" and price 5000 but no credit throws on credit, leaving price at 0.
				result = activity
						.getString(R.string.user_account_error_in_gift_card_webservice);
				credit = 0;
			}
			callback.onGiftCodeRedeemed(result, code, price, credit, 0);
		} else {
			// Null result with the incremented retry count marks a request or read failure, while
			// the code still comes back.
			callback.onGiftCodeRedeemed(null, code, 0, 0, ++retryCount);
		}
	}

}
