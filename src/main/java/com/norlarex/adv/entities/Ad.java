/*
 * Holds one ad record and persists it as a content-provider row; Gson maps its JSON names and it
 * can also travel as a Parcel. save inserts the row and, only when the insert returns a Uri,
 * downloads the ad image into an app-private file named by the id. Then, for a type "2" ad whose
 * hour is still ahead today, it schedules an RTC_WAKEUP alarm that broadcasts this ad to
 * PushReceiver. update rewrites every column except _id, and delete removes the image file and
 * then the row. All storage and system calls go through the ADVApplication.APPLICATION context.
 */
package com.norlarex.adv.entities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.receiver.PushReceiver;
import com.norlarex.adv.storage.AdvDataContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Every field is a String, including id and hour, which setPushSchedule and save parse as ints.
 */
public class Ad implements IDatable, Parcelable {
    /**
     * Id
     */
    @SerializedName("AvisoID")
    private String id;

    /**
     * hour
     */
    @SerializedName("Hora")
    private String hour;

    /**
     * State activate
     */
    @SerializedName("state")
    private String state;

    /**
     * URL Image
     */
    @SerializedName("UrlImagen")
    private String image_url;

    /**
     * View date.
     */
    @SerializedName("viewed_date")
    private String viewed_date;

    /**
     * Ad type
     */
    @SerializedName("AvisoTipoID")
    private String type;

    /**
     * url
     */
    @SerializedName("UrlClick")
    private String url;

    /**
     * phone
     */
    @SerializedName("Telefono")
    private String phone;

    /**
     * Constructor
     */
    public Ad() {
    }

    /**
     * Constructor
     *
     * @param id
     */
    public Ad(String id) {
        // Only the key is set, which is all that delete needs, since it selects by id.
        this.id = id;
    }

    /**
     * Constructor
     *
     * @param id
     * @param hour
     * @param url
     * @param phone
     * @param image_url
     * @param viewed_date
     * @param state
     * @param type
     */
    public Ad(String id, String hour, String url, String phone, String image_url, String viewed_date, String state, String type) {
        this.id = id;
        this.hour = hour;
        this.url = url;
        this.phone = phone;
        this.image_url = image_url;
        this.viewed_date = viewed_date;
        this.state = state;
        this.type = type;
    }

    /**
     * Constructor
     *
     * @param cursor
     */
    public Ad(Cursor cursor) {
        // The cursor must already sit on a row, and the column names must match the keys that save
        // writes.
        this.id = cursor.getString(cursor.getColumnIndex("_id"));
        this.hour = cursor.getString(cursor.getColumnIndex("hour"));
        this.url = cursor.getString(cursor.getColumnIndex("url"));
        this.phone = cursor.getString(cursor.getColumnIndex("phone"));
        this.image_url = cursor.getString(cursor.getColumnIndex("image_url"));
        this.viewed_date = cursor.getString(cursor.getColumnIndex("viewed_date"));
        this.type = cursor.getString(cursor.getColumnIndex("type"));
        this.state = cursor.getString(cursor.getColumnIndex("state"));
    }

