/*
 * doInBackground runs requestCheck, which posts the product id with the user's id and login token
 * and keeps the body in response. onPostExecute passes the Boolean to deliverResult, which builds
 * a purchase JSON object with billing-style field names. deliverResult then hands that object to
 * listener together with the signature, the deadline, the server's result code and the attempt
 * count. attempts carries the caller's count in and goes out incremented on every outcome.
 */
package ir.pridarex.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.listener.JsonIntsListener;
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

/**
 * Asks the server whether the user already holds a purchase of one product. Timeouts are chosen
 * when the task is constructed, and listener must be set before execute.
 */
public class InAppCheckTask extends AsyncTask {
	InputStream stream = null;
	String response = "";
	long count = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	String productId, loginToken;
	long userId;
	/**
	 * Incremented once in both branches of deliverResult, so the listener always sees the incoming
	 * value plus one.
	 */
	int attempts = 0;
	public JsonIntsListener listener = null;

	public InAppCheckTask(Context context, String productId, long userId, String loginToken,
			int attempts) {
		this.productId = productId;
		this.userId = userId;
		this.loginToken = loginToken;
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
	 * params is ignored. A failure while sending returns false at once, while a failure while
	 * reading only clears success, which is returned at the end.
	 */
	protected Boolean requestCheck(String... params) {
		Boolean success = true;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("webservice_token", "WEBSERVICE_TOKEN_PLACEHOLDER"));
		pairs.add(new BasicNameValuePair("sku", productId));
		pairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		pairs.add(new BasicNameValuePair("login_token", loginToken));

		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost("https://appstore.example/webservice/v2.0.1/app/in-app-check");
			// No charset is given, so the library's default form encoding applies.
			post.setEntity(new UrlEncodedFormEntity(pairs));
			HttpResponse httpResponse = client.execute(post);
			HttpEntity entity = httpResponse.getEntity();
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
			// ISO-8859-1 maps each byte to one character, so decoding never fails on byte content.
			// "\n" is appended back to each line.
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

	protected void deliverResult(Boolean success) {
		// Reaches the listener as an empty object when the user holds no purchase of the product,
		// and as null when the request or the parsing failed.
		JSONObject result = null;
		// resultCode and deadline stay 0 unless the parse reaches them, for example after a failed
		// request or when the result is not 1.
		int resultCode = 0;
		int deadline = 0;
		if (success) {
			result = new JSONObject();
			String sign = "";
			try {
				JSONObject json = new JSONObject(response);
				// Any result other than 1 leaves result as an empty object, sign as "" and
				// deadline as 0, but the code itself is still passed on. For example, a result of
				// 0 yields {}, "", 0, 0.
				resultCode = json.getInt("result");

				if (resultCode == 1) {
					deadline = json.getInt("deadline");
					// getString coerces its value, so payment_data may be a nested object or a
					// string holding JSON.
					JSONObject paymentData = new JSONObject(json.getString("payment_data"));

					result.put("developerPayload", paymentData.getString("payload"));
					// Only 0 maps to false. Any other number, for example 2, gives true.
					if (paymentData.getInt("auto_renew") == 0)
						result.put("autoRenewing", false);
					else
						result.put("autoRenewing", true);

					result.put("packageName", paymentData.getString("package_name"));
					result.put("purchaseToken", paymentData.getString("token"));
					result.put("purchaseState", paymentData.getInt("status"));
					// id and purchase_date are read as longs, so values past the int range are
					// kept.
					result.put("orderId", paymentData.getLong("id"));
					result.put("purchaseTime", paymentData.getLong("purchase_date"));
					result.put("productId", paymentData.getString("code"));

					// sign is the last value read, so a non-empty sign always comes with a
					// non-null result.
					sign = paymentData.getString("sign");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A missing or mistyped key lands here after resultCode, and possibly deadline,
				// were already set. For example, result 1 and deadline 30 with no payload gives
				// null, "", 30, 1.
				result = null;
			}

			listener.onJsonInts(result, sign, deadline, resultCode, ++attempts);
		} else {
			// On a failed request the listener always receives null, "", 0, 0 and the incremented
			// count.
			listener.onJsonInts(result, "", deadline, resultCode, ++attempts);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Called with no arguments, because everything comes from the constructor's fields.
		return requestCheck();
	}

	@Override
	protected void onPostExecute(Object result) {
		// requestCheck never returns null, so unboxing in deliverResult succeeds.
		deliverResult((Boolean) result);
	}

}
