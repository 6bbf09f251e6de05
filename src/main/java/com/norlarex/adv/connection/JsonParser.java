/*
 * Converts between Java objects and JSON with one Gson instance, and builds org.json payloads from
 * local content-provider tables (ads, notifications, error log) and from a Usuario. Callers go
 * through the INSTANCE singleton, whose private constructor builds the Gson once. Each array
 * builder queries a content URI with a fixed projection and walks the cursor from the first row
 * until after the last. It turns each row into a JSONObject, closes the cursor and returns the
 * array, which is empty when there are no rows.
 */
package com.norlarex.adv.connection;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.storage.AdvDataContract;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Shared instance used by all callers; the field is not final, so it can be reassigned.
	 */
	public static JsonParser INSTANCE = new JsonParser();
	private Gson mGsonManager;
	
	private JsonParser(){
		GsonBuilder builder = new GsonBuilder();
		// Default GsonBuilder settings, so the format and parse methods use Gson's stock field
		// naming.
		mGsonManager = builder.create();
		
		
	}
	public String format(Object object){
		return mGsonManager.toJson(object);
	}
	public Object parse(String json, Type type){
		return mGsonManager.fromJson(json, type);
	}
	/**
	 * The cast throws ClassCastException when the object does not serialize to a JSON object, such
	 * as a String, which becomes a JsonPrimitive, or null, which becomes JsonNull.
	 */
	public JsonObject getJson(Object object){
		return (JsonObject) mGsonManager.toJsonTree(object);
	}
	public <T> T parse(String json, Class<T> classOfT){
		return mGsonManager.fromJson(json, classOfT);
	}
	
	public JSONArray makeJsonArrayAds(){
		JSONArray jsonArray = new JSONArray();
		// The state column is read here and sent under the key "status".
		String[] adProjection = new String[] { "_id", "viewed_date", "state"};		
		Cursor adCursor = ADVApplication.APPLICATION.getContentResolver().query(AdvDataContract.AdContract.COLUMNS_URI, adProjection, null, null, null);
		
		if (adCursor.getCount() > 0){
			adCursor.moveToFirst();
			while (!adCursor.isAfterLast()) {
				try {
					// The same _id value is written under both "id" and "adId". If a put throws,
					// the whole row is skipped, the error is logged and the loop still advances.
					jsonArray.put(new JSONObject().put("id",
							adCursor.getString(adCursor.getColumnIndex("_id"))).put("adId",adCursor.getString(adCursor.getColumnIndex("_id"))).put(
							"viewed_date",
							adCursor.getString(adCursor.getColumnIndex("viewed_date"))).put("status",
							adCursor.getString(adCursor.getColumnIndex("state"))));
				
				} catch (JSONException e) {
					DebugIntegration.doLog("Clase: Syncronizer, Metodo: makeJsonArrayAdsViewed - Error: " +e.getMessage());
					ADVApplication.APPLICATION.LogError("JsonParser", "makeJsonArrayAds", e.getMessage());
				}

				// Advancing sits outside the try, so a failed row cannot stall the loop.
				adCursor.moveToNext();
			}
			adCursor.close();
			return jsonArray;
		}
		adCursor.close();
		return jsonArray;
	}
	
	public JSONArray makeJsonArrayNotifys(){
		JSONArray jsonArray = new JSONArray();
		// adId and estado are read as ints. The time column goes out under the key "Estado" and
		// syncTime under "Sync".
		String[] notifyProjection = new String[] { "adId", "estado", "time", "syncTime" };		
		Cursor notifyCursor = ADVApplication.APPLICATION.getContentResolver().query(AdvDataContract.NotifyContract.COLUMNS_URI, notifyProjection, null, null, null);
		
		if (notifyCursor.getCount() > 0){
			notifyCursor.moveToFirst();
			while (!notifyCursor.isAfterLast()) {
				try {
					jsonArray.put(new JSONObject().put("AvisoID",
							notifyCursor.getInt(notifyCursor.getColumnIndex("adId"))).put("EstadoID",
							notifyCursor.getInt(notifyCursor.getColumnIndex("estado"))).put("Estado",
							notifyCursor.getString(notifyCursor.getColumnIndex("time"))).put("Sync",
							notifyCursor.getString(notifyCursor.getColumnIndex("syncTime"))));
				
				} catch (JSONException e) {
					DebugIntegration.doLog("Clase: Syncronizer, Metodo: makeJsonArrayNotify - Error: " +e.getMessage());
					ADVApplication.APPLICATION.LogError("JsonParser", "makeJsonArrayNotifys", e.getMessage());
				}

				notifyCursor.moveToNext();
			}
			notifyCursor.close();
			return jsonArray;
		}
		notifyCursor.close();
		return jsonArray;
	}

	public JSONArray makeJsonArrayLogErrors() {
		JSONArray jsonArray = new JSONArray();
		String[] notifyProjection = new String[] { "fecha",
				"clase", "metodo", "error" };
		Cursor logError = ADVApplication.APPLICATION.getContentResolver()
				.query(AdvDataContract.LogErrorContract.COLUMNS_URI,
						notifyProjection, null, null, null);

		// Unlike the two builders above, the cursor is closed and the array returned once after
		// the if, covering both the empty and non-empty cases.
		if (logError.getCount() > 0) {
			logError.moveToFirst();
			while (!logError.isAfterLast()) {
				try {
					jsonArray.put(new JSONObject().put("fecha",
							logError.getString(logError.getColumnIndex("fecha")))
							.put("clase",
									logError.getString(logError
											.getColumnIndex("clase")))
							.put("metodo",
									logError.getString(logError
											.getColumnIndex("metodo")))
							.put("error",
									logError.getString(logError
											.getColumnIndex("error"))));

				} catch (JSONException e) {
					DebugIntegration.doLog("Clase: Syncronizer, Metodo: makeJsonArrayLogErrors - Error: " + e.getMessage());
					ADVApplication.APPLICATION.LogError("JsonParser", "makeJsonArrayLogErrors", e.getMessage());
				}

				logError.moveToNext();
			}
		}
		logError.close();
		return jsonArray;
	}

	public JSONObject makeJsonObjectUsuario(Usuario usuario) {		
		JSONObject usuarioJson = new JSONObject();
		try {
			// Each Usuario getter value is stored under its snake_case key. A null value removes
			// that key instead of storing JSON null.
			usuarioJson.put("id", usuario.getId());
			usuarioJson.put("ani", usuario.getAni());
			usuarioJson.put("operadormovil_id", usuario.getOperadormovil_id());
			usuarioJson.put("email", usuario.getEmail());
			usuarioJson.put("nombre", usuario.getNombre());
			usuarioJson.put("apellido", usuario.getApellido());
			usuarioJson.put("fecha_nacimiento",	usuario.getFecha_nacimiento());
			usuarioJson.put("sexo", usuario.getSexo());
			usuarioJson.put("educacion", usuario.getEducacion());
			usuarioJson.put("estado_civil", usuario.getEstado_civil());
			usuarioJson.put("hijos", usuario.getHijos());
			usuarioJson.put("intereses", usuario.getIntereses());
			usuarioJson.put("state", usuario.getState());

		} catch (JSONException e) {
			e.printStackTrace();
			ADVApplication.APPLICATION.LogError("JsonParser", "makeJsonObjectUsuario", e.getMessage());
		}
		return usuarioJson;
	}
}
