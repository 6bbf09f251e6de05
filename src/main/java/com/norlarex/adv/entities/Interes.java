/*
 * Holds an interest entry made of an id and a nombre, and persists it as a row under the interests
 * content URI. save inserts both columns, while update and delete match the row by _id. Unlike Ad,
 * none of these methods touches files. The same two strings travel in a Parcel as a two-element
 * array.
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

/**
 * Interes.java
 */
public class Interes implements IDatable, Parcelable {
    /**
     * id
     */
    @SerializedName("id")
    private String id;

    /**
     * nombre
     */
    @SerializedName("nombre")
    private String nombre;

    /**
     * Constructor
     */
    public Interes() {
    }

    /**
     * Constructor
     *
     * @param id
     */
    public Interes(String id) {
        this.id = id;
    }

    /**
     * Constructor
     *
     * @param id
     * @param nombre
     */
    public Interes(String id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    /**
     * Constructor
     *
     * @param cursor
     */
    public Interes(Cursor cursor) {
        // The cursor must already sit on a row that has both the _id and nombre columns.
        this.id = cursor.getString(cursor.getColumnIndex("_id"));
        this.nombre = cursor.getString(cursor.getColumnIndex("nombre"));
    }

    public Interes(Parcel in){
        // The length 2 and the order id, nombre must match writeToParcel, or readStringArray
        // throws.
        String[] data = new String[2];

        in.readStringArray(data);
        this.id = data[0];
        this.nombre = data[1];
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
     * getNombre
     *
     * @return
     */
    public String getNombre() {
        return nombre;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The element order here is what the Parcel constructor reads back by index.
        dest.writeStringArray(new String[] {this.id, this.nombre});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * setNombre
     *
     * @param nombre
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public Uri save() {
        ContentValues values = new ContentValues();
        values.put("_id", this.id);
        values.put("nombre", this.nombre);
        // Returns the provider's Uri for the new row; what a duplicate id yields depends on the
        // provider.
        return ADVApplication.APPLICATION.getContentResolver().insert(AdvDataContract.InterestContract.COLUMNS_URI, values);
    }

    @Override
    public long update() {
        ContentValues values = new ContentValues();
        // _id is rewritten with the same value the selection matches, so the key stays as it was.
        values.put("_id", this.id);
        values.put("nombre", this.nombre);
        String selection = "_id =?";
        String[] selectionArgs = {this.id};
        return ADVApplication.APPLICATION.getContentResolver().update(AdvDataContract.InterestContract.COLUMNS_URI, values, selection, selectionArgs);
    }

    @Override
    public long delete() {
        String selection = "_id =?";
        String[] selectionArgs = {this.id};
        // Returns the number of rows removed, which is 0 when no row has this id.
        return ADVApplication.APPLICATION.getContentResolver().delete(AdvDataContract.InterestContract.COLUMNS_URI, selection, selectionArgs);
    }

    /**
     * Rebuilds an Interes from its parcelled array when it is passed through an Intent or Bundle.
     */
    public static final Parcelable.Creator<Interes> CREATOR = new Parcelable.Creator<Interes>() {
        public Interes createFromParcel(Parcel in) {
            return new Interes(in);
        }

        public Interes[] newArray(int size) {
            return new Interes[size];
        }
    };
}
