/*
 * Sends a form-encoded POST of a key/value map to a URL and returns one string. On HTTP 200 that
 * string is the last line of the body, for other codes it is "failed", for a malformed URL it is
 * "Invalid URL: " plus the URL, and for I/O errors it is the exception text. The result is also
 * kept in the instance's response field.
 */
package jaldaRen.android.BaseE12;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HTTPURLConnection {
	 
	String response = "";
	URL url;
	HttpURLConnection httpCon;
	public String ServerData(String serverURL,HashMap<String,String> params)
	{
		try
		{
			url = null;
			try {
				url = new URL(serverURL);
			} catch (MalformedURLException e) {
				Log.e("AppUtil", "URL Connection Error: " + serverURL, e);
				return response = "Invalid URL: " + serverURL;
			}
			StringBuilder postData = new StringBuilder();
	        // Pairs are joined with '&' in HashMap order, e.g. {a:"1 2", b:"x&y"} can give
	        // "a=1+2&b=x%26y".
	        for (Map.Entry<String,String> param : params.entrySet()) {
	            if (postData.length() != 0) postData.append('&');
	            postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
	            postData.append('=');
	            postData.append(URLEncoder.encode(param.getValue(), "UTF-8"));
	        }
	        // After URL-encoding the text is plain ASCII, so the default charset gives the same
	        // bytes as UTF-8.
	        byte[] postDataBytes = postData.toString().getBytes();
			httpCon = (HttpURLConnection)url.openConnection();
			httpCon.setDoOutput(true);
			httpCon.setDoInput(true);
			httpCon.setReadTimeout(10000);
			httpCon.setConnectTimeout(60000);
			// The length is fixed here, so exactly this many bytes must be written below and the
			// body is streamed, not buffered.
			httpCon.setFixedLengthStreamingMode(postDataBytes.length);
			httpCon.setRequestMethod("POST");
			httpCon.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			
			httpCon.connect();
	        OutputStream os = httpCon.getOutputStream();
	        os.write(postDataBytes);
	        os.close();
	        
	        int responseCode = httpCon.getResponseCode();
	        String line;
	        if (responseCode == HttpURLConnection.HTTP_OK) {
	            // keeps only the last line of the reply
	            BufferedReader br=new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
	            // response is only set inside this loop, so an empty 200 body returns the field's
	            // earlier value ("" on a new instance).
	            while ((line=br.readLine()) != null) {
	                response=line;
	            }
	        }
	        else {
	            response="failed";
	        }
		}
		catch(IOException e)
		{
			Log.e("AppUtil", "" + e);
			response = e.toString();
		}
		 return response; 
		
	}
	
	  
	 
}
