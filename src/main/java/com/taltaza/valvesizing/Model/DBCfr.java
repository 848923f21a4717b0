/*
 * Row object for the cfr table: a model string, q_min and q_max floats, cartucce and tipo_cartucce
 * longs, and misura and codice_tecnico text. compileFromCursor builds one from the current cursor
 * row by column name. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so instances can be passed between components unchanged.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "cfr".
 */

public class DBCfr implements Parcelable {

    final public static String DB_TABLE_CFR                 = "cfr";
    final public static String DB_TABLE_CFR_MODELLO          = "modello";
    final public static String DB_TABLE_CFR_QMIN             = "q_min";
    final public static String DB_TABLE_CFR_QMAX             = "q_max";
    final public static String DB_TABLE_CFR_CARTUCCE          = "cartucce";
    final public static String DB_TABLE_CFR_MISURA             = "misura";
    final public static String DB_TABLE_CFR_CODICETECNICO_KEY     = "codice_tecnico";
    /**
     * These names must match the schema exactly, because compileFromCursor looks up every column
     * by name.
     */
    final public static String DB_TABLE_CFR_TIPOCARTUCCE           = "tipo_cartucce";

    public static int ID_UNDEF = 0xFFFF;

    /**
     * Public and writable, while the other fields are set only by the constructors.
     */
    public String mModello;
    private float mQmin;
    private float mQmax;
    private long mCartucce;
    private String mMisura;
    private String mCodicetecnico;
    private long mTipocartucce;

    //CostruttoreDBCfrPrivato
    private DBCfr(String modello, float qmin, float qmax, long cartucce, String misura, String codicetecnico, long tipocartucce ) {
        this.mModello = modello;
        this.mQmin = qmin;
        this.mQmax = qmax;
        this.mCartucce = cartucce;
        this.mMisura = misura;
        this.mCodicetecnico = codicetecnico;
        this.mTipocartucce = tipocartucce;
    }

    /**
     * Values are taken by position; qmin and qmax are stored as given, with no check that qmin is
     * not above qmax.
     */
    public static DBCfr create(String modello, float qmin, float qmax, long cartucce, String misura, String codicetecnico, long tipocartucce){
        return new DBCfr(modello, qmin, qmax, cartucce, misura, codicetecnico, tipocartucce );
    }

    //Getters
    public String getModello() {
        return mModello;
    }

    public float getQmin() {
        return mQmin;
    }

    public float getQmax() {
        return mQmax;
    }

    public long getCartucce() {
        return mCartucce;
    }

    public String getMisura() {
        return mMisura;
    }

    public String getCodicetecnico() {
        return mCodicetecnico;
    }

    public long getTipocartucce() {
        return mTipocartucce;
    }

    public static DBCfr compileFromCursor(Cursor cursor){


        // The argument order must match create's parameters. cartucce and tipo_cartucce are read
        // with getLong and codice_tecnico with getString, whatever type the row stores. A column
        // missing from the cursor gives index -1, and the getter then fails.
        return create(cursor.getString(cursor.getColumnIndex(DB_TABLE_CFR_MODELLO)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_CFR_QMIN)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_CFR_QMAX)),
                cursor.getLong(cursor.getColumnIndex(DB_TABLE_CFR_CARTUCCE)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_CFR_MISURA)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_CFR_CODICETECNICO_KEY)),
                cursor.getLong(cursor.getColumnIndex(DB_TABLE_CFR_TIPOCARTUCCE))
        );

    }


    //Parcellizzazione

    private DBCfr(Parcel in) {
        // The sequence string, float, float, long, string, string, long mirrors writeToParcel; a
        // new field must be added at the same position in both.
        mModello = in.readString();
        mQmin = in.readFloat();
        mQmax = in.readFloat();
        mCartucce = in.readLong();
        mMisura = in.readString();
        mCodicetecnico = in.readString();
        mTipocartucce = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mModello);
        parcel.writeFloat(mQmin);
        parcel.writeFloat(mQmax);
        parcel.writeLong(mCartucce);
        parcel.writeString(mMisura);
        parcel.writeString(mCodicetecnico);
        parcel.writeLong(mTipocartucce);

    }

    /**
     * Android calls createFromParcel to rebuild instances from a Parcel; newArray returns an array
     * of nulls.
     */
    public static final Parcelable.Creator<DBCfr> CREATOR
            = new Parcelable.Creator<DBCfr>() {
        public DBCfr createFromParcel(Parcel in) {
            return new DBCfr(in);
        }

        public DBCfr[] newArray(int size) {
            return new DBCfr[size];
        }
    };
}
