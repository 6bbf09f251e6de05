/*
 * A user account record that moves between three forms: JSON via the SerializedName keys, a Parcel
 * holding a fixed-order array of 13 strings, and a row in the account content provider whose
 * column names differ from the JSON keys (carrier_id, state_id, birth_date, and so on). Each form
 * has its own constructor, and writeToParcel, save, update and delete write the record back out.
 * Only the setters for birth date, sex and interests notify Observable observers; every other
 * setter changes its field silently.
 */
package com.norlarex.adv.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.storage.AdvDataContract;

import java.util.Observable;

public class Usuario extends Observable implements IDatable, Parcelable {
	@SerializedName("id")
	private String id;
	@SerializedName("ani")
	private String ani;
	@SerializedName("email")
	private String email;
	@SerializedName("operadormovil_id")
	private String operadormovil_id; // carrier id
	@SerializedName("sexo")
	private String sexo;
	@SerializedName("fecha_nacimiento")
	private String fecha_nacimiento;
	@SerializedName("state")
	private String state;
	@SerializedName("intereses")
	private String intereses;
	@SerializedName("nombre")
	private String nombre;
	@SerializedName("apellido")
	private String apellido;
	@SerializedName("estado_civil")
	private String estado_civil;
	@SerializedName("hijos")
	private String hijos;
	@SerializedName("educacion")
	private String educacion;	
	
	public Usuario() {
	}
	
	/**
	 * Reads the array in exactly the order writeToParcel writes it, so both methods must change
	 * together; for example, index 2 is the carrier id and index 7 is the email. This order is not
	 * the same as the parameter order of the 13-argument constructor.
	 */
	public Usuario(Parcel in) {		
		String[] data = new String[13];
		in.readStringArray(data);
		id = data[0];
		ani = data[1];
		operadormovil_id = data[2];
		fecha_nacimiento = data[3];
		sexo = data[4];
		intereses = data[5];
		state = data[6];
		email = data[7];
		nombre = data[8];
		apellido = data[9];
		educacion = data[10];
		estado_civil = data[11];
		hijos = data[12];		
	}

	public Usuario(String id) {
		super();
		this.id = id;
	}	
	
	/**
	 * The parameters run id, ani, carrier, email, nombre, apellido, birth date, sex, educacion,
	 * marital status, hijos, intereses, state. That is not the parcel index order, so callers must
	 * follow this list.
	 */
	public Usuario(String id, String ani, String operadormovil_id, String email,
			String nombre, String apellido, String fecha_nacimiento, String sexo,
			String educacion, String estado_civil, String hijos, String intereses, String state) {
		super();
		this.id = id;
		this.ani = ani;
		this.operadormovil_id = operadormovil_id;
		this.fecha_nacimiento = fecha_nacimiento;
		this.sexo = sexo;
		this.intereses = intereses;
		this.state = state;		
		this.email = email;
		this.nombre = nombre;
		this.apellido = apellido;
		this.educacion = educacion;
		this.estado_civil = estado_civil;
		this.hijos = hijos;
	}
	
