/*
 * Sends confirmation requests to a remote service over HTTP GET and reads the JSON replies.
 * syncS2S and syncApp each check connectivity with isNetworkAvailable and build a query URL on a
 * base that the dorrador.server system property can override. They fetch it through
 * executeHttpGet, which runs ExecHttpGet as an AsyncTask and blocks on its result, then pass the
 * body to processResponse for logging. syncApp also appends a user agent from getUserAgent and, on
 * a JSON reply, sets the "informed" preference that Services.Convert reads.
 */
package com.dorrador.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Syncronizer 
{
	/*VARIABLES*/
	
	
	private static final String BASE_URI_S2S = System.getProperty("dorrador.server", "http://ad.adservice.example/wss2s.asmx/") + "ConfirmS2S?";
	private static final String BASE_URI_APP = System.getProperty("dorrador.server", "http://ad.adservice.example/wss2s.asmx/") + "ConfirmApp2?";
	
	
	/*METODOS DE LA CLASE*/
	
	public static int syncS2S(Context context, String pIdExternal)
	{
		// Result codes are 0 when a JSON reply arrives, whatever it contains, and 1 when there is
		// no network, the reply is not JSON, or anything throws. The code is 2 when the id is null
		// or empty, which is checked only after the network test.
		int result = 0;
		boolean networkAvailable = isNetworkAvailable(context);
		
		if (networkAvailable)
		{
			try
			{
				if (pIdExternal != null && !pIdExternal.equals("")) {
					
					String query = "trx_id=" + pIdExternal;
					
					String jsonResponse = executeHttpGet(BASE_URI_S2S + query);
					
					// Only a body that Strings.isJsonString accepts is parsed; anything else
					// yields 1.
					if (Strings.isJsonString(jsonResponse)) 
					{
						// processResponse returns the messages of entries with a positive status,
						// and an empty result is logged as OK.
						String msg = processResponse(jsonResponse);
						
						if (msg != null && !msg.equals("")) {
							Log.d("Dorrador:Syncronizer:syncS2S", msg);
						}
						else {
							Log.d("Dorrador:Syncronizer:syncS2S", "OK");
						}
					}					
					else result = 1;
				} else result = 2;
			}
			catch(Exception e)
			{
				result = 1;
			}
		}
		else result = 1;
		
		return result;
	}
	
	/**
	 * Returns 0 on a JSON reply and 1 otherwise. Unlike syncS2S, it still sends the request when
	 * the app code is empty, so the query starts directly with "&userAgent=".
	 */
	public static int syncApp(Context context, String pAppCode) {
		int result = 0;
		boolean networkAvailable = isNetworkAvailable(context);
		
		try
		{
			if (networkAvailable)
			{
				StringBuilder sbUrl = new StringBuilder();
				sbUrl.append(BASE_URI_APP);
				
				if (pAppCode != null && !pAppCode.equals("")) {
					sbUrl.append("app_id=" + pAppCode);
				}
				// getUserAgent may block while it waits on the UI thread. The value is URL-encoded
				// as UTF-8 so that spaces and slashes survive in the query.
				sbUrl.append("&userAgent=" + URLEncoder.encode(getUserAgent(context), "utf-8"));
				
				String jsonResponse = executeHttpGet(sbUrl.toString());
				if (Strings.isJsonString(jsonResponse)) 
				{
					String msg = processResponse(jsonResponse);
					
					if (msg != null && !msg.equals("")) {
						Log.d("Dorrador:Syncronizer:syncApp", msg);
					}
					else {
						Log.d("Dorrador:Syncronizer:syncApp", "OK");
					}
					
					// The flag is set only after a JSON reply, so a failed call leaves it unset
					// and the next Services.Convert call tries again. commit writes synchronously.
					SharedPreferences prefs = context.getSharedPreferences("informed", Context.MODE_PRIVATE);
					prefs.edit().putBoolean("informed", true).commit();
				} else result = 1;					
			} else result = 1;
		}
		catch(Exception e)
		{
			result = 1;
		}
		
		return result;
	}
	
	/**
	 * Collects, one per line, the message of each entry under the "Response" key whose status is
	 * above zero. Example: {"Response":[{"status":1,"message":"A"},{"status":0,"message":"B"}]}
	 * yields "A\n". An empty input returns a fixed error text instead.
	 */
	public static String processResponse(String jsonResponse)
	{
		String ret;
		
		if (jsonResponse.length() > 0)
		{
			StringBuilder sb = new StringBuilder();
			
			try 
			{
				JSONObject json = new JSONObject(jsonResponse);
				
				Iterator<String> iterator = json.keys();
				
				while (iterator.hasNext()) {
					
					String key = iterator.next();
					
					// Every key's value must be an array. A non-array value throws, and the outer
					// catch ends the loop while keeping the messages already collected.
					JSONArray dataArray = json.getJSONArray(key);
					
					if (key.equals("Response")) {
						
						try 
						{
							for (int i=0; i<dataArray.length(); i++)
							{
								JSONObject jsonObject = dataArray.getJSONObject(i);
								
								// status is read as text and parsed, so both 1 and "1" work. A
								// missing status throws JSONException, caught below, which skips
								// the rest of the array. Non-numeric text throws
								// NumberFormatException, which propagates to the caller's catch.
								int status = Integer.parseInt(jsonObject.get("status").toString());
								if (status > 0) {
									sb.append(jsonObject.get("message"));
									sb.append("\n");
								}
							}
						} 
						catch (JSONException e) 
						{
							Log.e("Dorrador:Syncronizer:processResponse", e.getMessage());
						}
					}	
				}
			} 
			catch (JSONException e) 
			{
				Log.e("Dorrador:Syncronizer:processResponse", e.getMessage());
			}
			
			ret= sb.toString();
		}
		else ret= "No fue posible obtener una respuesta desde el servidor, verifique su conexi\ufffdn e intente nuevamente";
		
		return ret;
	}
	
	/**
	 * Returns true if either Wi-Fi or mobile reports connected; other network types are not
	 * checked. The logged label prefers "mobile" when both are connected.
	 */
	public static boolean isNetworkAvailable(Context context) 
	{
    	boolean ret = true;
    	
    	ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	NetworkInfo wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo mobileInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	
    	String net = "No Net";
    	if (wifiInfo != null && wifiInfo.isConnected())
    	{
    		net = "wifi";
    	}
    	if(mobileInfo != null && mobileInfo.isConnected())
    	{
    		net = "mobile";
    	}
    	
    	if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected()))
		{
    		Log.d("Dorrador:Syncronizer:isNetworkAvailable", net + ": true");
		}
		else
		{
			Log.d("Dorrador:Syncronizer:isNetworkAvailable", net + ": false");
			ret = false;
		}
		
		return ret;
    }
	
	/**
	 * Runs ExecHttpGet and blocks the calling thread on get() until the task finishes.
	 * Interruption or an execution failure yields the empty string.
	 */
	public static String executeHttpGet(String url)
	{
		try {
    		
    		ExecHttpGet u = new ExecHttpGet(url);
    		
    		return u.execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Background task that performs one GET with a 3 s connect timeout and a 6 s read timeout. It
	 * returns whatever body text was read before any error, which may be empty.
	 */
	private static class ExecHttpGet extends AsyncTask<Void, Void, String>
	{
		private String url;
		
		public ExecHttpGet(String pUrl) {
			super();
			this.url = pUrl;
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			BufferedReader in = null;
			StringBuffer sb = new StringBuffer("");

			try{

			  HttpParams httpParams = new BasicHttpParams();
			  HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			  HttpConnectionParams.setSoTimeout(httpParams, 6000);
			  HttpClient client = new DefaultHttpClient(httpParams);
			  HttpGet request = new HttpGet();
			  
			  request.setURI(new URI(this.url));
			  HttpResponse response = client.execute(request);
			  in = new BufferedReader
			  (new InputStreamReader(response.getEntity().getContent()));
			  String line = "";
			  // readLine drops line terminators, so a multi-line body is joined into one line;
			  // JSON parsing is unaffected.
			  while ((line = in.readLine()) != null){
			    sb.append(line);
			  }
			  in.close();
			 }
			catch(Exception e){
			  Log.e("Dorrador:Syncronizer:executeHttpGet", ""+e.getMessage());
			} 
			finally {
			  if (in != null) {
			    try {
			      in.close();
			      } 
			    catch (IOException e) {
			    	e.printStackTrace();
			    }
			  }
			}
			String outPutString = "";
			try {
				// Encodes with the platform default charset and decodes as UTF-8, which leaves the
				// text unchanged when the default is UTF-8, as on Android.
				outPutString = new String(sb.toString().getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			return outPutString;
		}
		
		/**
		 * Adds nothing to the base behaviour; callers receive the result through get().
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Shared with the Runnable posted to the UI thread. mContext supplies the Activity for the
	 * WebView, and mUserAgent carries the result back to the waiting thread.
	 */
	static Context mContext;
	static String mUserAgent;
    
    /**
     * First tries the hidden WebSettings(Context, WebView) constructor through reflection, which
     * needs no UI thread. If that fails, it builds a WebView, either directly on the main thread
     * or on the Activity's UI thread.
     */
    public static String getUserAgent(Context ctx) {

        try {
            Constructor<WebSettings> constructor = WebSettings.class
                    .getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                WebSettings settings = constructor.newInstance(ctx, null);
                return settings.getUserAgentString();
            } finally {
                // Restores the accessibility flag whether or not construction succeeded.
                constructor.setAccessible(false);
            }
        } catch (Exception e) {

            // Off the main thread, ctx must be an Activity. runOnUiThread posts the Runnable, and
            // this thread waits until it has stored mUserAgent.
            if (Thread.currentThread().getName().equalsIgnoreCase("main")){
                // A thread named "main" is treated as the UI thread, where a WebView can be
                // created directly.
                WebView m_webview = new WebView(ctx);
                return m_webview.getSettings().getUserAgentString();
            } else {

                // If we're not on the main thread, we use a different technique to get the user agent
                // But first, we need a reference to the current context

                mContext = ctx;

                // Read the user agent on the activity's UI thread
                final CountDownLatch read = new CountDownLatch(1);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        WebView m_webview = new WebView(mContext);
                        mUserAgent = m_webview.getSettings().getUserAgentString();
                        // Counting down only after the write lets the waiting thread read
                        // mUserAgent once await returns.
                        read.countDown();
                    }
                });
                try {
                    read.await();
                } catch (InterruptedException ie) {
                    // If interrupted, this restores the interrupt flag and returns mUserAgent as
                    // it stands, which may be null or a value from an earlier call.
                    Thread.currentThread().interrupt();
                }
                return mUserAgent;
            }
        }
    }
}
