/*
 * Fetches product details for a package from the store web service and returns each product as its
 * own JSON text. The constructor fixes the package, product type, product list and timeouts, which
 * depend on the network type. getSkuDetails then posts the form, reads the whole body into
 * response, and parses it. The steps share state through the stream and response fields, so an
 * instance should serve one call at a time.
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the details of a list of in-app products of a package. Runs synchronously and blocks on
 * network I/O, so it has to be called off the main thread.
 */
public class SkuDetailsLoader {
	/**
	 * Set by the request step and read and closed by the conversion step; it is left open when
	 * conversion fails.
	 */
	InputStream stream = null;
	/**
	 * Holds the last body text, which the parsing step reads.
	 */
	String response = "";
	long count = 0;
	/**
	 * These defaults are always overwritten by the constructor.
	 */
	int connectTimeout = 5000;
	int readTimeout = 8000;

	String packageName, type;
	ArrayList<String> skus;

	/**
	 * Timeouts are picked once here, so a network change after construction does not affect them.
	 */
	public SkuDetailsLoader(Context context, String packageName, String type, ArrayList<String> skus) {
		this.packageName = packageName;
		this.type = type;
		this.skus = skus;
		if (GigUtils.getNetworkType(context).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	/**
	 * Returns the JSON text of each product the server knows, or null when the package is unknown,
	 * the request fails or the answer cannot be parsed.
	 */
	public ArrayList<String> getSkuDetails() {
		// The list stays empty when the server answers with result 1 and an empty details array,
		// which is different from the null returned on failure.
		ArrayList<String> list = new ArrayList<String>();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("webservice_token", "WEBSERVICE_TOKEN_PLACEHOLDER"));
		pairs.add(new BasicNameValuePair("package_name", packageName));
		pairs.add(new BasicNameValuePair("type", type));
		// The products go as one JSON array text, e.g. skus ["gold","gems"] sends ["gold","gems"].
		pairs.add(new BasicNameValuePair("skus", new JSONArray(skus).toString()));

		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost("https://appstore.example/webservice/v2.0.1/app/sku-details");
			post.setEntity(new UrlEncodedFormEntity(pairs));
			// Blocks the calling thread until the answer arrives or a timeout ends the attempt
			// with an IOException.
			HttpResponse httpResponse = client.execute(post);
			HttpEntity entity = httpResponse.getEntity();
			stream = entity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.apache.http.client.ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// convert response to string
		try {
			// The body is decoded as ISO-8859-1 line by line, with "\n" re-appended to each line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine drops line endings, so every line, including the last, ends in "\n" in the
			// result.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			stream.close();

			response = sb.toString();
		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
			return null;
		}

		try {
			JSONObject jObject = new JSONObject(response);
			// Only a result of exactly 1 counts as success; any other value, and a missing result,
			// gives null.
			if (jObject.getInt("result") != 1)
				return null;
			// A missing or non-array details value throws and is caught below, so the caller gets
			// null and never a partial list.
			JSONArray details = new JSONArray(jObject.getString("details"));
			for (int i = 0; i < details.length(); i++) {
				// Array order is kept, and each element becomes standalone JSON text.
				list.add(details.getJSONObject(i).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

}
