/*
 * Asks the server to start a bank payment for one in-app product and reports the answer to a
 * CategoryListener. configure must run before execute because the background request sends only
 * the fields it stores, and it also chooses the timeouts. doInBackground calls requestBankTransfer
 * off the UI thread, which leaves the raw body in response. onPostExecute then passes the success
 * flag to deliverResult, which parses that body and calls the listener on the UI thread. The
 * listener must be assigned before the task finishes, because deliverResult calls it with no null
 * check.
 */
package ir.pridarex.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.listener.CategoryListener;
import ir.pridarex.model.KeyValuePair;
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

public class BankPurchaseTask extends AsyncTask {
	InputStream stream = null;
	String response = "";
	long count = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	public CategoryListener listener = null;
	/**
	 * Retry count supplied through configure; on a connection failure deliverResult reports it
	 * plus one.
	 */
	int attempts = 0;

	private String packageName,// package name
			developerPayload,// developer payload
			sku,// product id
			type;// product type
	private long userId;
	private String loginToken;

	/**
	 * The varargs are ignored. Returns false if building, sending or receiving the request throws,
	 * and true once the whole body is stored in response.
	 */
	protected Boolean requestBankTransfer(String... params) {
		Boolean success = true;

		// required pairs
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("webservice_token", "WEBSERVICE_TOKEN_PLACEHOLDER"));
		pairs.add(new BasicNameValuePair("package_name", packageName));
		pairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		pairs.add(new BasicNameValuePair("login_token", loginToken));// login_token
		pairs.add(new BasicNameValuePair("sku", sku));
		pairs.add(new BasicNameValuePair("developer_payload", developerPayload));
		pairs.add(new BasicNameValuePair("type", type));

		try {
			// Form values are URL-encoded as UTF-8 so non-ASCII payloads survive, and the same
			// charset is declared as the content encoding.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			entity.setContentEncoding("UTF-8");

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost("https://appstore.example/webservice/v2.0.1/app/in-app-to-bank");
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
			// Decodes the body as ISO-8859-1 through an 8-character buffer, ending each line with
			// "\n".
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

		// GPRS gets longer limits (connect 10000 ms, read 14000 ms); every other network type gets
		// 5000 and 8000 ms.
		if (GigUtils.getNetworkType(context).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	protected void deliverResult(Boolean success) {
		KeyValuePair kv = new KeyValuePair();
		// The server's code is passed through as is, and kv is filled only for 1. Example:
		// {"result":1,"payment_data":{"action":"a","RefId":"r"}} gives key "a" and value "r",
		// while {"result":-2} reports -2 with an empty pair.
		int resultCode = 0;
		if (success) {// retrieve data successfully
			try {
				JSONObject json = new JSONObject(response);
				resultCode = json.getInt("result");

				if (resultCode == 1) {
					JSONObject paymentData = json.getJSONObject("payment_data");

					kv.setKey(paymentData.getString("action"));
					kv.setValue(paymentData.getString("RefId"));
				}
			} catch (Exception e) {
				e.printStackTrace();

				// Any parse failure, such as a missing "payment_data" or "RefId", resets the pair
				// and reports -10, even after a code was read.
				kv = new KeyValuePair();
				resultCode = -10;
			}

			listener.onCategory(resultCode, kv, 0);
		} else {// connection problem/error
			// A null code marks a connection failure, unlike any server code, and the retry count
			// goes up by one.
			listener.onCategory(null, kv, ++attempts);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestBankTransfer();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Boolean) result);
	}
}
