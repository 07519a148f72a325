/*
 * Consumes a purchase token on the server synchronously and turns the server's reply into a
 * numeric code. The constructor stores the package, token and user credentials and picks the
 * timeouts from the network type. consume then posts those values, reads the body into response
 * and maps its "result" field. It blocks the calling thread until the server answers or a timeout
 * passes.
 */
package ir.pridarex.webservice;

import android.content.Context;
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
import org.json.JSONObject;

public class ConsumePurchase {
	InputStream stream = null;
	String response = "";
	long count = 0;
	int connectTimeout = 5000;
	int readTimeout = 8000;
	int attempts = 0;

	String packageName, token, loginToken;
	long userId;

	public ConsumePurchase(Context context, String packageName, String token, long userId,
			String loginToken) {
		this.packageName = packageName;
		this.token = token;
		this.userId = userId;
		this.loginToken = loginToken;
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

	/**
	 * Returns 0 when the server reports 1, 8 for -3 and 5 for -1 or -2. It returns 6 for any other
	 * result, for a send or read error, or for a body without an integer "result".
	 */
	public int consume() {
		// Fallback kept when the switch leaves it unchanged, which happens only for -1 and -2.
		int responseCode = 5;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("webservice_token", "WEBSERVICE_TOKEN_PLACEHOLDER"));
		pairs.add(new BasicNameValuePair("package_name", packageName));
		pairs.add(new BasicNameValuePair("token", token));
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
			HttpPost post = new HttpPost("https://appstore.example/webservice/v2.0.1/app/consume-purchase");
			post.setEntity(new UrlEncodedFormEntity(pairs));
			HttpResponse httpResponse = client.execute(post);
			HttpEntity entity = httpResponse.getEntity();
			stream = entity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 6;
		} catch (org.apache.http.client.ClientProtocolException e) {
			e.printStackTrace();
			return 6;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return 6;
		} catch (IOException e) {
			e.printStackTrace();
			return 6;
		}

		// convert response to string
		try {
			// Decodes as ISO-8859-1 and ends each line with "\n" before the JSON parse below.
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
			return 6;
		}

		// map the server result to the returned code
		try {
			JSONObject jObject = new JSONObject(response);
			int result = jObject.getInt("result");
			// Examples: {"result":-3} returns 8, and {"result":7} falls to the default and returns
			// 6.
			switch (result) {
			case 1:
				responseCode = 0;
				break;
			case -1:
				break;
			case -2:
				break;
			case -3:
				responseCode = 8;
				break;
			default:
				responseCode = 6;
				break;
			}// end switch

		} catch (Exception e) {
			e.printStackTrace();
			// Covers a body that is not JSON or has no integer "result", so a malformed reply maps
			// to the same 6 as a network error.
			responseCode = 6;
		}

		return responseCode;
	}

}
