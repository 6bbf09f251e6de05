/*
 * Holds one error-log entry made of an id, a fecha, a clase, a metodo and an error message, all as
 * strings, and persists it under the log-error content URI. save inserts all five columns, update
 * rewrites the four non-key columns of the row with the same _id, and delete removes any
 * app-private file named by the id and then the row. The Parcel form is a five-string array whose
 * order both directions share.
 */
package com.norlarex.adv.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.storage.AdvDataContract;

import java.io.File;

/**
 * LogError.java
 */
public class LogError implements IDatable, Parcelable {
    /**
     * Id
     */
    @SerializedName("id")
    private String id;

    /**
     * Date and Hour
     */
    @SerializedName("fecha")
    private String fecha;

    /**
     * Clase
     */
    @SerializedName("clase")
    private String clase;

    /**
     * Metodo
     */
    @SerializedName("metodo")
    private String metodo;

    /**
     * Error message
     */
    @SerializedName("error")
    private String error;

    /**
     * Construcor
     */
    public LogError() {
    }

    /**
     * Construcor
     *
     * @param id
     */
    public LogError(String id) {
        // Only the key is set, which is enough for delete, since it selects by id alone.
        this.id = id;
    }

    /**
     * Construcor
     *
     * @param id
     * @param fecha
     * @param clase
     * @param metodo
     * @param error
     */
    public LogError(String id, String fecha, String clase, String metodo, String error) {
        this.id = id;
        this.fecha = fecha;
        this.clase = clase;
        this.metodo = metodo;
        this.error = error;
    }

    /**
     * Construcor
     *
     * @param cursor
     */
    public LogError(Cursor cursor) {
        // The cursor must already be positioned on a row that has all five columns.
        this.id = cursor.getString(cursor.getColumnIndex("_id"));
        this.fecha = cursor.getString(cursor.getColumnIndex("fecha"));
        this.clase = cursor.getString(cursor.getColumnIndex("clase"));
        this.metodo = cursor.getString(cursor.getColumnIndex("metodo"));
        this.error = cursor.getString(cursor.getColumnIndex("error"));
    }


    public LogError(Parcel in){
        // The length 5 and the order id, fecha, clase, metodo, error must match writeToParcel, or
        // readStringArray throws.
        String[] data = new String[5];

        in.readStringArray(data);
        this.id = data[0];
        this.fecha = data[1];
        this.clase = data[2];
        this.metodo = data[3];
        this.error = data[4];
    }
    /**
     * getId
     *
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * setId
     *
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * getFecha
     *
     * @return
     */
    public String getFecha() {
        return fecha;
    }

    /**
     * setFecha
     *
     * @param fecha
     */
    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * getClase
     *
     * @return
     */
    public String getClase() {
        return clase;
    }

    /**
     * setClase
     *
     * @param clase
     */
    public void setClase(String clase) {
        this.clase = clase;
    }

    /**
     * getMetodo
     *
     * @return
     */
    public String getMetodo() {
        return metodo;
    }

    /**
     * setMetodo
     *
     * @param metodo
     */
    public void setMetodo(String metodo) {
        this.metodo = metodo;
    }

    /**
     * getError
     *
     * @return
     */
    public String getError() {
        return error;
    }

    /**
     * setError
     *
     * @param error
     */
    public void setError(String error) {
        this.error = error;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The element order here must stay the same as the indexes read in the Parcel constructor.
        dest.writeStringArray(new String[] {this.id, this.fecha, this.clase, this.metodo, this.error});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri save() {
        ContentValues values = new ContentValues();
        // The id supplied by the caller becomes the row key; no key is generated here.
        values.put("_id", this.id);
        values.put("fecha", this.fecha);
        values.put("clase", this.clase);
        values.put("metodo", this.metodo);
        values.put("error", this.error);
        // A null return means the provider did not insert the row; this method returns it as is,
        // without further action.
        Uri record = ADVApplication.APPLICATION.getContentResolver().insert(AdvDataContract.LogErrorContract.COLUMNS_URI, values);
        return record;
    }

    @Override
    public long update() {
        ContentValues values = new ContentValues();
        // _id is left out of the values, so the key never changes, and the selection picks the row
        // by the current id.
        values.put("fecha", this.fecha);
        values.put("clase", this.clase);
        values.put("metodo", this.metodo);
        values.put("error", this.error);
        String selection = "_id =?";
        String[] selectionArgs = {this.id};
        return ADVApplication.APPLICATION.getContentResolver().update(AdvDataContract.LogErrorContract.COLUMNS_URI, values, selection, selectionArgs);
    }

    @Override
    public long delete() {
        String selection = "_id =?";
        String[] selectionArgs = {this.id};
        // The File is built only to get the name for deleteFile, which looks in the app files
        // directory. Its boolean result is ignored, so a missing file does not stop the row
        // delete, and a null id throws in the File constructor.
        File file = new File(ADVApplication.APPLICATION.getFilesDir(), id);
        ADVApplication.APPLICATION.deleteFile(file.getName());
        // Returns the number of rows the provider deleted.
        return ADVApplication.APPLICATION.getContentResolver().delete(AdvDataContract.LogErrorContract.COLUMNS_URI, selection, selectionArgs);
    }

    /**
     * Parcelable requires this CREATOR to rebuild a LogError from its five-string array.
     */
    public static final Creator<LogError> CREATOR = new Creator<LogError>() {
        @Override
        public LogError createFromParcel(Parcel source) {
            return new LogError(source);
        }

        @Override
        public LogError[] newArray(int size) {
            return new LogError[size];
        }
    };
}