	/**
	 * Reads only the first row, and the result of moveToFirst is not checked, so the cursor must
	 * hold at least one row. Column names follow the provider schema, not the JSON keys: the id
	 * comes from "_id" and the carrier from "carrier_id".
	 */
	public Usuario(Cursor _cursor){
		_cursor.moveToFirst();
		this.id = _cursor.getString(_cursor.getColumnIndex("_id"));
		this.ani = _cursor.getString(_cursor.getColumnIndex("ani"));
		this.email = _cursor.getString(_cursor.getColumnIndex("email"));
		this.operadormovil_id =  _cursor.getString(_cursor.getColumnIndex("carrier_id"));		
		this.sexo = _cursor.getString(_cursor.getColumnIndex("sex"));
		this.fecha_nacimiento = _cursor.getString(_cursor.getColumnIndex("birth_date"));
		this.state = _cursor.getString(_cursor.getColumnIndex("state_id"));
		this.intereses = _cursor.getString(_cursor.getColumnIndex("interest"));
		this.nombre =  _cursor.getString(_cursor.getColumnIndex("name"));
		this.apellido = _cursor.getString(_cursor.getColumnIndex("last_name"));
		this.estado_civil = _cursor.getString(_cursor.getColumnIndex("marital_status"));
		this.hijos = _cursor.getString(_cursor.getColumnIndex("children"));
		this.educacion = _cursor.getString(_cursor.getColumnIndex("education"));
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAni() {
		return ani;
	}

	public void setAni(String ani) {
		this.ani = ani;
	}
	public String getOperadormovil_id() {
		return operadormovil_id;
	}
	public void setOperadormovil_id(String operadormovil_id) {
		this.operadormovil_id = operadormovil_id;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getApellido() {
		return apellido;
	}
	public void setApellido(String apellido) {
		this.apellido = apellido;
	}
	public String getFecha_nacimiento() {
		return fecha_nacimiento;
	}
	/**
	 * setChanged must come before notifyObservers, or Observable skips the notification. Observers
	 * receive a null argument and must re-read the getters.
	 */
	public void setFecha_nacimiento(String fecha_nacimiento) {
		this.fecha_nacimiento = fecha_nacimiento;
		setChanged();
        notifyObservers();
	}
	public String getSexo() {
		return sexo;
	}
	public void setSexo(String sexo) {
		this.sexo = sexo;
		setChanged();
        notifyObservers();
	}
	public String getEducacion() {
		return educacion;
	}
	public void setEducacion(String educacion) {
		this.educacion = educacion;
	}
	public String getEstado_civil() {
		return estado_civil;
	}
	public void setEstado_civil(String estado_civil) {
		this.estado_civil = estado_civil;
	}
	public String getHijos() {
		return hijos;
	}
	public void setHijos(String hijos) {
		this.hijos = hijos;
	}
	public String getIntereses() {
		return intereses;
	}
	public void setIntereses(String intereses) {
		this.intereses = intereses;
		setChanged();
        notifyObservers();
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Writes the fields into indexes 0 to 12 in the order the Parcel constructor reads them back.
	 * The flags value is ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String[] data = new String[13];		 
	    data[0]= id;
	    data[1]= ani;
	    data[2]= operadormovil_id;
	    data[3]= fecha_nacimiento;
	    data[4]= sexo;
	    data[5]= intereses;
	    data[6]= state;
	    data[7]= email;
	    data[8]= nombre;
	    data[9]= apellido;
	    data[10]= educacion;
	    data[11]= estado_civil;
	    data[12]= hijos;
	    dest.writeStringArray(data);
	}	
	
	/**
	 * Android uses this static CREATOR to rebuild Usuario objects and arrays from a Parcel, for
	 * example when a Bundle holds a parcelable array of them.
	 */
	public static final Parcelable.Creator<Usuario> CREATOR = new Parcelable.Creator<Usuario>() {
		@Override
		public Usuario createFromParcel(Parcel in) {
			return new Usuario(in);
		}

		@Override
		public Usuario[] newArray(int size) {
			return new Usuario[size];
		}
	};
	
	/**
	 * Returns 0 because the object holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Inserts every field, including _id, into the account provider and returns the Uri the
	 * provider gives back for the new row.
	 */
	@Override
	public Uri save() {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("ani", ani);
		values.put("carrier_id", operadormovil_id);
		values.put("email", email);
		values.put("name", nombre);
		values.put("last_name", apellido);
		values.put("birth_date", fecha_nacimiento);
		values.put("sex", sexo);
		values.put("education", educacion);
		values.put("marital_status", estado_civil);
		values.put("children", hijos);
		values.put("interest", intereses);
		values.put("state_id", state);
		
		ContentResolver contentResolver = ADVApplication.APPLICATION.getContentResolver();		
		Uri uri = contentResolver.insert(AdvDataContract.AccountContract.COLUMNS_URI, values);
		return uri;
	}

	/**
	 * Writes every column except _id to the rows whose _id equals this id, and returns the count
	 * of rows changed. String.valueOf turns a null id into the literal text "null".
	 */
	@Override
	public long update() {
		long rta = 0;
		ContentValues values = new ContentValues();
		values.put("ani", ani);
		values.put("carrier_id", operadormovil_id);
		values.put("email", email);
		values.put("name", nombre);
		values.put("last_name", apellido);
		values.put("birth_date", fecha_nacimiento);
		values.put("sex", sexo);
		values.put("education", educacion);
		values.put("marital_status", estado_civil);
		values.put("children", hijos);
		values.put("interest", intereses);
		values.put("state_id", state);
		
		// Where clause
		String whereClause = "_id =?";
		String[] whereParams = new String[1];
		whereParams[0] = String.valueOf(this.id);
		
		ContentResolver contentResolver = ADVApplication.APPLICATION.getContentResolver();		
		rta = contentResolver.update(AdvDataContract.AccountContract.COLUMNS_URI, values, whereClause, whereParams);
		return rta;
	}

	/**
	 * Removes the rows whose _id matches this id and returns how many the provider deleted,
	 * widened to long.
	 */
	@Override
	public long delete() {
		String whereClause = "_id =?";
		String[] whereParams = new String[1];
		whereParams[0] = String.valueOf(this.id);
		ContentResolver contentResolver = ADVApplication.APPLICATION.getContentResolver();		
		int deleted = contentResolver.delete(AdvDataContract.AccountContract.COLUMNS_URI, whereClause, whereParams);
		return deleted;
	}
}
