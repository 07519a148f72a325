/*
 * Asks the store server which installed apps have newer builds, and hands a list of update
 * summaries to a listener. init must run first, on the calling thread: it takes a snapshot of the
 * installed packages, joins their names into one comma-separated string and picks timeouts from
 * the network type. execute then runs sendRequest in the background, which posts that string and
 * stores the raw body in response. onPostExecute passes the success flag to handleResult, which
 * parses response as a JSON array and keeps only entries whose version code is above the installed
 * one.
 */
package ir.pridarex.webservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.pridarex.listener.ContextListListener;
import ir.pridarex.model.OrderSummary;
import ir.pridarex.util.DownloadUiHelper;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

public class AppUpdateListTask extends AsyncTask {
		

		
		
		/**
		 * Kept from init so handleResult can resolve icon URLs and download progress, and passed
		 * back to the listener.
		 */
		private Context context;
		InputStream stream = null;
		String response = "";
		long itemCount = 0;
		/**
		 * Snapshot of installed PackageInfo objects taken in init; handleResult compares server
		 * entries against this same list, so apps installed after init are not considered.
		 */
		private List installedPackages;
		/**
		 * Comma-separated package names sent as the packages form field, for example "a,b" for two
		 * installed apps.
		 */
		private String packageNames = "";
		/**
		 * Milliseconds; init overwrites both timeouts according to the network type.
		 */
		int connectTimeout = 5000;
		int readTimeout = 8000;
		
		public ContextListListener callback = null;
		/**
		 * Attempts so far, supplied by the caller; after a failed request handleResult reports it
		 * plus one, so the listener can decide whether to start a new task.
		 */
		int retryCount = 0;
		
protected Boolean sendRequest(String...args) {
			
			
	String url="https://store.example/webservice/v2.0.1/app/check-update";
	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	 nameValuePairs .add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
	 nameValuePairs .add(new BasicNameValuePair("packages", packageNames));
	 
		
    try {
    	
    	// Form-encodes the pairs as UTF-8 so non-ASCII values survive.
    	UrlEncodedFormEntity urlEntity=new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
    	urlEntity.setContentEncoding(HTTP.UTF_8);
    
    	 //This will encode in urlEncoded content format

    	
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPost request = new HttpPost(url);
        request.setEntity(urlEntity);
        
         
       
      // Blocks the background thread; a timeout or missing connection surfaces as an IOException
      // and makes the method return false.
      HttpResponse httpResponse = httpClient.execute(request);
     
         stream = httpResponse.getEntity().getContent();
        
    } catch (UnsupportedEncodingException e1) {
        e1.printStackTrace();
        return false;
    } catch (ClientProtocolException e2) {
        e2.printStackTrace();
        //Any error related to the Http Protocol
        return false;
    } catch (IllegalStateException e3) {
        e3.printStackTrace();
        return false;
    } catch (IOException e4) {
        e4.printStackTrace();
        //Any IOError (e.g. no internet connection)
        return false;
    }
    	
    	try {
    		
    		
    		
	        // Decodes the body as UTF-8 through an 8-character buffer and reads it line by line.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
	      
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null)
	        {
	                // Line separators are normalised to "\n" as the body is rebuilt.
	                sb.append(line + "\n");
	        }       
	        stream.close();  
	        
	        response = sb.toString();
    	}
    	catch(Exception e)
        {
                Log.e("StringBuilding & BufferedReader", "Error converting result "+e.toString());
                return false;
        }
    	
		return true;
	}

	
	
	
public void init(Context context,int retryCount)
{
	this.context=context;
	
		
	this.retryCount=retryCount;
	
	installedPackages= GigUtils.getInstalledPackages(context);
					
	packageNames="";
	for (PackageInfo pk : (List<PackageInfo> )installedPackages)
	{
		packageNames+=pk.packageName+",";
	}
	// Drops the trailing comma the loop leaves behind: "a," plus "b," becomes "a,b".
	packageNames=packageNames.substring(0,packageNames.length() -1);
	
	NetworkType networkType=GigUtils.getNetworkType(context);
	// Slow mobile data gets longer limits, 10000 ms to connect and 14000 ms to read, against 5000
	// and 8000 ms on other networks.
	if (networkType.equals(NetworkType.GPRS)){
		connectTimeout=10000;
		readTimeout=14000;
	}
	else {
		connectTimeout=5000;
		readTimeout=8000;
	}
	
	
}

