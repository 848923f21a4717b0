/*
 * Holds one row of the picv table as a value object and lets it travel between Android components
 * as a Parcelable. compileFromCursor reads the row under a Cursor by column name and hands the ten
 * values to create, which passes them to the private constructor. After that, the fields are read
 * through the getters; mModello is also public. writeToParcel and the Parcel constructor handle
 * the same ten fields in the same order, and CREATOR lets the platform rebuild an instance from a
 * Parcel.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DBPicv implements Parcelable {

    public static int ID_UNDEF = 65535;

    /**
     * Name of the table whose rows this class maps; the column-name constants below are what
     * compileFromCursor looks up for each value.
     */
    public static final String DB_TABLE_PICV = "picv";

    /**
     * Columns are matched by name, so their order in a query does not matter, but any query passed
     * to compileFromCursor must select all ten of these columns.
     */
    public static final String DB_TABLE_PICV_MODELLO = "modello";
    public static final String DB_TABLE_PICV_QMIN = "q_min";
    public static final String DB_TABLE_PICV_QMAX = "q_max";
    public static final String DB_TABLE_PICV_CODICETECNICO_KEY = "codice_tecnico";
    public static final String DB_TABLE_PICV_DPMIN = "dp_min";
    public static final String DB_TABLE_PICV_MISURA = "misura";
    public static final String DB_TABLE_PICV_PRESETMIN = "preset_min";
    public static final String DB_TABLE_PICV_PRESETMAX = "preset_max";
    public static final String DB_TABLE_PICV_STEP = "step";
    public static final String DB_TABLE_PICV_FOTO = "foto";




    // proprietà Valvole
    public String mModello;
    private float mQmin;
    private float mQmax;
    private String mCodicetecnico;
    private float mDpmin;
    private String mMisura;
    private float mPresetmin;
    private float mPresetmax;
    private float mStep;
    private String mFoto;

    // costruttore
    private DBPicv(String modello, float Qmin, float Qmax, String codicetecnico, float dpmin, String misura, float presetmin, float presetmax, float step, String foto){
        // Stores each argument exactly as given; no value is checked, converted or compared, for
        // example mQmin against mQmax.
        mModello = modello;
        mQmin = Qmin;
        mQmax = Qmax;
        mCodicetecnico = codicetecnico;
        mDpmin = dpmin;
        mMisura = misura;
        mPresetmin = presetmin;
        mPresetmax = presetmax;
        mStep = step;
        mFoto = foto;
    }

    /**
     * Static factory that forwards its ten arguments, in the same order, to the private
     * constructor; besides CREATOR it is the only way outside code can build an instance.
     */
    public static DBPicv create(String modello, float Qmin, float Qmax, String codicetecnico, float dpmin, String misura, float presetmin, float presetmax, float step, String foto){
        return new DBPicv(modello,  Qmin,  Qmax,  codicetecnico, dpmin, misura ,  presetmin,  presetmax,  step,  foto);
    }

    public String getModello(){return mModello;}
    public float getQmin(){return mQmin;}
    public float getQmax(){return mQmax;}
    public String getCodicetecnico(){return mCodicetecnico;}
    public float getDpmin(){return mDpmin;}
    public String getMisura(){return mMisura;}
    public float getPresetmin(){return mPresetmin;}
    public float getPresetmax(){return mPresetmax;}
    public float getStep(){return mStep;}
    public String getFoto(){return mFoto;}

    /**
     * Builds an instance from the row the cursor currently points at, so the caller must first
     * move the cursor onto a row. The cursor is neither moved nor closed here and stays with the
     * caller. Text columns are read with getString and numeric ones with getFloat, each found by
     * name through getColumnIndex.
     */
    public static DBPicv compileFromCursor(Cursor cursor){

        return DBPicv.create(
                cursor.getString(cursor.getColumnIndex(DBPicv.DB_TABLE_PICV_MODELLO)),
                cursor.getFloat(cursor.getColumnIndex(DBPicv.DB_TABLE_PICV_QMIN)),
                cursor.getFloat(cursor.getColumnIndex(DBPicv.DB_TABLE_PICV_QMAX)),
                cursor.getString(cursor.getColumnIndex(DBPicv.DB_TABLE_PICV_CODICETECNICO_KEY)),
                cursor.getFloat(cursor.getColumnIndex(DBPicv.DB_TABLE_PICV_DPMIN)),
                cursor.getString(cursor.getColumnIndex(DBPicv.DB_TABLE_PICV_MISURA)),
                cursor.getFloat(cursor.getColumnIndex(DBPicv.DB_TABLE_PICV_PRESETMIN)),
                cursor.getFloat(cursor.getColumnIndex(DBPicv.DB_TABLE_PICV_PRESETMAX)),
                cursor.getFloat(cursor.getColumnIndex(DBPicv.DB_TABLE_PICV_STEP)),
                cursor.getString(cursor.getColumnIndex(DBPicv.DB_TABLE_PICV_FOTO))
        );

    }


    // Parcelable --------------------------------------------------------------------

    // costruttore per Parcel
    private DBPicv (Parcel in){
        // Reads the fields in exactly the order writeToParcel writes them. A Parcel stores no
        // field names, so swapping two float reads such as mQmin and mQmax would silently exchange
        // their values. Putting a string read where a float was written would misread every field
        // after it.
        mModello = in.readString();
        mQmin = in.readFloat();
        mQmax = in.readFloat();
        mCodicetecnico = in.readString();
        mDpmin = in.readFloat();
        mMisura = in.readString();
        mPresetmin = in.readFloat();
        mPresetmax = in.readFloat();
        mStep = in.readFloat();
        mFoto = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is a contract with the Parcel constructor; a new field must go at the
        // same position in both methods.
        dest.writeString(mModello);
        dest.writeFloat(mQmin);
        dest.writeFloat(mQmax);
        dest.writeString(mCodicetecnico);
        dest.writeFloat(mDpmin);
        dest.writeString(mMisura);
        dest.writeFloat(mPresetmin);
        dest.writeFloat(mPresetmax);
        dest.writeFloat(mStep);
        dest.writeString(mFoto);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild DBPicv objects from a Parcel, so it
     * must stay public and static and keep this name.
     */
    public static final Creator<DBPicv> CREATOR = new Creator<DBPicv>() {

        @Override
        public DBPicv[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the platform to
            // fill when it reads typed arrays.
            return new DBPicv[size];
        }

        @Override
        public DBPicv createFromParcel(Parcel in) {
            return new DBPicv(in);
        }

    };

}
