/*
 * Holds a notification record made of an id, an adId, an estado, a time and a syncTime, all kept
 * as strings, and persists it under the notify content URI. save inserts every column, and update
 * rewrites the four non-key columns for the row with the same _id. delete removes any app-private
 * file named by the id and then the row. The Parcel form is a five-string array that the Parcel
 * constructor reads back in the same order.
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
 * Notify.java
 */
public class Notify implements IDatable, Parcelable {
    /**
     * Id
     */
    @SerializedName("id")
    private String id;

    /**
     * adId
     */
    @SerializedName("adId")
    private String adId;

    /**
     * estado
     */
    @SerializedName("estado")
    private String estado;

    /**
     * time
     */
    @SerializedName("time")
    private String time;

    /**
     * syncTime
     */
    @SerializedName("syncTime")
    private String syncTime;

    /**
     * Constructor
     */
    public Notify() {

    }

    /**
     * Constructor
     *
     * @param id
     */
    public Notify(String id) {
        // Only the key is set, which delete needs, since it selects by id alone.
        this.id = id;
    }

    /**
     * Constructor
     *
     * @param id
     * @param adId
     * @param estado
     * @param time
     * @param syncTime
     */
    public Notify(String id, String adId, String estado, String time, String syncTime) {
        this.id = id;
        this.adId = adId;
        this.estado = estado;
        this.time = time;
        this.syncTime = syncTime;
    }

    /**
     * Constructor
     *
     * @param cursor
     */
    public Notify(Cursor cursor) {
        // The cursor must already sit on a row that has these five columns.
        this.id = cursor.getString(cursor.getColumnIndex("_id"));
        this.adId = cursor.getString(cursor.getColumnIndex("adId"));
        this.estado = cursor.getString(cursor.getColumnIndex("estado"));
        this.time = cursor.getString(cursor.getColumnIndex("time"));
        this.syncTime = cursor.getString(cursor.getColumnIndex("syncTime"));
    }

    public Notify(Parcel in){
        // The length 5 and the order id, adId, estado, time, syncTime must match writeToParcel, or
        // readStringArray throws.
        String[] data = new String[5];

        in.readStringArray(data);
        this.id = data[0];
        this.adId = data[1];
        this.estado = data[2];
        this.time = data[3];
        this.syncTime = data[4];
    }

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
     * getAdId
     *
     * @return
     */
    public String getAdId() {
        return adId;
    }

    /**
     * setAdId
     *
     * @param adId
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * getEstado
     *
     * @return
     */
    public String getEstado() {
        return estado;
    }

    /**
     * setEstado
     *
     * @param estado
     */
    public void setEstado(String estado) {
        this.estado = estado;
    }

    /**
     * getTime
     *
     * @return
     */
    public String getTime() {
        return time;
    }

    /**
     * setTime
     *
     * @param time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * getSyncTime
     *
     * @return
     */
    public String getSyncTime() {
        return syncTime;
    }

    /**
     * setSyncTime
     *
     * @param syncTime
     */
    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The element order here must stay in step with the Parcel constructor's indexes.
        dest.writeStringArray(new String[] {this.id, this.adId, this.estado, this.time, this.syncTime});
    }

    @Override
    public int describeContents() {
        return 0;

    }

    @Override
    public Uri save() {
        ContentValues values = new ContentValues();
        // The caller's id becomes the row key; nothing is generated here.
        values.put("_id", this.id);
        values.put("adId", this.adId);
        values.put("estado", this.estado);
        values.put("time", this.time);
        values.put("syncTime", this.syncTime);
        // Returns the provider's Uri for the row, or whatever the provider gives when it does not
        // insert.
        Uri record = ADVApplication.APPLICATION.getContentResolver().insert(AdvDataContract.NotifyContract.COLUMNS_URI, values);
        return record;
    }

    @Override
    public long update() {
        // _id is left out, so the key stays fixed, and the selection picks the row by this id.
        ContentValues values = new ContentValues();
        values.put("adId", this.adId);
        values.put("estado", this.estado);
        values.put("time", this.time);
        values.put("syncTime", this.syncTime);
        String selection = "_id =?";
        String[] selectionArgs = {this.id};
        // Returns the number of rows updated, widened to long; 0 means no row has this id.
        return ADVApplication.APPLICATION.getContentResolver().update(AdvDataContract.NotifyContract.COLUMNS_URI, values, selection, selectionArgs);
    }

    @Override
    public long delete() {
        String selection = "_id =?";
        String[] selectionArgs = {this.id};
        // The File only supplies the name for deleteFile, which looks in the app files directory.
        // A missing file is ignored, and a null id throws in the File constructor.
        File file = new File(ADVApplication.APPLICATION.getFilesDir(), id);
        ADVApplication.APPLICATION.deleteFile(file.getName());
        // Returns the number of rows removed.
        return ADVApplication.APPLICATION.getContentResolver().delete(AdvDataContract.NotifyContract.COLUMNS_URI, selection, selectionArgs);
    }

    /**
     * Parcelable requires this CREATOR to rebuild a Notify from its five-string array.
     */
    public static final Creator<Notify> CREATOR = new Creator<Notify>() {
        @Override
        public Notify createFromParcel(Parcel source) {
            return new Notify(source);
        }

        @Override
        public Notify[] newArray(int size) {
            return new Notify[size];
        }
    };
}
