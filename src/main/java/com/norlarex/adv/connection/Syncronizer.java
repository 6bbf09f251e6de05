/*
 * Sends device data to a JSON web service over HTTP POST and turns each answer into a Bundle or a
 * boolean for the caller. Every public method builds a JSONObject from its arguments and values
 * held by ADVApplication.APPLICATION, appends its own path to API_URI, and hands both to run. run
 * posts only when a network is up and the device isn't roaming, and it returns the body only on
 * HTTP 200. A null from run, or an IOException, means failure: Bundle methods then put the generic
 * EXTRA_SERVER_RESPONSE_EXCEPTION message, and boolean methods return false. syncAds stores the
 * time of the last good sync, which notify later sends back.
 */
package com.norlarex.adv.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.entities.Notify;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.storage.AdvDataContract;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Clase responsable de realizar la sincronizacion con el WS
 *
 */
public class Syncronizer {
	
	/**
	 * Key of the error array that doRegister looks for in a reply it couldn't use; each entry's
	 * text sits under TAG_MESSAGE.
	 */
	private static final String TAG_ERROR = "Errors";
	private static final String TAG_MESSAGE = "mensaje";
	
	/**
	 * Base address of the service, taken from the "adv.server" system property when it is set;
	 * each method appends its own path, such as "/Registro" or "/Sync".
	 */
	private static final String API_URI = System.getProperty("adv.server", "http://ws.advsdk.example/AdvSdk/Client/v1");

	public static final MediaType JSON = MediaType.parse("application/json");

	/**
	 * One client is shared by every call on this instance, and run sets its timeouts again before
	 * each request.
	 */
	private OkHttpClient mClient = new OkHttpClient();
	/**
	 * Used by run for the network and roaming checks, and by doRegister to reach the telephony
	 * service.
	 */
	private Context mContext;
	private JsonParser mJsonParser = JsonParser.INSTANCE;


	public Syncronizer(Context context) {
		this.mContext = context;
	}
	
    /**
     * Posts json to url and returns the response body as text. It returns null when there is no
     * network, the device is roaming, or the status isn't 200. Connection failures come out as
     * IOException instead.
     */
    private String run(String url, JSONObject json) throws IOException {
    	String result = null;
    	
    	if(NetworkUtils.isNetworkAvailable(mContext)){
    		if(!NetworkUtils.isRoamingEnable(mContext)){
    			
    			RequestBody body = RequestBody.create(JSON, json.toString());
    			Request request = new Request.Builder()
                   .url(url)
                   .post(body)
                   .build();
    			
    			// With 30-second connect and read limits, a server that doesn't answer within that
    			// time makes execute throw an IOException.
    			mClient.setConnectTimeout(30, TimeUnit.SECONDS);
                mClient.setReadTimeout(30, TimeUnit.SECONDS);
                
    			Response response = mClient.newCall(request).execute();
    			
    			// Only status 200 counts as success; any other code, including other 2xx codes,
    			// yields null.
    			if (response.code() == HttpURLConnection.HTTP_OK){
    				result = response.body().string();
    			} else {
    				// The unread body is closed so the connection is released; on 200, string()
    				// reads the body to the end.
    				response.body().close();
    			}
    			
    		}
    	} 		
		return result;	   
    }
	
