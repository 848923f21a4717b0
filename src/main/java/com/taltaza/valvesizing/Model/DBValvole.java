/*
 * Holds one row of the valvole table as four text values and lets it travel inside a Parcel.
 * compileFromCursor reads each column by name from the cursor's current row and passes the values
 * to create, which calls the private constructor. writeToParcel and the Parcel constructor handle
 * the four strings in the same order, and CREATOR rebuilds instances on the receiving side.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DBValvole implements Parcelable {

    public static int ID_UNDEF = 65535;

    /**
     * Table name for this class; compileFromCursor looks up the four column constants below by
     * name, so a query must select all of them.
     */
    public static final String DB_TABLE_VALVOLE = "valvole";

    public static final String DB_TABLE_VALVOLE_MODELLO_KEY = "modello";
    public static final String DB_TABLE_VALVOLE_TIPO = "tipo";
    public static final String DB_TABLE_VALVOLE_MATERIALE = "materiale";
    public static final String DB_TABLE_VALVOLE_DZR = "DZR";

    // proprietà Valvole
    public String mModello;
    private String mTipo;
    private String mMateriale;
    private String mDZR;

    // costruttore
    private DBValvole(String modello, String tipo, String materiale, String DZR){
        // Stores the four strings unchanged, with no checks.
        mModello = modello;
        mTipo = tipo;
        mMateriale = materiale;
        mDZR = DZR;
    }

    public static DBValvole create(String modello, String tipo, String materiale, String DZR){

        return new DBValvole(modello, tipo, materiale, DZR);
    }

    public String getModello(){return mModello;}
    public String getTipo(){return mTipo;}
    public String getMateriale(){return mMateriale;}
    public String getDZR(){return mDZR;}


    /**
     * Reads only the current row, so the cursor must already sit on a row; this method neither
     * moves nor closes it. All four columns are read with getString.
     */
    public static DBValvole compileFromCursor(Cursor cursor){

        return DBValvole.create(
                cursor.getString(cursor.getColumnIndex(DBValvole.DB_TABLE_VALVOLE_MODELLO_KEY)),
                cursor.getString(cursor.getColumnIndex(DBValvole.DB_TABLE_VALVOLE_TIPO)),
                cursor.getString(cursor.getColumnIndex(DBValvole.DB_TABLE_VALVOLE_MATERIALE)),
                cursor.getString(cursor.getColumnIndex(DBValvole.DB_TABLE_VALVOLE_DZR))

        );

    }

    // Parcelable --------------------------------------------------------------------

    // costruttore per Parcel
    private DBValvole (Parcel in){
        // Must follow the order of writeToParcel. Because all four fields are strings, a mismatch
        // would not fail but would put, for example, the materiale value into mTipo.
        mModello = in.readString();
        mTipo = in.readString();
        mMateriale = in.readString();
        mDZR = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mModello);
        dest.writeString(mTipo);
        dest.writeString(mMateriale);
        dest.writeString(mDZR);
    }

    /**
     * The platform needs this public static field named CREATOR to unparcel DBValvole.
     */
    public static final Creator<DBValvole> CREATOR = new Creator<DBValvole>() {

        @Override
        public DBValvole[] newArray(int size) {
            return new DBValvole[size];
        }

        @Override
        public DBValvole createFromParcel(Parcel in) {
            return new DBValvole(in);
        }

    };

}
