/*
 * Exposes the five tables of DataBaseHelper through the ContentResolver API. Each content URI maps
 * to a table, and URIs ending in a numeric segment also map to an _id filter. Every entry point
 * first builds the shared static URI matcher from the authority set in AdvDataContract.configure,
 * then switches on the match code and runs the SQL on the helper's writable database. Writes then
 * notify observers of the request URI. Unknown URIs raise exceptions rather than returning empty
 * results.
 */
package com.norlarex.adv.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class AdvProvider extends ContentProvider {

	private DataBaseHelper mDataBase;
	/**
	 * Built lazily by ensureMatcher and shared by all instances. It keeps the authority read at
	 * first build, so a later configure with a different authority is not seen.
	 */
	private static UriMatcher mUriMatcher;

	/**
	 * In each match code the tens digit picks the table, a trailing 0 means the whole table and a
	 * trailing 1 a single row by id; accounts has only a table code.
	 */
	private static final int AD 			= 20;
	private static final int AD_ID 			= 21;
	private static final int INTEREST 		= 30;
	private static final int INTEREST_ID 	= 31;
	private static final int ACCOUNT 		= 10;
	private static final int NOTIFY 		= 40;
	private static final int NOTIFY_ID 		= 41;
	private static final int LOG_ERROR 		= 50;
	private static final int LOG_ERROR_ID 	= 51;
	
	/**
	 * Called first in every entry point, because the matcher needs the configured authority and so
	 * cannot be built in a static initializer. Synchronized, so a binder thread waits for the
	 * matcher another one is building.
	 */
	private static synchronized void ensureMatcher(){
		if(mUriMatcher == null){
			mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			mUriMatcher.addURI(AdvDataContract.CONTENT_AUTHORITY, AdvDataContract.Tables.ACCOUNT, ACCOUNT);
			mUriMatcher.addURI(AdvDataContract.CONTENT_AUTHORITY, AdvDataContract.Tables.AD, AD);
			// "#" matches only a numeric segment, so ads/12 matches AD_ID while ads/abc matches
			// nothing and is rejected.
			mUriMatcher.addURI(AdvDataContract.CONTENT_AUTHORITY, AdvDataContract.Tables.AD + "/#", AD_ID);
			mUriMatcher.addURI(AdvDataContract.CONTENT_AUTHORITY, AdvDataContract.Tables.INTEREST, INTEREST);
			mUriMatcher.addURI(AdvDataContract.CONTENT_AUTHORITY, AdvDataContract.Tables.INTEREST + "/#", INTEREST_ID);
			mUriMatcher.addURI(AdvDataContract.CONTENT_AUTHORITY, AdvDataContract.Tables.NOTIFY, NOTIFY);
			mUriMatcher.addURI(AdvDataContract.CONTENT_AUTHORITY, AdvDataContract.Tables.NOTIFY + "/#", NOTIFY_ID);
			mUriMatcher.addURI(AdvDataContract.CONTENT_AUTHORITY, AdvDataContract.Tables.LOG_ERROR, LOG_ERROR);
			mUriMatcher.addURI(AdvDataContract.CONTENT_AUTHORITY, AdvDataContract.Tables.LOG_ERROR + "/#", LOG_ERROR_ID);
		}
	}
	
	@Override
	public boolean onCreate() {
		// Only constructs the helper; the database file is opened, created or upgraded on the
		// first getWritableDatabase call in a request method.
		mDataBase = new DataBaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		//Step 0 obtenemos el query builder
		ensureMatcher();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();		
		int uriType = mUriMatcher.match(uri);
		
		//Step 1 seteamos la o las tablas y cualquier condicional adicional segun la URI
		switch (uriType) {
			case ACCOUNT:
				queryBuilder.setTables(AdvDataContract.Tables.ACCOUNT);
				break;
			case AD:
				queryBuilder.setTables(AdvDataContract.Tables.AD);
				break;
			case AD_ID:
				queryBuilder.setTables(AdvDataContract.Tables.AD);
				// The id is concatenated unquoted, after the matcher has checked that it is all
				// digits. The builder combines it with the caller's selection using AND, so ads/5
				// with selection state=? reads only rows where _id=5 and state matches.
				queryBuilder.appendWhere(AdvDataContract.AdsColumns.ID + "=" + uri.getLastPathSegment());
				break;
			case INTEREST:
				queryBuilder.setTables(AdvDataContract.Tables.INTEREST);
				break;
			case INTEREST_ID:
				queryBuilder.setTables(AdvDataContract.Tables.INTEREST);
				queryBuilder.appendWhere(AdvDataContract.InterestColumns.ID + "=" + uri.getLastPathSegment());
				break;
			case NOTIFY:
				queryBuilder.setTables(AdvDataContract.Tables.NOTIFY);
				break;
			case NOTIFY_ID:
				queryBuilder.setTables(AdvDataContract.Tables.NOTIFY);
				queryBuilder.appendWhere(AdvDataContract.NotifyColumns.ID + "=" + uri.getLastPathSegment());
				break;
			case LOG_ERROR:
				queryBuilder.setTables(AdvDataContract.Tables.LOG_ERROR);
				break;
			case LOG_ERROR_ID:
				queryBuilder.setTables(AdvDataContract.Tables.LOG_ERROR);
				queryBuilder.appendWhere(AdvDataContract.LogErrorColumns.ID + "=" + uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri); 
		}
		
		//Step 2: Obtenemos el cursor
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection,selectionArgs, null, null, sortOrder);

		//Step 3: Escuchamos los cambios
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		//Step 0: Instanciamos el mUriMatcher
		ensureMatcher();
		int uriType = mUriMatcher.match(uri);
		int rowsDeleted = 0;

		//Step 1: Obtenemos la database
		SQLiteDatabase sqlDB = mDataBase.getWritableDatabase();
		
		//Step 2: Validamos segun el URI cual URI va a utilizar
		switch (uriType) {
			case ACCOUNT :
				// On whole-table routes, a null or empty selection deletes every row of the table.
				rowsDeleted = sqlDB.delete(AdvDataContract.Tables.ACCOUNT, selection, selectionArgs);
				break;
			case AD :
				rowsDeleted = sqlDB.delete(AdvDataContract.Tables.AD, selection, selectionArgs);
				break;
			case AD_ID:
				String idAd = uri.getLastPathSegment();
				// With no caller selection, the id alone is the filter and selectionArgs are
				// dropped. Otherwise the clause for ads/7 with selection state=? becomes "_id=7
				// and state=?", with the caller's args bound to the placeholders.
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete(AdvDataContract.Tables.AD, 
							AdvDataContract.AdsColumns.ID + 
							"=" + idAd, 
							null);
				} else {
					rowsDeleted = sqlDB.delete(AdvDataContract.Tables.AD, 
							AdvDataContract.AdsColumns.ID + 
							"=" + idAd
							+ " and " + selection,
							selectionArgs);
				}
				break;
			case INTEREST :
				rowsDeleted = sqlDB.delete(AdvDataContract.Tables.INTEREST, selection, selectionArgs);
				break;
			case INTEREST_ID:
				String idInterest = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete(AdvDataContract.Tables.INTEREST, 
							AdvDataContract.InterestColumns.ID + 
							"=" + idInterest, 
							null);
				} else {
					rowsDeleted = sqlDB.delete(AdvDataContract.Tables.INTEREST, 
							AdvDataContract.InterestColumns.ID + 
							"=" + idInterest
							+ " and " + selection,
							selectionArgs);
				}
				break;
			case NOTIFY :
				rowsDeleted = sqlDB.delete(AdvDataContract.Tables.NOTIFY, selection, selectionArgs);
				break;
			case NOTIFY_ID:
				String idNotify = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete(AdvDataContract.Tables.NOTIFY, 
							AdvDataContract.NotifyColumns.ID + 
							"=" + idNotify, 
							null);
				} else {
					rowsDeleted = sqlDB.delete(AdvDataContract.Tables.NOTIFY, 
							AdvDataContract.NotifyColumns.ID + 
							"=" + idNotify
							+ " and " + selection,
							selectionArgs);
				}
				break;
			case LOG_ERROR :
				rowsDeleted = sqlDB.delete(AdvDataContract.Tables.LOG_ERROR, selection, selectionArgs);
				break;
			case LOG_ERROR_ID:
				String idError = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete(AdvDataContract.Tables.LOG_ERROR, 
							AdvDataContract.LogErrorColumns.ID + 
							"=" + idError, 
							null);
				} else {
					rowsDeleted = sqlDB.delete(AdvDataContract.Tables.LOG_ERROR, 
							AdvDataContract.LogErrorColumns.ID + 
							"=" + idError
							+ " and " + selection,
							selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// Notifies the request URI even when zero rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		//Step 0: Instanciamos el mUriMatcher
		ensureMatcher();
		
		String type = null;
		
		int match = mUriMatcher.match(uri);
		// Returns a type only for whole-table URIs. Per-id URIs match the matcher but fall to
		// default and throw UnsupportedOperationException, not the IllegalArgumentException the
		// other methods throw.
		switch (match) {
			case ACCOUNT:
				type = AdvDataContract.AccountContract.CONTENT_TYPE;
				break;
			case AD:
				type = AdvDataContract.AdContract.CONTENT_TYPE;
				break;
			case INTEREST:
				type = AdvDataContract.InterestContract.CONTENT_TYPE;
				break;
			case NOTIFY:
				type = AdvDataContract.NotifyContract.CONTENT_TYPE;
				break;
			case LOG_ERROR:
				type = AdvDataContract.LogErrorContract.CONTENT_TYPE;
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		//Step 0: Instanciamos el mUriMatcher
		ensureMatcher();
		Uri returnUri = null;
		int uriType = mUriMatcher.match(uri);
		
		//Step 1: Obtenemos la database
		SQLiteDatabase sqlDB = mDataBase.getWritableDatabase();
				
		//Step 2: Validamos segun el URI cual URI va a utilizar
		switch (uriType) {
			
			case ACCOUNT:
				// insert returns -1 on failure instead of throwing, so a failed accounts or ads
				// insert still yields a URI ending in /-1. The other three tables use
				// insertOrThrow, which raises SQLException.
				long idAccount = sqlDB.insert(AdvDataContract.Tables.ACCOUNT, null, values);
				// The id placed in the URI is the rowid reported by insert. The _id column is TEXT
				// and set from values, and the id routes of query, update and delete filter on
				// that column.
				returnUri = AdvDataContract.AccountContract.buildIdUri(String.valueOf(idAccount));
				break;
			case AD:
				long idAd = sqlDB.insert(AdvDataContract.Tables.AD, null, values);
				returnUri = AdvDataContract.AdContract.buildIdUri(String.valueOf(idAd));
				break;
			case INTEREST:
				long idInterest = sqlDB.insertOrThrow(AdvDataContract.Tables.INTEREST, null, values);
				returnUri = AdvDataContract.InterestContract.buildIdUri(String.valueOf(idInterest));
				break;
			case NOTIFY:
				long idNotify = sqlDB.insertOrThrow(AdvDataContract.Tables.NOTIFY, null, values);
				returnUri = AdvDataContract.NotifyContract.buildIdUri(String.valueOf(idNotify));
				break;
			case LOG_ERROR:
				long idErrorLog = sqlDB.insertOrThrow(AdvDataContract.Tables.LOG_ERROR, null, values);
				returnUri = AdvDataContract.LogErrorContract.buildIdUri(String.valueOf(idErrorLog));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		//Step 3: Se notifica el cambio de la BD y se regresa el uri
		getContext().getContentResolver().notifyChange(uri, null);
	    
		return returnUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		//Step 0: Instanciamos el mUriMatcher
		ensureMatcher();
		int rowsUpdated = 0;
		int uriType = mUriMatcher.match(uri);
		
		//Step 1: Obtenemos la database
		SQLiteDatabase sqlDB = mDataBase.getWritableDatabase();
		
		//Step 2: Validamos segun el URI cual URI va a utilizar
		switch (uriType) {
			// Whole-table routes pass selection and args straight to SQLite, so a null selection
			// updates every row.
			case ACCOUNT :
				rowsUpdated = sqlDB.update(AdvDataContract.Tables.ACCOUNT, 
						values, 
						selection,
						selectionArgs);
				break;
			case AD :
				rowsUpdated = sqlDB.update(AdvDataContract.Tables.AD, 
						values, 
						selection,
						selectionArgs);
				break;
			case AD_ID:
				String idAd = uri.getLastPathSegment();
				// Builds the clause the same way as delete: with an empty selection only _id=<id>
				// is used and the caller's args are ignored; otherwise the two are joined with
				// "and".
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update(AdvDataContract.Tables.AD, 
							values,
							AdvDataContract.AdsColumns.ID + 
							"=" + idAd, 
							null);
				} else {
					rowsUpdated = sqlDB.update(AdvDataContract.Tables.AD, 
							values,
							AdvDataContract.AdsColumns.ID + 
							"=" + idAd
							+ " and " 
							+ selection,
							selectionArgs);
				}
				break;
			case INTEREST :
				rowsUpdated = sqlDB.update(AdvDataContract.Tables.INTEREST, 
						values, 
						selection,
						selectionArgs);
				break;
			case INTEREST_ID:
				String idInterest = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update(AdvDataContract.Tables.INTEREST, 
							values,
							AdvDataContract.InterestColumns.ID + 
							"=" + idInterest, 
							null);
				} else {
					rowsUpdated = sqlDB.update(AdvDataContract.Tables.INTEREST, 
							values,
							AdvDataContract.InterestColumns.ID + 
							"=" + idInterest
							+ " and " 
							+ selection,
							selectionArgs);
				}
				break;
			case NOTIFY :
				rowsUpdated = sqlDB.update(AdvDataContract.Tables.NOTIFY, 
						values, 
						selection,
						selectionArgs);
				break;
			case NOTIFY_ID:
				String idNotify = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update(AdvDataContract.Tables.NOTIFY, 
							values,
							AdvDataContract.NotifyColumns.ID + 
							"=" + idNotify, 
							null);
				} else {
					rowsUpdated = sqlDB.update(AdvDataContract.Tables.NOTIFY, 
							values,
							AdvDataContract.NotifyColumns.ID + 
							"=" + idNotify
							+ " and " 
							+ selection,
							selectionArgs);
				}
				break;
			case LOG_ERROR :
				rowsUpdated = sqlDB.update(AdvDataContract.Tables.LOG_ERROR, 
						values, 
						selection,
						selectionArgs);
				break;
			case LOG_ERROR_ID:
				String idError = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update(AdvDataContract.Tables.LOG_ERROR, 
							values,
							AdvDataContract.LogErrorColumns.ID + 
							"=" + idError, 
							null);
				} else {
					rowsUpdated = sqlDB.update(AdvDataContract.Tables.LOG_ERROR, 
							values,
							AdvDataContract.LogErrorColumns.ID + 
							"=" + idError
							+ " and " 
							+ selection,
							selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// Notifies even when rowsUpdated is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
