/*
 * Row object for the fobv table: a model string, kv_min and kv_max, preset_min and preset_max,
 * step and kvs as floats, and misura, codice_tecnico and foto as text. compileFromCursor fills
 * every field from the current cursor row by column name. The Parcel constructor reads the ten
 * fields back in the order writeToParcel writes them, so an instance survives being passed between
 * components.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "fobv".
 */

public class DBFobv implements Parcelable{

    final public static String DB_TABLE_FOBV                = "fobv";
    final public static String DB_TABLE_FOBV_MODELLO          = "modello";
    final public static String DB_TABLE_FOBV_KVMIN            = "kv_min";
    final public static String DB_TABLE_FOBV_KVMAX             = "kv_max";
    final public static String DB_TABLE_FOBV_PRESETMIN           = "preset_min";
    final public static String DB_TABLE_FOBV_PRESETMAX             = "preset_max";
    final public static String DB_TABLE_FOBV_STEP              = "step";
    final public static String DB_TABLE_FOBV_MISURA              = "misura";
    final public static String DB_TABLE_FOBV_CODICETECNICO_KEY              = "codice_tecnico";
    final public static String DB_TABLE_FOBV_KVS           = "kvs";
    final public static String DB_TABLE_FOBV_FOTO              = "foto";

    public static int ID_UNDEF = 0xFFFF;

    /**
     * Public and writable; the other fields are set only by the constructors.
     */
    public String mModello;
    private float mKvmin;
    private float mKvmax;
    private float mPresetmin;
    private float mPresetmax;
    /**
     * step is stored as read; nothing here checks its sign or how it relates to the preset range.
     */
    private float mStep;
    private String mMisura;
    private String mCodicetecnico;
    private float mKvs;
    private String mFoto;

    //CostruttoreDBFobvPrivato
    private DBFobv(String modello, float kvmin, float kvmax, float presetmin, float presetmax, float step, String misura, String codicetecnico, float kvs, String foto) {
        this.mModello = modello;
        this.mKvmin = kvmin;
        this.mKvmax = kvmax;
        this.mPresetmin = presetmin;
        this.mPresetmax = presetmax;
        this.mStep = step;
        this.mMisura = misura;
        this.mCodicetecnico = codicetecnico;
        this.mKvs = kvs;
        this.mFoto = foto;
    }

    /**
     * There are six float and four string parameters in a fixed order. kvs comes after
     * codicetecnico rather than beside kvmin and kvmax, so check positions when adding callers,
     * because swapped floats still compile.
     */
    public static DBFobv create(String modello, float kvmin, float kvmax, float presetmin, float presetmax, float step, String misura, String codicetecnico, float kvs, String foto){
        return new DBFobv(modello, kvmin, kvmax, presetmin, presetmax, step, misura, codicetecnico, kvs, foto);
    }

    //Getters
    public String getModello() {
        return mModello;
    }

    public float getKvmin() {
        return mKvmin;
    }

    public float getKvmax() {
        return mKvmax;
    }

    public float getPresetmin() {
        return mPresetmin;
    }

    public float getPresetmax() {
        return mPresetmax;
    }

    public float getStep() {
        return mStep;
    }

    public String getMisura() {
        return mMisura;
    }

    public String getCodicetecnico() {
        return mCodicetecnico;
    }

    public float getKvs() {
        return mKvs;
    }

    public String getFoto() {
        return mFoto;
    }

    public static DBFobv compileFromCursor(Cursor cursor){


        // The argument order matches create: after modello come five floats, then misura and
        // codice_tecnico as text, kvs as a float and foto as text. Every column must be present,
        // or getColumnIndex returns -1 and the read fails.
        return create(cursor.getString(cursor.getColumnIndex(DB_TABLE_FOBV_MODELLO)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_FOBV_KVMIN)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_FOBV_KVMAX)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_FOBV_PRESETMIN)),

                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_FOBV_PRESETMAX)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_FOBV_STEP)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_FOBV_MISURA)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_FOBV_CODICETECNICO_KEY)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_FOBV_KVS)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_FOBV_FOTO))
        );

    }


    //Parcellizzazione

    private DBFobv(Parcel in) {
        // The read order string, five floats, two strings, float, string must mirror
        // writeToParcel; adding a field means inserting it at the same place in both.
        mModello = in.readString();
        mKvmin = in.readFloat();
        mKvmax = in.readFloat();
        mPresetmin = in.readFloat();
        mPresetmax = in.readFloat();
        mStep = in.readFloat();
        mMisura = in.readString();
        mCodicetecnico = in.readString();
        mKvs = in.readFloat();
        mFoto = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mModello);
        parcel.writeFloat(mKvmin);
        parcel.writeFloat(mKvmax);
        parcel.writeFloat(mPresetmin);
        parcel.writeFloat(mPresetmax);
        parcel.writeFloat(mStep);
        parcel.writeString(mMisura);
        parcel.writeString(mCodicetecnico);
        parcel.writeFloat(mKvs);
        parcel.writeString(mFoto);

    }

    /**
     * Android calls createFromParcel to rebuild instances; newArray returns an array of nulls of
     * the requested size.
     */
    public static final Parcelable.Creator<DBFobv> CREATOR
            = new Parcelable.Creator<DBFobv>() {
        public DBFobv createFromParcel(Parcel in) {
            return new DBFobv(in);
        }

        public DBFobv[] newArray(int size) {
            return new DBFobv[size];
        }
    };
}
