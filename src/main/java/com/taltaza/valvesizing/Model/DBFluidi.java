/*
 * Row object for the fluidi table: glicole, cp and mv are read as longs and r as a float. It is
 * filled either from the current cursor row by column name or from a Parcel written by
 * writeToParcel in the same order.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "fluidi".
 */

public class DBFluidi implements Parcelable{

    final public static String DB_TABLE_FLUIDI                = "fluidi";
    final public static String DB_TABLE_FLUIDI_GLICOLE_KEY     = "glicole";
    final public static String DB_TABLE_FLUIDI_R               = "r";
    final public static String DB_TABLE_FLUIDI_CP              = "cp";
    final public static String DB_TABLE_FLUIDI_MV              = "mv";

    public static int ID_UNDEF = 0xFFFF;

    /**
     * Public and writable, unlike the other fields.
     */
    public long mGlicole;
    private float mR;
    private long mCp;
    private long mMv;

    //CostruttoreDBFluidiPrivato
    private DBFluidi(long glicole, float r, long cp, long mv) {
        this.mGlicole = glicole;
        this.mR = r;
        this.mCp = cp;
        this.mMv = mv;
    }

    public static DBFluidi create(long glicole, float r, long cp, long mv){
        return new DBFluidi(glicole, r, cp, mv);
    }

    //Getters
    public long getGlicole() {
        return mGlicole;
    }

    public float getR() {
        return mR;
    }

    public long getCp() {
        return mCp;
    }

    public long getMv() {
        return mMv;
    }

    /**
     * cp and mv are read with getLong, so any fractional part stored in those columns is dropped;
     * for example, a stored 4.18 becomes 4.
     */
    public static DBFluidi compileFromCursor(Cursor cursor){


        return create(cursor.getLong(cursor.getColumnIndex(DB_TABLE_FLUIDI_GLICOLE_KEY)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_FLUIDI_R)),
                cursor.getLong(cursor.getColumnIndex(DB_TABLE_FLUIDI_CP)),
                cursor.getLong(cursor.getColumnIndex(DB_TABLE_FLUIDI_MV))
        );

    }


    //Parcellizzazione

    private DBFluidi(Parcel in) {
        // The read order long, float, long, long must mirror writeToParcel exactly.
        mGlicole = in.readLong();
        mR = in.readFloat();
        mCp = in.readLong();
        mMv = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mGlicole);
        parcel.writeFloat(mR);
        parcel.writeLong(mCp);
        parcel.writeLong(mMv);

    }

    /**
     * Android uses this to recreate instances; newArray returns nulls of the given length.
     */
    public static final Parcelable.Creator<DBFluidi> CREATOR
            = new Parcelable.Creator<DBFluidi>() {
        public DBFluidi createFromParcel(Parcel in) {
            return new DBFluidi(in);
        }

        public DBFluidi[] newArray(int size) {
            return new DBFluidi[size];
        }
    };
}
