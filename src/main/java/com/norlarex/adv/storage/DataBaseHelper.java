/*
 * Creates and versions the SQLite file behind AdvProvider, with five tables whose names and
 * columns come from AdvDataContract. SQLiteOpenHelper calls onCreate once, when the file does not
 * exist, and calls onUpgrade when the stored version is lower than DATABASE_VERSION. onUpgrade
 * drops every table and rebuilds them through onCreate, so each version increase discards all
 * stored rows.
 */
package com.norlarex.adv.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper{

	/**
	 * Raising this number runs onUpgrade on existing installs, which wipes all data; there is no
	 * per-version migration. Lowering it makes SQLiteOpenHelper's default onDowngrade throw.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String DATABASE_NAME = "advmobile.db";
	
	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
		
		// Every column is TEXT. Only accounts declares _id as PRIMARY KEY, so duplicate ids are
		// rejected here, and a TEXT primary key does not alias rowid.
		db.execSQL("CREATE TABLE " 	+ AdvDataContract.Tables.ACCOUNT + " ("
									+ AdvDataContract.AccountsColumns.ID + " TEXT PRIMARY KEY,"
									+ AdvDataContract.AccountsColumns.ANI	+ " TEXT,"
									+ AdvDataContract.AccountsColumns.EMAIL + " TEXT,"
									+ AdvDataContract.AccountsColumns.OPERADOR_ID + " TEXT,"
									+ AdvDataContract.AccountsColumns.SEXO + " TEXT,"
									+ AdvDataContract.AccountsColumns.FECHA_NACIMIENTO + " TEXT,"
									+ AdvDataContract.AccountsColumns.ESTADO_ID + " TEXT,"
									+ AdvDataContract.AccountsColumns.INTERESES + " TEXT,"
									+ AdvDataContract.AccountsColumns.NOMBRE + " TEXT,"
									+ AdvDataContract.AccountsColumns.APELLIDO + " TEXT,"
									+ AdvDataContract.AccountsColumns.ESTADO_CIVIL + " TEXT,"
									+ AdvDataContract.AccountsColumns.HIJOS + " TEXT,"
									+ AdvDataContract.AccountsColumns.EDUCACION + " TEXT)"
				);
		
		// This table and the three after it have no key or constraint. The same _id may appear in
		// several rows, and a per-id update or delete through the provider then affects all of
		// them.
		db.execSQL("CREATE TABLE " 	+ AdvDataContract.Tables.AD + " (" 
									+ AdvDataContract.AdsColumns.ID + " TEXT,"
									+ AdvDataContract.AdsColumns.HOUR_TO_SHOW	+ " TEXT,"
									+ AdvDataContract.AdsColumns.URL + " TEXT,"
									+ AdvDataContract.AdsColumns.PHONE + " TEXT,"
									+ AdvDataContract.AdsColumns.IMAGE_URL + " TEXT,"
									+ AdvDataContract.AdsColumns.VIEWED_DATE + " TEXT,"
									+ AdvDataContract.AdsColumns.STATE + " TEXT,"
									+ AdvDataContract.AdsColumns.TYPE + " TEXT)"
				);
		
		db.execSQL("CREATE TABLE " 	+ AdvDataContract.Tables.INTEREST + " ("
									+ AdvDataContract.InterestColumns.ID + " TEXT,"
									+ AdvDataContract.InterestColumns.NAME + " TEXT)"
				);

		db.execSQL("CREATE TABLE " 	+ AdvDataContract.Tables.NOTIFY + " ("
									+ AdvDataContract.NotifyColumns.ID + " TEXT,"
									+ AdvDataContract.NotifyColumns.AD_ID + " TEXT,"
									+ AdvDataContract.NotifyColumns.ESTADO_ID + " TEXT,"
									+ AdvDataContract.NotifyColumns.TIME + " TEXT,"
									+ AdvDataContract.NotifyColumns.SYNC_TIME + " TEXT)"
				);
		
		db.execSQL("CREATE TABLE " 	+ AdvDataContract.Tables.LOG_ERROR + " ("
				+ AdvDataContract.LogErrorColumns.ID + " TEXT,"
				+ AdvDataContract.LogErrorColumns.FECHA + " TEXT,"
				+ AdvDataContract.LogErrorColumns.CLASE + " TEXT,"
				+ AdvDataContract.LogErrorColumns.METODO + " TEXT,"
				+ AdvDataContract.LogErrorColumns.ERROR + " TEXT)"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop order does not matter because no table references another. IF EXISTS lets this run
		// even when a table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + AdvDataContract.Tables.ACCOUNT);
		db.execSQL("DROP TABLE IF EXISTS " + AdvDataContract.Tables.AD);
		db.execSQL("DROP TABLE IF EXISTS " + AdvDataContract.Tables.INTEREST);
		db.execSQL("DROP TABLE IF EXISTS " + AdvDataContract.Tables.NOTIFY);
		db.execSQL("DROP TABLE IF EXISTS " + AdvDataContract.Tables.LOG_ERROR);
		this.onCreate(db);
	}

}