protected void handleResult(Boolean result) {
	
	ArrayList<OrderSummary > items = new ArrayList<OrderSummary> ();
	if (result) {
		
		
		
		try {
			JSONArray jsonArray=new JSONArray(response);
		
			// Counts every entry the server returned, including ones that turn out not to be
			// updates.
			itemCount=jsonArray.length();
			
				
				for (int i=0;i<jsonArray.length();i++)
				{
					JSONObject jsonItem=jsonArray.getJSONObject(i);
					String packageName=jsonItem.getString("packageName");
					int versionCode = jsonItem.getInt("versionCode");
					
					
					for (PackageInfo pk : (List<PackageInfo> )installedPackages)
					{
						
					
						// An entry is an update only when the package is installed and its
						// installed version code is strictly lower: installed 5 against server 7
						// qualifies, installed 7 against server 7 does not.
						if (pk.packageName.equals(packageName) && pk.versionCode<versionCode)
						{
							// update
							OrderSummary update=new OrderSummary();
							
							
	                	
		                	
		                	
							update.setPackageName(packageName);
		                	update.setOrderId( jsonItem.getLong("id"));
		                	update.setIcon(GigUtils.getAppIconUrl(context, jsonItem.getString("imgUrl")));
		                	update.setLabel(jsonItem.getString("title"));
		                	// The rating arrives as a string; a non-numeric value throws
		                	// NumberFormatException, and the catch below turns that into an empty
		                	// list.
		                	update.setRating(Float.valueOf(jsonItem.getString("rate")));
		                	update.setPrice(jsonItem.getInt("price"));
		                	update.setTotal(-1);
		                	// Current download progress for this order id, so the list can show an
		                	// update that is already downloading.
		                	update.setStatus(DownloadUiHelper.getDownloadPercent(context, update.getOrderId()));
		                	
		                	
		                	update.setApkUrl(nullToEmpty(jsonItem.getString("apkURL")));
		                	update.setSize(jsonItem.getLong("size"));
		                	update.setVersionCode(jsonItem.getInt("versionCode"));
		                
		                	update.setMinSdk(jsonItem.getInt("minSdk"));
		                	update.setFileName(nullToEmpty(jsonItem.getString("fileName")));
		                	update.setPayType(jsonItem.getInt("payType"));
		                
							items.add(update);
							// Stops after the first installed match, so each server entry yields
							// at most one summary.
							break;
						}
						
					}
				}
				
			
		} 
		catch (JSONException | NumberFormatException ex) {
			Log.e("JSONException", "Error: " + ex.toString());
			// Any malformed field discards the whole list rather than returning a partial one; the
			// listener still receives a success with no updates.
			items =  new ArrayList<OrderSummary> ();
		}
		// A response that arrived always reports a retry count of 0.
		callback.onAppUpdates(context, items, 0);
		
	}
	else
	{
		// Null items tell the listener that the request itself failed; the count is incremented
		// before it is passed.
		callback.onAppUpdates(context, null, ++retryCount);
	}

}


	
	
	
	@Override 
	protected Object doInBackground(Object... params) {
		// Runs off the main thread; only the Boolean outcome reaches onPostExecute, and the body
		// travels in the response field.
		return sendRequest();
	}
	
	@Override 
    protected void onPostExecute(Object result) {
		// Runs on the main thread, so the listener is called there.
		handleResult((Boolean)result);
	}
	
	
	private String nullToEmpty(String str) {
    	// Treats both a Java null and the literal text "null" as absent, so the URL and file name
    	// fields become empty strings.
    	if (str == null || str.equals("null"))
    		return "";
    	return str;
    }
}
