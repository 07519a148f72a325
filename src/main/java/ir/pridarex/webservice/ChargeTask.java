/*
 * Asks the store server to start a charge at a chosen price for a logged-in user, and passes the
 * server's answer to a ChargeListener. init stores the user id, the login token and the price id,
 * and picks timeouts from the network type. execute runs sendCharge in the background, which posts
 * them and keeps the body in response. onPostExecute hands the success flag to handleResult, which
 * reads "action" and "RefId" into a KeyValuePair and reports one of three outcomes: a parsed
 * answer, an unparseable answer, or a failed request with a raised retry count.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import ir.pridarex.listener.ChargeListener;
import ir.pridarex.model.KeyValuePair;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

public class ChargeTask extends AsyncTask {
		

		
		
		private long userId;
		private String loginToken;
		/**
		 * Price option identifier, sent as price_id and echoed back to the listener in every
		 * outcome.
		 */
		private int priceId ;
		InputStream stream = null;
		String response = "";
		long itemCount = 0;
		int connectTimeout = 5000;
		int readTimeout = 8000;
		public ChargeListener callback = null;
		/**
		 * Attempts so far, supplied by the caller; after a failed request the listener receives
		 * this value plus one.
		 */
		int retryCount = 0;
		
		
protected Boolean sendCharge(String...args) {
			
			
	String url="https://store.example/webservice/v2.0.1/user/charge";
	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	 nameValuePairs .add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
	 nameValuePairs .add(new BasicNameValuePair("user_id", String.valueOf(userId)));
	 nameValuePairs .add(new BasicNameValuePair("login_token", loginToken));
		nameValuePairs .add(new BasicNameValuePair("price_id", String.valueOf(priceId)));
   //in the array are added the name/value pairs, similar to a POST
		
    try {
    	
    	// Form-encodes the four fields as UTF-8.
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
        
         
       
      // Blocks the background thread; a timeout or lost connection raises an IOException and
      // yields false.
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
    	
    	// The try-with-resources closes the body stream even when decoding throws.
    	try (InputStream body = stream) {
    		
    		
    		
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

	
	
	
public void init(Context context,long userId,String loginToken,int priceId,int retryCount)
{
	this.priceId = priceId;
	this.userId=userId;
	this.loginToken=loginToken;
	
		
	this.retryCount = retryCount;
	NetworkType networkType=GigUtils.getNetworkType(context);
	// GPRS gets 10000 ms to connect and 14000 ms to read; other networks get 5000 and 8000 ms.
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
	
	 KeyValuePair payment=new KeyValuePair();
	if (result) {
		
		
		
		try {
			JSONObject json=new JSONObject(response);
		

			// The server's action becomes the key and its RefId the value; if either is missing,
			// the catch branch runs instead.
			payment.setKey(json.getString("action"));
			payment.setValue(json.getString("RefId"));
			this.callback.onCharge(payment, priceId, false,0);
		} 
		catch (JSONException ex) {
			Log.e("JSONException", "Error: " + ex.toString());
			payment=new KeyValuePair();
			// An empty pair with the third argument true separates a reply that could not be
			// parsed from a transport failure.
			this.callback.onCharge(payment, priceId, true,0);
		}
		
	   

	}
	else
	{
		 // A null payment with false marks a failed request; the count is incremented first, so if
		 // retryCount was 0 the listener receives 1.
		 this.callback.onCharge(null, priceId, false,++retryCount);
	}

}


	
	
	
	@Override 
	protected Object doInBackground(Object... params) {
		// Takes no arguments; every input comes from fields set by init.
		return sendCharge();
	}
	
	@Override 
    protected void onPostExecute(Object result) {
		// Runs on the main thread, so the listener is invoked there.
		handleResult((Boolean)result);
	}

}
