/*
 * Posts the package, purchase type, user id, login token and offset on the calling thread and
 * reads the body into response. It then converts each entry of the answer's purchases array into
 * the item, data and signature lists and the continuation token of a Bundle under the INAPP_*
 * keys. The constructor picks the timeouts from the network type, and getPurchases reads them when
 * it builds the client.
 */
package ir.pridarex.webservice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's purchases of one package as a billing response Bundle. Runs synchronously and
 * blocks on network I/O, so it has to be called off the main thread.
 */
public class InAppPurchasesLoader {
	InputStream stream = null;
	/**
	 * Holds the decoded body between the read step and the parse step of getPurchases.
	 */
	String response = "";
	long count = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;

	/**
	 * All of these are sent unchanged as form values.
	 */
	String packageName, type, loginToken, offset;
	long userId;

	public InAppPurchasesLoader(Context context, String packageName, String type, long userId,
			String loginToken, String offset) {
		this.packageName = packageName;
		this.type = type;
		this.userId = userId;
		this.loginToken = loginToken;
		this.offset = offset;
		if (GigUtils.getNetworkType(context).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	/**
	 * RESPONSE_CODE is 0 with the four purchase lists when the server answers 1. Any other answer,
	 * a failed request or a parse error gives RESPONSE_CODE 6 alone.
	 */
	public Bundle getPurchases() {
		Bundle bundle = new Bundle();
		// Presetting code 6 lets every early return report failure without further work.
		bundle.putInt("RESPONSE_CODE", 6);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("webservice_token", "WEBSERVICE_TOKEN_PLACEHOLDER"));
		pairs.add(new BasicNameValuePair("package_name", packageName));
		pairs.add(new BasicNameValuePair("type", type));
		pairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		pairs.add(new BasicNameValuePair("login_token", loginToken));
		pairs.add(new BasicNameValuePair("offset", offset));

		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost("https://appstore.example/webservice/v2.0.1/app/in-app-purchases");
			// No charset is given, so the library's default form encoding applies.
			post.setEntity(new UrlEncodedFormEntity(pairs));
			HttpResponse httpResponse = client.execute(post);
			HttpEntity entity = httpResponse.getEntity();
			stream = entity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return bundle;
		} catch (org.apache.http.client.ClientProtocolException e) {
			e.printStackTrace();
			return bundle;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return bundle;
		} catch (IOException e) {
			e.printStackTrace();
			return bundle;
		}

		// convert response to string
		try {
			// The body is decoded as ISO-8859-1 line by line, with "\n" re-appended to each line.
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
			return bundle;
		}

		try {
			JSONObject jObject = new JSONObject(response);
			// getInt also accepts a numeric string. A missing "result" key throws and ends in the
			// catch below with code 6.
			if (jObject.getInt("result") != 1)
				return bundle;
			// The value is read with getString and then parsed, so purchases may be a JSON array
			// or a string holding one. Each entry is handled the same way below.
			JSONArray purchases = new JSONArray(jObject.getString("purchases"));
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (int i = 0; i < purchases.length(); i++) {
				JSONObject paymentData = new JSONObject(purchases.getString(i));
				JSONObject result = new JSONObject();
				result.put("developerPayload", paymentData.getString("payload"));
				// Only 0 maps to false. Any other number gives true.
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

				// The three lists grow in step, so index i in each refers to the same purchase.
				// For example, the second purchase's code, data and sign all sit at index 1.
				items.add(paymentData.getString("code"));
				data.add(result.toString());
				signatures.add(paymentData.getString("sign"));
			}
			// optString returns "" when the key is absent, and that empty string is turned into
			// null below.
			String continuation = jObject.optString("continuation");
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			bundle.putString("INAPP_CONTINUATION_TOKEN", continuation.length() == 0 ? null : continuation);
		} catch (Exception e) {
			e.printStackTrace();
			// A fresh bundle is returned, so one bad purchase fails the whole call. For example, a
			// missing sign in the third entry gives RESPONSE_CODE 6 alone.
			bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 6);
		}

		return bundle;
	}

}
