/*
 * Holds one row of the vobv table, four text columns and seven float columns, and passes it
 * between components as a Parcelable. compileFromCursor looks up each of the eleven columns by
 * name on the cursor's current row. It passes them to create in the constructor's parameter order,
 * which puts codice_tecnico first and the two q columns last. writeToParcel and the Parcel
 * constructor use that same order. CREATOR lets the platform rebuild instances from a Parcel.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DBVobv implements Parcelable {

    public static int ID_UNDEF = 65535;

    /**
     * Table name for the rows this class maps; each column constant below is matched by name in
     * compileFromCursor, so every query used with it must select all eleven columns.
     */
    public static final String DB_TABLE_VOBV = "vobv";

    public static final String DB_TABLE_VOBV_MODELLO = "modello";
    public static final String DB_TABLE_VOBV_QMIN = "q_min";
    public static final String DB_TABLE_VOBV_QMAX = "q_max";
    public static final String DB_TABLE_VOBV_CODICETECNICO_KEY = "codice_tecnico";
    public static final String DB_TABLE_VOBV_KVMIN = "kv_min";
    public static final String DB_TABLE_VOBV_KVMAX = "kv_max";
    public static final String DB_TABLE_VOBV_MISURA = "misura";
    public static final String DB_TABLE_VOBV_PRESETMIN = "preset_min";
    public static final String DB_TABLE_VOBV_PRESETMAX = "preset_max";
    public static final String DB_TABLE_VOBV_STEP = "step";
    public static final String DB_TABLE_VOBV_FOTO = "foto";

    // proprietà valvola
    private String mCodicetecnico;
    public String mModello;
    private float mKvmin;
    private float mKvmax;
    private float mPresetmin;
    private float mPresetmax;
    private float mStep;
    private String mMisura;
    private String mFoto;
    private float mQmin;
    private float mQmax;

    // costruttore
    private DBVobv(String codicetecnico, String modello, float kvmin, float kvmax, float presetmin, float presetmax, float step, String misura, String foto, float qmin, float qmax){
        // Stores each argument unchanged. This parameter order (code, model, kv pair, preset pair,
        // step, misura, foto, q pair) differs from DBPicv's, so callers must follow this signature
        // rather than the other class's.
        mCodicetecnico = codicetecnico;
        mModello = modello;
        mKvmin = kvmin;
        mKvmax = kvmax;
        mPresetmin = presetmin;
        mPresetmax =presetmax;
        mStep = step;
        mMisura = misura;
        mFoto = foto;
        mQmin = qmin;
        mQmax = qmax;

    }

    /**
     * Static factory that keeps the constructor's parameter order. Swapping two adjacent floats
     * such as kvmin and kvmax still compiles but stores the values in the wrong fields, so callers
     * must match this order exactly.
     */
    public static DBVobv create(String codicetecnico, String modello, float kvmin, float kvmax,
                                float presetmin, float presetmax, float step, String misura,
                                String foto, float qmin, float qmax){

        return new DBVobv(codicetecnico, modello, kvmin, kvmax, presetmin, presetmax, step, misura, foto, qmin, qmax);
    }
    public String getCodicetecnico(){return mCodicetecnico;}
    public String getModello(){return mModello;}
    public float getKvmin(){return mKvmin;}
    public float getKvmax(){return mKvmax;}
    public float getPresetmin(){return mPresetmin;}
    public float getPresetmax(){return mPresetmax;}
    public float getStep(){return mStep;}
    public String getMisura(){return mMisura;}
    public String getFoto(){return mFoto;}
    public float getQmin(){return mQmin;}
    public float getQmax(){return mQmax;}

    /**
     * Builds an instance from the row the cursor is on, without moving or closing the cursor. The
     * four text columns are read with getString and the seven numeric ones with getFloat.
     */
    public static DBVobv compileFromCursor(Cursor cursor){
        return DBVobv.create(
                cursor.getString(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_CODICETECNICO_KEY)),
                cursor.getString(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_MODELLO)),
                cursor.getFloat(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_KVMIN)),
                cursor.getFloat(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_KVMAX)),
                cursor.getFloat(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_PRESETMIN)),
                cursor.getFloat(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_PRESETMAX)),
                cursor.getFloat(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_STEP)),
                cursor.getString(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_MISURA)),
                cursor.getString(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_FOTO)),
                cursor.getFloat(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_QMIN)),
                cursor.getFloat(cursor.getColumnIndex(DBVobv.DB_TABLE_VOBV_QMAX))

        );

    }


    // Parcelable --------------------------------------------------------------------

    // costruttore per Parcel
    private DBVobv (Parcel in){
        // Reads the fields in exactly the order writeToParcel writes them. Parcel stores no field
        // names, so reading mKvmax before mKvmin would swap their values without any error.
        mCodicetecnico = in.readString();
        mModello = in.readString();
        mKvmin = in.readFloat();
        mKvmax = in.readFloat();
        mPresetmin = in.readFloat();
        mPresetmax = in.readFloat();
        mStep = in.readFloat();
        mMisura = in.readString();
        mFoto = in.readString();
        mQmin = in.readFloat();
        mQmax = in.readFloat();

    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor; a new field goes at the same position in
        // both methods.
        dest.writeString(mCodicetecnico);
        dest.writeString(mModello);
        dest.writeFloat(mKvmin);
        dest.writeFloat(mKvmax);
        dest.writeFloat(mPresetmin);
        dest.writeFloat(mPresetmax);
        dest.writeFloat(mStep);
        dest.writeString(mMisura);
        dest.writeString(mFoto);
        dest.writeFloat(mQmin);
        dest.writeFloat(mQmax);
    }

    /**
     * The platform finds this public static field by the name CREATOR when unparceling DBVobv, so
     * its name and modifiers must stay as they are.
     */
    public static final Creator<DBVobv> CREATOR = new Creator<DBVobv>() {

        @Override
        public DBVobv[] newArray(int size) {
            // Returns an array of nulls of the requested length for the platform to fill.
            return new DBVobv[size];
        }

        @Override
        public DBVobv createFromParcel(Parcel in) {
            return new DBVobv(in);
        }

    };

}
