/*
 * Row object for the ms table: modello, misura and codice_tecnico as text, with kvs as a float.
 * compileFromCursor reads these from the current cursor row by column name. writeToParcel and the
 * private Parcel constructor use the same field order, so instances can be passed through Intents
 * or Bundles and rebuilt unchanged.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "ms".
 */

public class DBMs implements Parcelable {

    final public static String DB_TABLE_MS                = "ms";
    final public static String DB_TABLE_MS_MODELLO         = "modello";
    final public static String DB_TABLE_MS_MISURA           = "misura";
    final public static String DB_TABLE_MS_CODICETECNICO_KEY             = "codice_tecnico";
    final public static String DB_TABLE_MS_KVS                = "kvs";

    public static int ID_UNDEF = 0xFFFF;

    /**
     * Public and writable, whereas the remaining fields are set only by the constructors.
     */
    public String mModello;
    private String mMisura;
    private String mCodicetecnico;
    private float mKvs;

    //CostruttoreDBMsPrivato
    private DBMs(String modello, String misura, String codicetecnico, float kvs) {
        this.mModello = modello;
        this.mMisura = misura;
        this.mCodicetecnico = codicetecnico;
        this.mKvs = kvs;
    }

    /**
     * Three string parameters come first, so swapping modello, misura or codicetecnico still
     * compiles; keep this order at every call.
     */
    public static DBMs create(String modello, String misura, String codicetecnico, float kvs){
        return new DBMs(modello, misura, codicetecnico, kvs);
    }

    //Getters
    public String getModello() {
        return mModello;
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

    public static DBMs compileFromCursor(Cursor cursor){


        // Reads the row at the cursor's current position. A column missing from the cursor makes
        // getColumnIndex return -1 and the getter call fail, so all four columns must be selected.
        return create(cursor.getString(cursor.getColumnIndex(DB_TABLE_MS_MODELLO)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_MS_MISURA)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_MS_CODICETECNICO_KEY)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_MS_KVS))
        );

    }


    //Parcellizzazione

    private DBMs(Parcel in) {
        // The order string, string, string, float must stay identical to writeToParcel, or each
        // later value is read into the wrong field.
        mModello = in.readString();
        mMisura = in.readString();
        mCodicetecnico = in.readString();
        mKvs = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mModello);
        parcel.writeString(mMisura);
        parcel.writeString(mCodicetecnico);
        parcel.writeFloat(mKvs);

    }

    /**
     * createFromParcel uses the private Parcel constructor; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<DBMs> CREATOR
            = new Parcelable.Creator<DBMs>() {
        public DBMs createFromParcel(Parcel in) {
            return new DBMs(in);
        }

        public DBMs[] newArray(int size) {
            return new DBMs[size];
        }
    };
}
