/*
 * Posts only the webservice token to fetch a JSON array of charge entries and hands them to the
 * listener as ViewStat objects, each holding an id and a price. configure picks the timeouts from
 * the network type and stores the retry count. doInBackground sends the request and stores the
 * body text. deliverResult, called from onPostExecute on the UI thread, parses that text. Unlike
 * the category tasks, it also reports through a separate error flag whether parsing failed.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.pridarex.listener.ChargePlansListener;
import ir.pridarex.model.ViewStat;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

/**
 * Loads the charges with their prices from the user/charges webservice.
 */
public class ChargesTask extends AsyncTask {

	InputStream responseStream = null;
	String responseBody = "";
	long count = 0;
	/**
	 * Values are in milliseconds; configure raises them to 10000 and 14000 on GPRS.
	 */
	int connectTimeout = 5000, socketTimeout = 8000;
	public ChargePlansListener listener = null;
	int retryCount = 0;

	@Override
	protected Object doInBackground(Object... urls) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		boolean success = true;
		try {
			// The form is encoded as UTF-8, and the entity also carries a UTF-8 Content-Encoding
			// header.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			entity.setContentEncoding("UTF-8");
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpPost httpPost = new HttpPost("https://appstore.example/webservice/v2.0.1/user/charges");
			httpPost.setEntity(entity);
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			responseStream = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			// Each failure only logs the trace and clears success, so the read step below is
			// skipped.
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
				// Reads the body as UTF-8, putting back the newline that readLine removes from
				// each line.
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				responseStream.close();
				responseBody = sb.toString();
			} catch (Exception e) {
				// A read error is reported the same way as a failed request.
				Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
				success = false;
			}
		}
		return success;
	}

	/**
	 * This only needs a Context, for the network type lookup.
	 */
	public void configure(Context context, int retryCount) {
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
		ArrayList items = new ArrayList();
		if (success) {
			// error tells the listener that a response arrived but could not be parsed, as
			// distinct from a failed request.
			boolean error = false;
			try {
				// The body must be a top-level JSON array of objects.
				JSONArray json_array = new JSONArray(responseBody);
				count = json_array.length();
				JSONObject json_data;
				ViewStat chargePlan;
				for (int i = 0; i < json_array.length(); ++i) {
					json_data = json_array.getJSONObject(i);
					chargePlan = new ViewStat();
					// getInt accepts a number or numeric text. A missing id throws and ends the
					// loop.
					chargePlan.setId(json_data.getInt("id"));
					// id is stored through setId and price, read as a long, through
					// setPrice.
					chargePlan.setPrice(json_data.getLong("price"));
					items.add(chargePlan);
				}
			} catch (JSONException e) {
				error = true;
				// The partial list is dropped and error is set, so the listener gets an empty
				// list, true and 0.
				items = new ArrayList();
				Log.e("JSONException", "Error: " + e.toString());
			}
			listener.onChargePlans(items, error, 0);
		} else {
			// A failed request sends a null list with error false. The raised retry count is what
			// marks it, so 0 becomes 1.
			listener.onChargePlans(null, false, ++retryCount);
		}
	}
}
