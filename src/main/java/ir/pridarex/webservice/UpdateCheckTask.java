/*
 * Checks the given package names against the store server and closes the calling activity with a
 * numeric code in its result intent. init stores the activity and the comma-separated list, and
 * picks timeouts from the network type. execute then runs sendRequest in the background, which
 * posts the list and keeps the raw body in response. onPostExecute passes the success flag to
 * handleResult, which parses response as a JSON array and calls setResult and finish. The code is
 * 1 or 2 for each entry depending on the version comparison, 4 for an empty array, and 3 when
 * parsing or the request fails.
 */
package ir.pridarex.webservice;

import android.app.Activity;
import android.content.Intent;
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

import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

public class UpdateCheckTask extends AsyncTask {
		

		
		
		
		InputStream stream = null;
		String response = "";
		long itemCount = 0;
		/**
		 * Used both to look up installed packages and as the target of setResult and finish.
		 */
		private Activity activity;
		/**
		 * Sent unchanged as the packages form field, so the caller decides its format.
		 */
		private String packageList = "";
		int connectTimeout = 5000;
		int readTimeout = 8000;
		
protected Boolean sendRequest(String...args) {
			
			
	String url="https://store.example/webservice/v2.0.1/app/check-update";
	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	 nameValuePairs .add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
	 nameValuePairs .add(new BasicNameValuePair("packages", packageList));
	 
		
    try {
    	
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
        
         
       
      // Blocks the background thread; network failures and timeouts surface as an IOException and
      // a false return.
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
    		
    		
    		
	        // Decodes the body as UTF-8 line by line, joining the lines with "\n".
	        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
	      
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null)
	        {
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

	
	
	
public void init(Activity activity,String packageList)
{
	
	this.activity=activity;
	this.packageList=packageList;
	// GPRS gets 10000 ms to connect and 14000 ms to read; other networks get 5000 and 8000 ms.
	NetworkType networkType=GigUtils.getNetworkType(activity);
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
	
	 
	if (result) {
		
		
		
		try {
			JSONArray jsonArray=new JSONArray(response);
		
			itemCount=jsonArray.length();
			// An empty array means the server listed no packages, and that is reported as code 4.
			if (jsonArray.length()>0)
			{
				
				for (int i=0;i<jsonArray.length();i++)
				{
					JSONObject jsonItem=jsonArray.getJSONObject(i);
					String packageName=jsonItem.getString("packageName");
					int versionCode = jsonItem.getInt("versionCode");
					// Looks the package up on this device; the result is null when it is not
					// installed, which leads to code 2.
					PackageInfo pk = GigUtils.getPackageInfoOrNull(activity, packageName);
					// Code 1 is set only when the package is installed, the names match and the
					// installed versionCode is strictly greater than the server's. Equal versions
					// fall through to 2.
					if (pk != null && pk.packageName.equals(packageName) && pk.versionCode>versionCode)
					{
						// Example: an installed version code of 9 against the server's 7 gives
						// code 1.
						Intent returnIntent = new Intent();
						 returnIntent.putExtra("result",1);
						 activity.setResult(Activity.RESULT_OK,returnIntent);     
						 activity.finish();
						
					}
					else
					{
						// Each entry calls setResult again, which replaces the earlier intent, so
						// with several entries the caller receives the code of the last one.
						Intent returnIntent = new Intent();
						 returnIntent.putExtra("result",2);
						 activity.setResult(Activity.RESULT_OK,returnIntent);     
						 activity.finish();
					}
				}
				
			}
			else
			{
				Intent returnIntent = new Intent();
				 returnIntent.putExtra("result",4);
				 activity.setResult(Activity.RESULT_OK,returnIntent);     
				 activity.finish();
			}
			
		} 
		catch (JSONException ex) {
			Log.e("JSONException", "Error: " + ex.toString());
			// A parse failure reports code 3.
			if (activity!=null)
			{
				Intent returnIntent = new Intent();
				 returnIntent.putExtra("result",3);
				 activity.setResult(Activity.RESULT_OK,returnIntent);     
				 activity.finish();
			}
		}
		
	}
	else
	{
		// A failed request closes the activity with code 3, the same code as the parse-failure
		// branch.
		if (activity!=null)
		{
			Intent returnIntent = new Intent();
			 returnIntent.putExtra("result",3);
			 activity.setResult(Activity.RESULT_OK,returnIntent);     
			 activity.finish();
		}
		
	}

}


	
	
	
	@Override 
	protected Object doInBackground(Object... params) {
		// Takes no arguments; every input comes from fields set by init.
		return sendRequest();
	}
	
	@Override 
    protected void onPostExecute(Object result) {
		// Runs on the main thread, where the activity's result is set and the activity is
		// finished.
		handleResult((Boolean)result);
	}

}
