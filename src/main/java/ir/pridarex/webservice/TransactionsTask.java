/*
 * Loads a user's account transactions and current credit from the web service and passes them to a
 * TransactionsListener. configure stores the activity, user id, login token and retry count, and
 * sets timeouts by network type. request then POSTs the credentials on a background thread and
 * buffers the reply. On the main thread, deliverResult walks the JSON array. Entries with date,
 * type and amount become FileInfo records through formatDate and applyType, and user_credit is
 * taken from an entry that lacks them. transactions and userCredit are fields that accumulate
 * across the loop.
 */
package ir.pridarex.webservice;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ir.pridarex.R;
import ir.pridarex.listener.TransactionsListener;
import ir.pridarex.model.FileInfo;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * applyType needs this for localized subject strings; configure sets it.
	 */
	private Activity activity;
	InputStream responseStream = null;
	String responseBody = "";
	long resultCount = 0;
	private long userId;
	private String loginToken;
	/**
	 * Credit text as read from the reply; it stays empty if no entry carries user_credit.
	 */
	private String userCredit = "";
	/**
	 * Cleared at the start of each parse and filled entry by entry. This same instance reaches the
	 * listener unless the fallback in deliverResult replaces it.
	 */
	private ArrayList<FileInfo> transactions = new ArrayList<FileInfo>();
	int connectTimeout = 5000;
	int readTimeout = 8000;

	public TransactionsListener listener = null;

	int retryCount = 0;

	/**
	 * Maps the server type code to a localized subject and a numeric type: charge 1, buy 2, gift
	 * 3, anything else 5. Matching is exact and case-sensitive, so "Buy" gets 5. It mutates the
	 * given FileInfo and returns the same object.
	 */
	private FileInfo applyType(String type, FileInfo fileInfo) {
		if (type.equals("charge")) {
			fileInfo.setSubject(activity.getString(R.string.user_account_add_credit));
			fileInfo.setType(1);
		} else if (type.equals("buy")) {
			fileInfo.setSubject(activity.getString(R.string.user_account_buy_app));
			fileInfo.setType(2);
		} else if (type.equals("gift")) {
			fileInfo.setSubject(activity.getString(R.string.user_account_gift_card));
			fileInfo.setType(3);
		} else {
			fileInfo.setSubject(activity.getString(R.string.user_account_unknown));
			fileInfo.setType(5);
		}
		return fileInfo;
	}

	// Shortens a four-digit year to its last two digits
	private String formatDate(String text) {
		// Splits on slashes and rebuilds only the first three parts; e.g. 1234/5/6 becomes 34/5/6,
		// and 12/5/6 is unchanged. With fewer than three parts, the array access throws and is
		// caught, so the input comes back as given; any parts after the third are dropped.
		if (text != null) {
			try {
				String[] dateParts = text.split("/");
				if (dateParts[0].length() == 4) {
					dateParts[0] = dateParts[0].substring(2, 4);
				}
				text = dateParts[0] + "/" + dateParts[1] + "/" + dateParts[2];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return text;
	}

	/**
	 * Sends the user id and login token as UTF-8 form data and buffers the reply into
	 * responseBody. It returns false on any network, encoding or read error.
	 */
	protected Boolean request(String... params) {
		List<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
		keyValuePairs.add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
		keyValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		keyValuePairs.add(new BasicNameValuePair("login_token", loginToken));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(keyValuePairs, "UTF-8");
			entity.setContentEncoding("UTF-8");

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost("https://appstore.example/webservice/v2.0.1/user/transactions");

			httpPost.setEntity(entity);

			// Execute HTTP Post Request
			HttpResponse r = httpClient.execute(httpPost);
			HttpEntity outputEntity = r.getEntity();
			responseStream = outputEntity.getContent();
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
			return false;
		}

		return true;
	}

	/**
	 * Must run before execute: stores the activity, credentials and retry count. It then picks
	 * 10000/14000 ms timeouts on GPRS and 5000/8000 ms otherwise.
	 */
	public void configure(Activity activity, long userId, String token, int retryCount) {
		this.activity = activity;
		this.userId = userId;
		this.loginToken = token;
		this.retryCount = retryCount;

		if (GigUtils.getNetworkType(activity).equals(NetworkType.GPRS)) {
			connectTimeout = 10000;
			readTimeout = 14000;
		} else {
			connectTimeout = 5000;
			readTimeout = 8000;
		}
	}

	/**
	 * Each entry is first read as a transaction; if date, type or amount is missing, it is tried
	 * as the credit record. An entry with neither replaces transactions with a new empty list and
	 * sets userCredit to "-0", and later entries are still parsed into that new list. A malformed
	 * top-level body is only logged, so the listener gets the fields as they stand (empty for a
	 * fresh task) with count 0.
	 */
	protected void deliverResult(Boolean success) {
		if (success) {
			try {
				JSONArray jsonArray = new JSONArray(responseBody);
				resultCount = jsonArray.length();
				// Emptied before filling, so the list reflects only this reply.
				transactions.clear();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);

					FileInfo fileInfo = new FileInfo();
					try {
						// The date is set before type and amount are read, so a failure on a later
						// field leaves a partly filled FileInfo that is dropped, not added.
						fileInfo.setDate(formatDate(jsonItem.getString("created_at")));
						fileInfo = applyType(jsonItem.getString("type"), fileInfo);
						fileInfo.setAmount(jsonItem.getString("amount"));
						transactions.add(fileInfo);
					} catch (Exception e) {
						// An entry without transaction fields carries the user's credit
						try {
							userCredit = jsonItem.getString("user_credit");
						} catch (Exception e2) {
							transactions = new ArrayList<FileInfo>();
							userCredit = "-0";
						}
					}
				}
			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
			}

			listener.onTransactions(transactions, userCredit, 0);
		} else {
			// A failure passes null transactions and an empty credit, with the incremented retry
			// count.
			listener.onTransactions(null, "", ++retryCount);
		}

	}

	@Override
	protected Boolean doInBackground(String... params) {
		return request(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}

}
