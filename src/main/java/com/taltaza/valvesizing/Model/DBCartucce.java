/*
 * Row object for the cartucce table, filled from the current cursor row by column name or rebuilt
 * from a Parcel. writeToParcel and the Parcel constructor use the same field order, so instances
 * can travel in Intents and Bundles and come back with the same values.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "cartucce".
 */

public class DBCartucce implements Parcelable{

    final public static String DB_TABLE_CARTUCCE           = "cartucce";
    final public static String DB_TABLE_CARTUCCE_ID_KEY    = "id";
    final public static String DB_TABLE_CARTUCCE_CODICE    = "codice";
    final public static String DB_TABLE_CARTUCCE_LS        = "l_s";
    final public static String DB_TABLE_CARTUCCE_TIPO      = "tipo";

    public static int ID_UNDEF = 0xFFFF;

    /**
     * Public and writable, unlike the other fields, which only the constructors set.
     */
    public long mId;
    private String mCodice;
    private float mLs;
    private long mTipo;

    //CostruttoreDBCartuccePrivato
    private DBCartucce(long id, String codice, float ls, long tipo) {
        this.mId = id;
        this.mCodice = codice;
        this.mLs = ls;
        this.mTipo = tipo;
    }

    public static DBCartucce create(long id, String codice, float ls, long tipo){
        return new DBCartucce(id, codice, ls, tipo);
    }

    //Getters
    public long getId() {
        return mId;
    }

    public String getCodice() {
        return mCodice;
    }

    public float getLs() {
        return mLs;
    }

    public long getTipo() {
        return mTipo;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must move to a row first. Each
     * named column must be in the cursor, which DAO.query's all-column selection ensures.
     */
    public static DBCartucce compileFromCursor(Cursor cursor){


        return create(cursor.getLong(cursor.getColumnIndex(DB_TABLE_CARTUCCE_ID_KEY)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_CARTUCCE_CODICE)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_CARTUCCE_LS)),
                cursor.getLong(cursor.getColumnIndex(DB_TABLE_CARTUCCE_TIPO))
        );

    }


    //Parcellizzazione

    private DBCartucce(Parcel in) {
        // Reads follow writeToParcel's order of long, string, float, long; any mismatch would
        // shift every later value into the wrong field.
        mId = in.readLong();
        mCodice = in.readString();
        mLs = in.readFloat();
        mTipo = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeString(mCodice);
        parcel.writeFloat(mLs);
        parcel.writeLong(mTipo);

    }

    /**
     * Android uses this to rebuild instances; newArray returns an array of nulls of the requested
     * size.
     */
    public static final Parcelable.Creator<DBCartucce> CREATOR
            = new Parcelable.Creator<DBCartucce>() {
        public DBCartucce createFromParcel(Parcel in) {
            return new DBCartucce(in);
        }

        public DBCartucce[] newArray(int size) {
            return new DBCartucce[size];
        }
    };
}
