/*
 * Holds one row of the startup table: a technical code, a model name and 28 float values read from
 * columns named "0" to "27". compileFromCursor gathers the numbered columns into an array and
 * passes it, with the two strings, to create and the private constructor. The constructor copies
 * that array into the object's own array. DB_TABLE_STARTUP_N fixes both the column names and the
 * array length. The Parcel code writes the two strings and then the 28 floats in index order, and
 * reads them back the same way.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DBStartup implements Parcelable {

    public static int ID_UNDEF = 65535;

    public static final String DB_TABLE_STARTUP = "startup";

    public static final String DB_TABLE_STARTUP_MODELLO = "modello";
    public static final String DB_TABLE_STARTUP_CODICETECNICO_KEY = "codice_tecnico";

    /**
     * Each entry is both a column name and, by its position, the index in mN that it fills; its
     * length of 28 sizes every array and loop in this class.
     */
    public static final String[] DB_TABLE_STARTUP_N = {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27"};

    private String mCodicetecnico;
    public String mModello;
    private float[] mN = new float[DB_TABLE_STARTUP_N.length];

    // costruttore
    private DBStartup(String codicetecnico, String modello, float[] n){

        mCodicetecnico = codicetecnico;
        mModello = modello;

        // Copies element by element, so later changes to the caller's array do not reach this
        // object. n must have at least 28 elements or this throws ArrayIndexOutOfBoundsException,
        // and any extra elements are ignored.
        for( int i=0; i<DB_TABLE_STARTUP_N.length; i++) {
            mN[i] = n[i];
        }
    }

    public static DBStartup create(String codicetecnico, String modello, float[] n){
        return new DBStartup(codicetecnico, modello, n);
    }

    public String getCodicetecnico(){return mCodicetecnico;}
    public String getModello(){return mModello;}
    /**
     * Returns the array held by this object, not a copy, so writing into it changes this instance.
     */
    public float[] getN(){return mN;}

    public static DBStartup compileFromCursor(Cursor cursor){

        float[] n = new float[DB_TABLE_STARTUP_N.length];

        // Fills n by index from the matching column name; for i = 5, the column named "5" goes
        // into n[5].
        for( int i=0; i<DB_TABLE_STARTUP_N.length; i++) {
            n[i] = cursor.getFloat(cursor.getColumnIndex(DBStartup.DB_TABLE_STARTUP_N[i])) ;
        }


        return DBStartup.create(
                cursor.getString(cursor.getColumnIndex(DBStartup.DB_TABLE_STARTUP_CODICETECNICO_KEY)),
                cursor.getString(cursor.getColumnIndex(DBStartup.DB_TABLE_STARTUP_MODELLO)),
                n
        );

    }

    // Parcelable --------------------------------------------------------------------
    // costruttore per Parcel
    private DBStartup (Parcel in){
        mCodicetecnico = in.readString();
        mModello = in.readString();


        // No length is stored in the Parcel; both sides rely on the count of 28 fixed by
        // DB_TABLE_STARTUP_N.
        for( int i=0; i<DB_TABLE_STARTUP_N.length; i++) {
            mN[i] = in.readFloat();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mCodicetecnico);
        dest.writeString(mModello);


        for( int i=0; i<DB_TABLE_STARTUP_N.length; i++) {
            dest.writeFloat(mN[i]);
        }
    }

    public static final Creator<DBStartup> CREATOR = new Creator<DBStartup>() {

        @Override
        public DBStartup[] newArray(int size) {
            return new DBStartup[size];
        }

        @Override
        public DBStartup createFromParcel(Parcel in) {
            return new DBStartup(in);
        }

    };

}
