/*
 * Sends a password change for a logged-in user to the store server and reports the outcome to a
 * listener. init stores the user id, the login token and both passwords, and picks timeouts from
 * the network type. execute then posts them in the background through sendRequest, which keeps the
 * raw body in response. onPostExecute hands the success flag to handleResult, which reads the
 * integer "result" field and calls the listener with it, or with null and a raised retry count
 * when the request failed.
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

import ir.pridarex.listener.IntStringsListener;
import ir.pridarex.util.GigUtils;
import ir.pridarex.util.NetworkType;

public class ChangePasswordTask extends AsyncTask {
		

		
		
		long userId;
		String loginToken;
		InputStream stream = null;
		String response = "";
		long itemCount = 0;
		boolean active = false;
		int connectTimeout = 5000;
		int readTimeout = 8000; 
		public IntStringsListener callback = null;
		/**
		 * Attempts so far, supplied by the caller; after a failed request the listener receives
		 * this value plus one.
		 */
		int retryCount = 0;
		/**
		 * Both passwords are stored so they can be echoed back to the listener on every outcome,
		 * letting the caller retry with the same values.
		 */
		String newPassword;
		String oldPassword;
		
protected Boolean sendRequest(String...args) {
			
			
	String url="https://store.example/webservice/v2.0.1/user/change-password";
	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	 nameValuePairs .add(new BasicNameValuePair("webservice_token", "YOUR_WEBSERVICE_TOKEN"));
	 nameValuePairs .add(new BasicNameValuePair("user_id", String.valueOf(userId)));
	 nameValuePairs .add(new BasicNameValuePair("login_token", loginToken));
	 nameValuePairs .add(new BasicNameValuePair("newpassword", newPassword));
	 nameValuePairs .add(new BasicNameValuePair("oldPassword", oldPassword));
	 //in the array are added the name/value pairs, similar to a POST
		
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
	        
	         
	       
	      // Blocks the background thread; timeouts and connection failures become an IOException
	      // and a false return.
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
	    		
	    		
	    		
		        // Decodes the body as UTF-8 line by line and puts "\n" back between the lines.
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

	

	
	
	
public void init(Context context,long userId,String loginToken,
		String oldPassword,String newPassword,int retryCount)
{
	
	this.userId=userId;
	this.loginToken=loginToken;
	this.newPassword=newPassword;
	this.oldPassword = oldPassword;
		
	this.retryCount=retryCount;
	// The context is used here only to read the network type and is not kept. GPRS gets 10000 ms
	// to connect and 14000 ms to read; other networks get 5000 and 8000 ms.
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

protected void handleResult(Boolean result) {
	
	// The listener receives -1 when the body is not a JSON object with an integer "result" field.
	int authResult=-1;
	
	if (result) {
		
		
		
		try {
			JSONObject json=new JSONObject(response);
		
			
			
			authResult=json.getInt("result");
		} 
		catch (JSONException ex) {
			Log.e("JSONException", "Error: " + ex.toString());
			
		}
		
	    // A response that arrived, parsed or not, always reports a retry count of 0.
	    this.callback.onChangePasswordResult(authResult, oldPassword, newPassword, 0);

	}
	else
	{
		 // Null in place of a code marks a transport failure; retryCount is incremented before it
		 // is passed, so a first failure reports 1.
		 this.callback.onChangePasswordResult(null, oldPassword, newPassword, ++retryCount);
	}

}


	
	
	
	@Override 
	protected Object doInBackground(Object... params) {
		// Takes no arguments; every input comes from fields set by init.
		return sendRequest();
	}
	
	@Override 
    protected void onPostExecute(Object result) {
		// Runs on the main thread, which is where the listener is invoked.
		handleResult((Boolean)result);
	}

}
