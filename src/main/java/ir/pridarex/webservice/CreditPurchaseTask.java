/*
 * Asks the server to pay for an in-app product from account credit and reports the purchase to a
 * JsonStringListener as a JSONObject plus a signature. configure stores the product and user
 * fields and picks the timeouts, and it must run before execute. doInBackground calls
 * requestPurchase, which leaves the raw body in response. onPostExecute then hands the success
 * flag to deliverResult, which copies the server's payment fields under the keys developerPayload,
 * autoRenewing, packageName, purchaseToken, purchaseState, orderId, purchaseTime and productId.
 * The listener must be set before the task finishes, because it is called with no null check.
 */
package ir.pridarex.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.listener.JsonStringListener;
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
import org.json.JSONObject;

public class CreditPurchaseTask extends AsyncTask {
	InputStream stream = null;
	String response = "";
	long count = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	public JsonStringListener listener = null;
	/**
	 * Retry count from configure; on a connection failure it is reported plus one.
	 */
	int attempts = 0;
	private String packageName,// package name
			developerPayload,// developer payload
			sku,// product id
			type;// product type
	private long userId;
	private String loginToken;

	/**
	 * The varargs are ignored. Returns false if the request throws, otherwise true once response
	 * holds the body, unless reading that body fails.
	 */
	protected Boolean requestPurchase(String... params) {
		Boolean success = true;

		// required pairs
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("webservice_token", "WEBSERVICE_TOKEN_PLACEHOLDER"));
		pairs.add(new BasicNameValuePair("package_name", packageName));
		pairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		pairs.add(new BasicNameValuePair("login_token", loginToken));
		pairs.add(new BasicNameValuePair("sku", sku));
		pairs.add(new BasicNameValuePair("developer_payload", developerPayload));
		pairs.add(new BasicNameValuePair("type", type));

		try {
			// Form values are encoded as UTF-8 so the payload and other strings keep non-ASCII
			// characters.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			entity.setContentEncoding("UTF-8");
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost("https://appstore.example/webservice/v2.0.1/app/in-app-to-credit");
			post.setEntity(entity);
			HttpResponse responses = client.execute(post);
			HttpEntity resEntity = responses.getEntity();

			stream = resEntity.getContent();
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
			// Reads with an 8-character buffer as ISO-8859-1, ending each line with "\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			stream.close();

			response = sb.toString();
		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
			success = false;
		}

		return success;
	}

	public void configure(Context context, long userId, String loginToken, String packageName,
			String productId, String type, String developerPayload, int attempts) {
		this.userId = userId;
		this.loginToken = loginToken;
		this.packageName = packageName;
		this.sku = productId;
		this.type = type;
		this.developerPayload = developerPayload;
		this.attempts = attempts;

		// GPRS gets connect 10000 ms and read 14000 ms; every other network type gets 5000 and
		// 8000 ms.
		if (GigUtils.getNetworkType(context).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	protected void deliverResult(Boolean success) {
		JSONObject result = new JSONObject();
		// sign stays empty unless the result is 1 and every payment field parses.
		String sign = "";
		int resultCode = 0;
		if (success) {// retrieve data successsfully
			try {
				JSONObject json = new JSONObject(response);
				resultCode = json.getInt("result");

				if (resultCode == 1) {
					// payment_data is read as a string and parsed again, so both a nested object
					// and a string holding JSON text are accepted.
					JSONObject paymentData = new JSONObject(json.getString("payment_data"));

					result.put("developerPayload", paymentData.getString("payload"));
					// 0 maps to false and any other integer to true, so 2 gives true.
					if (paymentData.getInt("auto_renew") == 0)
						result.put("autoRenewing", false);
					else
						result.put("autoRenewing", true);

					result.put("packageName", paymentData.getString("package_name"));
					result.put("purchaseToken", paymentData.getString("token"));
					result.put("purchaseState", paymentData.getInt("status"));
					result.put("orderId", paymentData.getLong("id"));
					result.put("purchaseTime", paymentData.getLong("purchase_date"));
					result.put("productId", paymentData.getString("code"));

					sign = paymentData.getString("sign");
				}
			} catch (Exception e) {
				e.printStackTrace();

				// Partly built output is discarded. -10 is set only if no result code was read, so
				// a reply with result 1 but a missing field reaches the listener as code 1 with an
				// empty object and an empty sign.
				result = new JSONObject();
				sign = "";
				if (resultCode == 0) {
					resultCode = -10;
				}
			}

			// On a received reply the retry count is 0, whatever the server's code.
			listener.onJsonResult(result, sign, resultCode, 0);
		} else {// connection problem/error
			// A connection failure gives a null object, an empty sign, code 0 and the retry count
			// plus one.
			listener.onJsonResult(null, "", 0, ++attempts);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestPurchase();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Boolean) result);
	}
}
