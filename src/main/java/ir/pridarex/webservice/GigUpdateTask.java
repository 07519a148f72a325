/*
 * Optionally call applyNetworkTimeouts, then call execute. doInBackground posts the token and
 * keeps the raw body in response. onPostExecute parses that body into a PageCursor and passes it
 * to callback on the UI thread. callback must be set before execution. The timeout fields and
 * response are shared between the worker step and the UI step, and one instance runs one request.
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
import org.json.JSONException;
import org.json.JSONObject;

import ir.pridarex.listener.GigUpdateListener;
import ir.pridarex.model.PageCursor;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

/**
 * Fetches store update information and copies it into a PageCursor. "version", "force", "link" and
 * "size" go to version, force, link and size.
 */
public class GigUpdateTask extends AsyncTask {
		
		
		/**
		 * Holds the response body between the send step and the read step of sendRequest.
		 */
		InputStream stream = null;
		String response = "";
		long itemCount = 0;
		int connectTimeout = 5000;
		int readTimeout = 8000;
		
		/**
		 * Called unconditionally by handleResult, so it must be non-null before execute.
		 */
		public GigUpdateListener callback = null;
	
		
/**
 * Runs on the worker thread. It returns false on any send or read failure, and true once a body
 * has been read, whatever the HTTP status.
 */
protected Boolean sendRequest(String...args) {
			
			
	// The token is sent twice, once in the query string and once in the form body below.
	String url="https://store.example/webservice/v2.0.1/other/store-update?webservice_token=YOUR_WEBSERVICE_TOKEN";
	 // The form body carries only the token.
	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	 nameValuePairs .add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
	 
		
    try {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPost request = new HttpPost(url);
        // Unlike the other tasks, no charset is given here, so the library's default form encoding
        // applies.
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
       
       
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
    		
    		
    		
	        // The body is decoded as UTF-8, and "\n" is appended back to each line read.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
	      
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null)
	        {
	                sb.append(line + "\n");
	        }       
	        stream.close();  
	        
	        // response keeps its empty initial value if any step above throws.
	        response = sb.toString();
    	}
    	catch(Exception e)
        {
                Log.e("StringBuilding & BufferedReader", "Error converting result "+e.toString());
                return false;
        }
    	
		// True means only that a body was read. Whether it is valid JSON is decided in
		// handleResult.
		return true;
	}
	
/**
 * Optional. Without it the 5 s connect and 8 s read defaults stay in force. GPRS raises them to 10
 * s and 14 s.
 */
public void applyNetworkTimeouts(Context context)
{

	// Read each time this is called, so calling it again after a network change re-picks the
	// limits.
	NetworkType networkType=GigUtils.getNetworkType(context);
	if (networkType.equals(NetworkType.GPRS)){
		connectTimeout=10000;
		readTimeout=14000;
	}
	else {
		connectTimeout=5000;
		readTimeout=8000;
	}
	
	
}

/**
 * The callback is always called, even when the request failed. In that case it receives a
 * PageCursor that was never filled.
 */
protected void handleResult(Boolean result) {
	
	// A new cursor is made on each call. Fields that are never set keep whatever defaults
	// PageCursor has.
	PageCursor pageCursor=new PageCursor();
	if (result) {
		
		
		
		try {
			JSONObject json=new JSONObject(response);
			// Fields are set in this order. If a later key is missing or has the wrong type, the
			// earlier fields keep their parsed values and the rest stay unset.
			pageCursor.setVersion(json.getInt("version"));
			
			
			pageCursor.setForce(json.getInt("force"));
			pageCursor.setLink(json.getString("link"));
			
			// getLong keeps sizes beyond the int range, for example 3000000000.
			pageCursor.setSize(json.getLong("size"));
		} 
		catch (JSONException ex) {
			Log.e("JSONException", "Error: " + ex.toString());
			
		}
		
	   

	}
	// Also reached after a JSONException, so a partly filled cursor can be delivered, for example
	// one with version and force set but no link or size.
	callback.onGigUpdate(pageCursor);

}


	
	
	
	@Override 
	protected Object doInBackground(Object... params) {
		// The params are ignored. The request depends only on the fields.
		return sendRequest();
	}
	
	@Override 
    protected void onPostExecute(Object result) {
		// The value comes from sendRequest and is never null, so the cast and the unboxing in
		// handleResult succeed.
		handleResult((Boolean)result);
	}

}