	/**
	 * Metodo encargado de registrar el dispositivo en el SDK
	 * @param msisdn numero telefonico al cual se asociara el dispositivo
	 */
	public Bundle doRegister(String msisdn) {
		
		// Ends up holding either EXTRA_SERVER_RESPONSE_EXCEPTION with a message, or
		// EXTRA_SERVER_RESPONSE_SUCCESS plus the parsed users under GET_ACCOUNTS_RESPONSE.
		Bundle data = new Bundle();
		    	

    	String url = API_URI + "/Registro";

    	JSONObject json;

		String result = null;
    	
    	try {
    		json = new JSONObject();
    		// getDeviceId needs the phone-state permission; a SecurityException leaves this
    		// method, since only IOException and JSONException are caught.
    		String deviceId = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    		// An IMEI goes as a number; a hexadecimal MEID, or no id at all, as the device gives it.
    		json.put("DeviceID", deviceId != null && deviceId.matches("\\d{1,18}") ? (Object) Long.parseLong(deviceId) : deviceId);
    		json.put("Modelo", Build.MANUFACTURER + " - " + Build.MODEL);
    		Display display = ((WindowManager) ADVApplication.APPLICATION.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    		// Raw pixel size of the default display, sent so the server knows the screen
    		// dimensions.
    		json.put("ScreenHeight", display.getHeight());
    		json.put("ScreenWidth", display.getWidth());
    		json.put("SOID", 1);    		
    		json.put("SOVersion", ADVApplication.APPLICATION.getOsVersion());
    		json.put("UUID", ADVApplication.APPLICATION.getUuid());
    		json.put("Key", msisdn);
    		json.put("App", ADVApplication.APPLICATION.getApplicationContext().getPackageName());
    		json.put("PNID", ADVApplication.APPLICATION.getPnId());
    		// ADVApplication keeps the coordinates as text. Float.parseFloat throws on null or
    		// non-numeric text, and that isn't caught here, so both must hold parseable numbers.
    		json.put("Latitud", Float.parseFloat(ADVApplication.APPLICATION.getLatitude()));
    		json.put("Longitud", Float.parseFloat(ADVApplication.APPLICATION.getLongitude()));
    		json.put("VersionSdk", "1.0.0");
    		json.put("VersionHost", "1.0.0");
    		// The request goes out only after every field has been put. A JSONException before
    		// this point skips it and reaches the error parsing below with result still null.
    		result = run(url, json);

    		if (result == null) {
    			data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, "No pudimos conectarnos con nuestros servidores.");
    			return data;
    		}

    		data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_SUCCESS, "Success");

    		//TODO Modificar como trae bien los datos el Sync (por ahora lo hago hardcodeado)
    		String resp = "[{\"act\":\"I\",\"id\":1,\"ani\":"+ msisdn +",\"operadormovil_id\":1,\"email\":null,\"nombre\":null,\"apellido\":null,\"fecha_nacimiento\":\"09/03/1976\",\"sexo\":\"Masculino\",\"educacion\":null,\"estado_civil\":null,\"hijos\":null,\"intereses\":\"1,6,9,10\",\"state\":\"Activo\"}]";

    		data.putParcelableArray(ServerRequest.ResgisterTypes.GET_ACCOUNTS_RESPONSE, mJsonParser.parse(resp, Usuario[].class));
    		return data;
		} catch (IOException e) {
			// The failure is logged only in debug mode; either way control falls through to the
			// generic message at the end.
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "Registro", e.getMessage());
			}
		} catch (JSONException e) {
			// Reads result as {"Errors":[{"mensaje":...}]} and returns the first entry's text. If
			// result is null or shaped otherwise, the inner catch logs and the method falls
			// through to the generic message.
			try {
				JSONObject obj = new JSONObject(result);
				JSONArray errorsElement = obj.getJSONArray(TAG_ERROR);
				String message = errorsElement.getJSONObject(0).getString(TAG_MESSAGE);
				data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, message);
				return data;
			} catch (Exception ex) {
				ADVApplication.APPLICATION.LogError("Syncronizer", "Registro", ex.getMessage());			}			
		}

		data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, "No pudimos conectarnos con nuestros servidores.");

    	return data;
        
	  }

	/**
	 * Metodo encargado de informar el envio de un push para el dispositivo
	 */
	public boolean doPush() {

		String url = API_URI + "/push";

		JSONObject json;

		String result = null;

		try {
			json = new JSONObject();
			json.put("uuid", ADVApplication.APPLICATION.getUuid());
			json.put("pnId", ADVApplication.APPLICATION.getPnId());

			// Only uuid and pnId are sent; the reply body is never read.
			result = run(url, json);

		} catch (IOException e) {
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "doPush", e.getMessage());
			}
			result = null;
		} catch (JSONException e) {
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "doPush", e.getMessage());
			}
			result = null;
		}

		// True exactly when run got a 200 reply; an empty body "" is still non-null and counts as
		// success.
		if (result == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Metodo encargado de informar el envio de datos extras para el dispositivo
	 * @param dataextra datos extra enviados
	 */
	public boolean doExtra(String dataextra) {

	String url = API_URI + "/Extra";

	JSONObject json;

	String result = null;

	try {
		json = new JSONObject();
		json.put("UUID", ADVApplication.APPLICATION.getUuid());
		// dataextra is put as a JSON string, so any JSON text inside it is escaped rather than
		// nested.
		json.put("Datos", dataextra);

		result = run(url, json);

	} catch (IOException e) {
		if(DebugIntegration.getDebug()){
			e.printStackTrace();
			ADVApplication.APPLICATION.LogError("Syncronizer", "doExtra", e.getMessage());
		}
		result = null;
	} catch (JSONException e) {
		if(DebugIntegration.getDebug()){
			e.printStackTrace();
			ADVApplication.APPLICATION.LogError("Syncronizer", "doExtra", e.getMessage());
		}
		result = null;
	}

		// Same rule as doPush: any non-null body means the server accepted the data.
		if (result == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Metodo encargado de informar la sincronizacion de avisos para el dispositivo.
	 */
	public Bundle syncAds() {

		Bundle data = new Bundle();

		String url = API_URI + "/Sync";

		JSONObject json = new JSONObject();

		// A JSONException here is only logged; the request still goes out with whichever fields
		// were put before it.
		try{
			json.put("UUID", ADVApplication.APPLICATION.getUuid());
			json.put("Latitud", Float.parseFloat(ADVApplication.APPLICATION.getLatitude()));
			json.put("Longitud", Float.parseFloat(ADVApplication.APPLICATION.getLongitude()));
		} catch (JSONException e){
			DebugIntegration.doLog("Clase: Syncronizer, Metodo: syncAds - Error: " + e.getMessage());
			ADVApplication.APPLICATION.LogError("Syncronizer", "syncAds", e.getMessage());
		}
		
		String result = null;

		try {
			result = run(url, json);
			
			if (result == null) {
				data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, "No pudimos conectarnos con nuestros servidores.");
			} else{
				data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_SUCCESS, "Success");

				// The reply must be a JSON array that JsonParser can map to Ad objects.
				data.putParcelableArray(ServerRequest.DailySyncTypes.GET_ADS_RESPONSE, mJsonParser.parse(result, Ad[].class));

				// Set only after a 200 reply; notify sends this time back in its "Sync" field.
				ADVApplication.APPLICATION.setLastSyncDate(System.currentTimeMillis());
			}
			
		} catch (IOException e) {
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "doPush", e.getMessage());
			}
			data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, "No pudimos conectarnos con nuestros servidores.");
		} 

		return data;
	  }

	@SuppressLint("SimpleDateFormat")
	/**
	 * Metodo encargado de informar acciones realizadas por el usuario sobre el aviso
	 * @param msisdn numero telefonico del dispositivo
	 * @param ad aviso sobre el cual se realizo la accion
	 */
	public Bundle notify(String msisdn, Ad ad) {

		Bundle data = new Bundle();
		
		String url = API_URI + "/Notify";

		JSONObject json;

		Calendar c = Calendar.getInstance();
		// Uses the device's local zone and a 24-hour clock. The same formatter renders both the
		// action time and the last sync time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		//Pass the date to Server

		String result = null;

		json = new JSONObject();

		try {
			json.put("UUID", ADVApplication.APPLICATION.getUuid()); 
			// The ad keeps its id and state as text. Both must parse as ints, because
			// NumberFormatException isn't caught here.
			json.put("AvisoID", Integer.parseInt(ad.getId()));
			json.put("EstadoID", Integer.parseInt(ad.getState()));
			json.put("Estado", formattedDate);
			// Sends the last sync time stored by syncAds, so the server can relate the action to
			// the sync that delivered the ad.
			json.put("Sync", df.format(new Date(ADVApplication.APPLICATION.getLastSyncDate())));
		} catch (JSONException e) {
			DebugIntegration.doLog("Clase: Syncronizer, Metodo: notify - Error: " + e.getMessage());
			ADVApplication.APPLICATION.LogError("Syncronizer", "notify", e.getMessage());
		}
		
		try {
			

			// As in syncAds, the body is sent even if building it stopped partway.
			result = run(url, json);

			if (result == null) {
				data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, "No pudimos conectarnos con nuestros servidores.");
			} else{
				data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_SUCCESS, "Success");
			}
			
		} catch (IOException e) {
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "notify", e.getMessage());
			}
			data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, "No pudimos conectarnos con nuestros servidores.");
		} 

		return data;

	}
	
	/**
	 * Metodo encargado de informar acciones realizadas por el usuario sobre el aviso
	 * y que fueron guardadas por algun motivo
	 */
	public Bundle scheduledNotify() {

		Bundle data = new Bundle();
		
		String result = null;

		String url = API_URI + "/PushNotification";
		
		JSONObject json;
		
		json = new JSONObject();
		
		try {
			json.put("UUID", ADVApplication.APPLICATION.getUuid());
			// JsonParser builds the array of pending notifications; nothing here filters or counts
			// them.
			JSONArray jsonArrayNotifys = mJsonParser.makeJsonArrayNotifys();
			json.put("Notifications", jsonArrayNotifys);
		} catch (JSONException e) {
			DebugIntegration.doLog("Clase: Syncronizer, Metodo: scheduledNotify - Error: " + e.getMessage()); 
			ADVApplication.APPLICATION.LogError("Syncronizer", "scheduledNotify", e.getMessage());
		}
		
		try {
			result = run(url, json);

			if (result == null) {
				data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, "No pudimos conectarnos con nuestros servidores.");
			} else{
				// After a 200 reply, each stored notification whose estado isn't 0 is deleted. The
				// rows come from this query, not from the array that was sent, so a matching row
				// saved after the body was built is deleted as well.
				String where = "estado != 0 ";
				Cursor c = ADVApplication.APPLICATION.getApplicationContext().getContentResolver().query(AdvDataContract.NotifyContract.COLUMNS_URI, null, where, null, null);
				// moveToFirst followed by isAfterLast visits each row once; Notify(c) reads the
				// current row before delete removes it.
				if ( c.getCount() > 0 ) {
						c.moveToFirst();
                     	while (!c.isAfterLast()) {
		     				Notify noti = new Notify(c);
		     				noti.delete();
		     				c.moveToNext();
                     	}
     				}
				// Closed on every path that reaches here, whether or not rows were found.
				c.close();

				data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_SUCCESS, "Success");
			}
			
		} catch (IOException e) {
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "scheduledNotify", e.getMessage());
			}
			data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, "No pudimos conectarnos con nuestros servidores.");
		}

		return data;

	}
	
	/**
	 * Metodo encargado de enviar los errores de loguea de la aplicacion.
	 */
	public Bundle logError() {

		Bundle data = new Bundle();
		String result = null;

		Log.d("ADV", "Enviando Logueo de errores");
		
		String url = API_URI + "/logErrors";
		
		JSONObject json;
		
		json = new JSONObject();
		
		try {
			json.put("uuid", ADVApplication.APPLICATION.getUuid());
			// The log entries go under "status"; unlike scheduledNotify, nothing stored is cleared
			// after a successful reply.
			JSONArray jsonArrayLogErrors = mJsonParser.makeJsonArrayLogErrors();
			json.put("status", jsonArrayLogErrors);
		} catch (JSONException e) {
			DebugIntegration.doLog("Clase: Syncronizer, Metodo: LogError - Error: " + e.getMessage()); 
			ADVApplication.APPLICATION.LogError("Syncronizer", "logError", e.getMessage());
		}
		
		try {
			result = run(url, json);
			
			if (result == null) {
				data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, "No pudimos conectarnos con nuestros servidores.");
			} else{
				data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_SUCCESS, "Success");
			}
		} catch (IOException e) {
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "logError", e.getMessage());
			}
			data.putString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION, "No pudimos conectarnos con nuestros servidores.");
		} 

		return data;

	}
	
	/**
	 * Metodo enviado que se encarga de setear la fecha de recibido del push
	 * para un aviso
	 * @param id identificador de la accion
	 */
	public boolean recibido(int id) {

		String url = API_URI + "/Recibido";

		JSONObject json;

		String result = null;

		try {
			json = new JSONObject();
			json.put("UUID", ADVApplication.APPLICATION.getUuid());
			json.put("AccionID", id);
			// The receipt time is the moment of this call, formatted by ADVApplication.formatDate.
			json.put("Recibido", ADVApplication.APPLICATION.formatDate(System.currentTimeMillis()));
	
			result = run(url, json);
		} catch (IOException e) {
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "recibido", e.getMessage());
			}
			result = null;
		} catch (JSONException e) {
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "recibido", e.getMessage());
			}
			result = null;
		}
		
		// Any non-null body means the server took the receipt; the reply itself isn't read.
		if (result == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Metodo enviado que se encarga de setear la fecha del
	 * corte de avisos
	 */
	public boolean corte() {

		String url = API_URI + "/Corte";

		JSONObject json;

		String result = null;

		try {
			json = new JSONObject();
			json.put("UUID", ADVApplication.APPLICATION.getUuid());
			// The cut-off time is the moment of this call, in the same format as recibido.
			json.put("Corte", ADVApplication.APPLICATION.formatDate(System.currentTimeMillis()));
	
			result = run(url, json);
		} catch (IOException e) {
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "corte", e.getMessage());
			}
			result = null;
		} catch (JSONException e) {
			if(DebugIntegration.getDebug()){
				e.printStackTrace();
				ADVApplication.APPLICATION.LogError("Syncronizer", "corte", e.getMessage());
			}
			result = null;
		}
		
		// False on no network, roaming, a non-200 status or an exception; true otherwise.
		if (result == null) {
			return false;
		} else {
			return true;
		}
	}
	
}
