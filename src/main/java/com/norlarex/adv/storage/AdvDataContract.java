/*
 * Holds the names shared by the provider and the database helper: table names, column names per
 * table, and per-table content URIs and MIME types built from an authority supplied at run time.
 * configure must run before any nested contract class is first touched, because each one reads
 * BASE_CONTENT_URI in its static initializer. If the base is still null at that moment, class
 * loading fails with an error. Once a class has loaded, its URI stays fixed even if configure is
 * called again.
 */
package com.norlarex.adv.storage;

import android.content.ContentResolver;
import android.net.Uri;

public class AdvDataContract {

	/**
	 * AdvProvider also reads this when it builds its URI matcher, so it must be set before the
	 * provider's first call.
	 */
	public static String CONTENT_AUTHORITY = null;
	
	private static Uri BASE_CONTENT_URI = null;
	
	public static void configure(String authority){
		CONTENT_AUTHORITY = authority;
		BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	}
	
	/**
	 * These table names are used both to create the tables in DataBaseHelper and to build URI
	 * paths and matcher patterns. Renaming one therefore changes both the schema and the public
	 * URIs.
	 */
	interface Tables{
		String ACCOUNT = "accounts";
		String AD = "ads";
		String INTEREST = "interests";
		String NOTIFY = "notifys";
		String LOG_ERROR = "logerror";
	}
	
	/**
	 * ID is "_id" in every table, and that is the column the provider's per-id routes filter on.
	 */
	public interface AccountsColumns{
		String ID = "_id";
		String ANI = "ani";
		String EMAIL = "email";
		String NOMBRE = "name";
		String APELLIDO = "last_name";
		String SEXO = "sex";
		String FECHA_NACIMIENTO = "birth_date";
		String ESTADO_ID = "state_id";
		String INTERESES = "interest";
		String OPERADOR_ID = "carrier_id";
		String ESTADO_CIVIL = "marital_status";		
		String HIJOS = "children";
		String EDUCACION = "education";
	}
	
	public interface AdsColumns{
		String ID = "_id";
		String HOUR_TO_SHOW = "hour";
		String URL = "url";
		String PHONE = "phone";
		String IMAGE_URL = "image_url";
		String VIEWED_DATE = "viewed_date";
		String STATE = "state";
		String TYPE = "type";
	}
	
	public interface InterestColumns{
		String ID = "_id";
		String NAME = "nombre";
	}
	
	public interface NotifyColumns{
		String ID = "_id";
		String AD_ID = "adId";
		String ESTADO_ID = "estado";
		String TIME = "time";
		String SYNC_TIME = "syncTime";
	}
	
	public interface LogErrorColumns{
		String ID = "_id";
		String FECHA = "fecha";
		String CLASE = "clase";
		String METODO = "metodo";
		String ERROR = "error";
	}

	public static class AccountContract{
		
		public static final Uri COLUMNS_URI = BASE_CONTENT_URI.buildUpon().appendPath(Tables.ACCOUNT).build();
		
		/**
		 * Directory MIME type, made of vnd.android.cursor.dir/ followed by a per-table subtype;
		 * AdvProvider.getType returns it.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.celbonus.account";
		
		public static Uri buildIdUri(String id){
			return COLUMNS_URI.buildUpon().appendEncodedPath(id).build();
		}
		
	}
	
	public static class AdContract{
		
		public static final Uri COLUMNS_URI = BASE_CONTENT_URI.buildUpon().appendPath(Tables.AD).build();
		
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.celbonus.ad";
		
		public static Uri buildIdUri(String id){
			return COLUMNS_URI.buildUpon().appendEncodedPath(id).build();
		}
		
	}
	
	public static class InterestContract{
		
		public static final Uri COLUMNS_URI = BASE_CONTENT_URI.buildUpon().appendPath(Tables.INTEREST).build();
		
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.celbonus.interest";
		
		public static Uri buildIdUri(String id){
			return COLUMNS_URI.buildUpon().appendEncodedPath(id).build();
		}
	}
	
	public static class NotifyContract{
		
		public static final Uri COLUMNS_URI = BASE_CONTENT_URI.buildUpon().appendPath(Tables.NOTIFY).build();
		
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.celbonus.notify";
		
		public static Uri buildIdUri(String id){
			return COLUMNS_URI.buildUpon().appendEncodedPath(id).build();
		}
	}
	
	public static class LogErrorContract{
		
		public static final Uri COLUMNS_URI = BASE_CONTENT_URI.buildUpon().appendPath(Tables.LOG_ERROR).build();
		
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.celbonus.logerror";
		
		public static Uri buildIdUri(String id){
			return COLUMNS_URI.buildUpon().appendEncodedPath(id).build();
		}
	}

}