    public Ad(Parcel in) {
        // readStringArray throws when the written array length differs from this one, so the size
        // 8 and the index order must match writeToParcel: id, hour, url, phone, image_url,
        // viewed_date, state, type.
        String[] data = new String[8];

        in.readStringArray(data);
        this.id = data[0];
        this.hour = data[1];
        this.url = data[2];
        this.phone = data[3];
        this.image_url = data[4];
        this.viewed_date = data[5];
        this.state = data[6];
        this.type = data[7];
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
     * getHour
     *
     * @return
     */
    public String getHour() {
        return hour;
    }

    /**
     * setHour
     *
     * @param hour
     */
    public void setHour(String hour) {
        this.hour = hour;
    }

    /**
     * getUrl
     *
     * @return
     */
    public String getUrl() {
        return url;
    }

    /**
     * setUrl
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * getPhone
     *
     * @return
     */
    public String getPhone() {
        return phone;
    }

    /**
     * setPhone
     *
     * @param phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * getImage_url
     *
     * @return
     */
    public String getImage_url() {
        return image_url;
    }

    /**
     * setImage_url
     *
     * @param image_url
     */
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * getViewed_date
     *
     * @return
     */
    public String getViewed_date() {
        return viewed_date;
    }

    /**
     * setViewed_date
     *
     * @param viewed_date
     */
    public void setViewed_date(String viewed_date) {
        this.viewed_date = viewed_date;
    }

    /**
     * getState
     *
     * @return
     */
    public String getState() {
        return state;
    }

    /**
     * setState
     *
     * @param state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * getType
     *
     * @return
     */
    public String getType() {
        return type;
    }

    /**
     * setType
     *
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Download image
     */
    private void downloadImage() {
        HttpURLConnection con = null;
        try {
            // Only spaces are escaped; every other character is passed through as given. A null
            // image_url throws here, and the catch below logs it.
            URL url = new URL(image_url.replace(" ", "%20"));

            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();
            // Any status other than 200 sets state to "discarded" on this instance only. The row
            // already inserted by save keeps its earlier state unless update is called afterwards.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.setState("discarded");
            } else {
                InputStream in = con.getInputStream();
                // decodeStream returns null for data it cannot decode. The compress call then
                // throws, the file is closed and the catch below logs it.
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                // The file name is the ad id, the same name that delete removes. MODE_PRIVATE
                // overwrites any earlier file with that name.
                FileOutputStream outputStream = ADVApplication.APPLICATION.openFileOutput(String.valueOf(this.id), Context.MODE_PRIVATE);
                try {
                    // Whatever the source format, the image is stored as JPEG at quality 50.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                } finally {
                    outputStream.close();
                }
            }
        } catch (Exception ex) {
            // Failures are logged, not rethrown, so save still returns the inserted Uri and goes
            // on to the scheduling step.
            ADVApplication.APPLICATION.LogError("Ad", "downloadImage", ex.getMessage());
        } finally {
            // The connection is released on every path, including the non-200 and exception paths.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Set Push sechedule
     */
    public void setPushSchedule() {
        try {
            DebugIntegration.doLog("Clase: Ad, Set Push Schedule Id: " + this.getId());
            // The calendar starts at the current instant, and only the hour and minute are
            // changed, so seconds and milliseconds are kept from now. For example, hour "14" at
            // 09:30:45 gives 14:01:45 today. Calendar is lenient by default, so an hour of 25
            // rolls over to 01:01 the next day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(this.getHour()));
            calendar.set(Calendar.MINUTE, 1);

            Intent intent = new Intent(ADVApplication.APPLICATION, PushReceiver.class);
            // The ad goes into the intent as a Parcelable extra, so the receiver rebuilds it
            // through writeToParcel and CREATOR.
            intent.putExtra("ad_extra", this);

            // Pending intent is keyed by the ad id
            PendingIntent pIntent = PendingIntent.getBroadcast(ADVApplication.APPLICATION,
                    Integer.parseInt(this.getId()), intent, 0);
            // A non-numeric id makes parseInt throw before this point, so no alarm is set. Setting
            // an alarm with a PendingIntent equal to an earlier one replaces the earlier alarm, so
            // one id keeps a single pending alarm.
            AlarmManager alarmManager = (AlarmManager) ADVApplication.APPLICATION.getSystemService(Context.ALARM_SERVICE);
            // From API 19 on, set is inexact, so delivery may come somewhat after the computed
            // time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);

        } catch (Exception e) {
            // Errors go both to the debug log and to the application error log; no alarm is left
            // scheduled on this path.
            DebugIntegration.doLog("Clase: Ad, Metodo: setPushSchedule - Error: " + e.getMessage());
            ADVApplication.APPLICATION.LogError("Ad", "setPushSchedule", e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The element order here is the contract the Parcel constructor reads back by index.
        dest.writeStringArray(new String[]{this.id, this.hour, this.url, this.phone, this.image_url, this.viewed_date, this.state, this.type});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this CREATOR, which rebuilds an Ad from the string array, for example
     * when the alarm intent is delivered.
     */
    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel source) {
            return new Ad(source);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    @Override
    public Uri save() {
        ContentValues values = new ContentValues();
        // The key is the ad's own id, not a generated one, so saving an id that is already stored
        // depends on how the provider handles the conflict.
        values.put("_id", this.id);
        values.put("hour", this.hour);
        values.put("url", this.url);
        values.put("phone", this.phone);
        values.put("image_url", this.image_url);
        values.put("viewed_date", this.viewed_date);
        values.put("state", this.state);
        values.put("type", this.type);
        Uri record = ADVApplication.APPLICATION.getContentResolver().insert(AdvDataContract.AdContract.COLUMNS_URI, values);
        // A null Uri skips both the image download and the scheduling step.
        if (record != null) {
            this.downloadImage();
            Calendar calendar = Calendar.getInstance();
            // Only type "2" is a push ad. Only the hour is compared, so with hour "14" an alarm
            // is set at 13:59 but not at 14:00. A null type, or an hour that is not an integer,
            // throws here after the row is already inserted.
            if (this.type.equals("2") && calendar.get(Calendar.HOUR_OF_DAY) < Integer.parseInt(this.hour)) {
                // Schedule the push alarm for later today
                this.setPushSchedule();
            }
        }
        return record;
    }

    @Override
    public long update() {
        // _id is left out of the values, so the row's key never changes; the row is chosen by the
        // current id.
        ContentValues values = new ContentValues();
        values.put("hour", this.hour);
        values.put("url", this.url);
        values.put("phone", this.phone);
        values.put("image_url", this.image_url);
        values.put("viewed_date", this.viewed_date);
        values.put("state", this.state);
        values.put("type", this.type);
        String selection = "_id =?";
        String[] selectionArgs = {this.id};
        // Returns the number of rows the provider updated, widened to long; 0 means no row had
        // this id.
        return ADVApplication.APPLICATION.getContentResolver().update(AdvDataContract.AdContract.COLUMNS_URI, values, selection, selectionArgs);
    }

    @Override
    public long delete() {
        String selection = "_id =?";
        String[] selectionArgs = {this.id};
        // The File is built only to obtain the name, because deleteFile takes a plain name in the
        // files directory. A missing image file is ignored, and a null id throws in the File
        // constructor.
        File file = new File(ADVApplication.APPLICATION.getFilesDir(), id);
        ADVApplication.APPLICATION.deleteFile(file.getName());
        // Returns the number of rows deleted; the image file is removed first, even if no row
        // matches.
        return ADVApplication.APPLICATION.getContentResolver().delete(AdvDataContract.AdContract.COLUMNS_URI, selection, selectionArgs);
    }
}
