/*
 * Row object for the dpcv table: a model string, four floats for the q and dp ranges, and
 * codice_tecnico, misura and foto as text. compileFromCursor fills it from the current cursor row
 * by column name. writeToParcel and the Parcel constructor share one field order, so a parcelled
 * instance comes back with identical values.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "dpcv".
 */

public class DBDpcv implements Parcelable {

    final public static String DB_TABLE_DPCV                 = "dpcv";
    final public static String DB_TABLE_DPCV_MODELLO          = "modello";
    final public static String DB_TABLE_DPCV_QMIN             = "q_min";
    final public static String DB_TABLE_DPCV_QMAX             = "q_max";
    final public static String DB_TABLE_DPCV_DPMIN            = "dp_min";
    final public static String DB_TABLE_DPCV_DPMAX            = "dp_max";
    final public static String DB_TABLE_DPCV_CODICETECNICO_KEY     = "codice_tecnico";
    final public static String DB_TABLE_DPCV_MISURA           = "misura";
    /**
     * foto is held as plain text; nothing here loads or checks what it refers to.
     */
    final public static String DB_TABLE_DPCV_FOTO             = "foto";

    public static int ID_UNDEF = 0xFFFF;

    /**
     * Public and writable; the other fields can only be set through the constructors.
     */
    public String mModello;
    private float mQmin;
    private float mQmax;
    private float mDpmin;
    private float mDpmax;
    private String mCodicetecnico;
    private String mMisura;
    private String mFoto;

    //CostruttoreDBDpcvPrivato
    private DBDpcv(String modello, float qmin, float qmax, float dpmin, float dpmax, String codicetecnico, String misura, String foto) {
        this.mModello = modello;
        this.mQmin = qmin;
        this.mQmax = qmax;
        this.mDpmin = dpmin;
        this.mDpmax = dpmax;
        this.mCodicetecnico = codicetecnico;
        this.mMisura = misura;
        this.mFoto = foto;
    }

    /**
     * Four floats and four strings sit side by side, so swapped arguments still compile. Keep the
     * order q_min, q_max, dp_min, dp_max, then codice_tecnico, misura, foto.
     */
    public static DBDpcv create(String modello, float qmin, float qmax, float dpmin, float dpmax, String codicetecnico, String misura, String foto) {
        return new DBDpcv(modello, qmin, qmax, dpmin, dpmax, codicetecnico, misura, foto);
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

    public float getDpmin() {
        return mDpmin;
    }

    public float getDpmax() {
        return mDpmax;
    }

    public String getCodicetecnico() {
        return mCodicetecnico;
    }

    public String getMisura() {
        return mMisura;
    }

    public String getFoto() {
        return mFoto;
    }

    public static DBDpcv compileFromCursor(Cursor cursor) {


        // Only the current row is read. An absent column name makes getColumnIndex return -1 and
        // the getter call fails, so the cursor must carry all eight columns, as DAO.query's null
        // projection provides.
        return create(cursor.getString(cursor.getColumnIndex(DB_TABLE_DPCV_MODELLO)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_DPCV_QMIN)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_DPCV_QMAX)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_DPCV_DPMIN)),
                cursor.getFloat(cursor.getColumnIndex(DB_TABLE_DPCV_DPMAX)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_DPCV_CODICETECNICO_KEY)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_DPCV_MISURA)),
                cursor.getString(cursor.getColumnIndex(DB_TABLE_DPCV_FOTO))
        );

    }


    //Parcellizzazione

    private DBDpcv(Parcel in) {
        // The order of one string, four floats and three strings must stay identical to
        // writeToParcel, or values land in the wrong fields.
        mModello = in.readString();
        mQmin = in.readFloat();
        mQmax = in.readFloat();
        mDpmin = in.readFloat();
        mDpmax = in.readFloat();
        mCodicetecnico = in.readString();
        mMisura = in.readString();
        mFoto = in.readString();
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
        parcel.writeFloat(mDpmin);
        parcel.writeFloat(mDpmax);
        parcel.writeString(mCodicetecnico);
        parcel.writeString(mMisura);
        parcel.writeString(mFoto);

    }

    /**
     * createFromParcel delegates to the private Parcel constructor; newArray returns an array of
     * nulls.
     */
    public static final Parcelable.Creator<DBDpcv> CREATOR
            = new Parcelable.Creator<DBDpcv>() {
        public DBDpcv createFromParcel(Parcel in) {
            return new DBDpcv(in);
        }

        public DBDpcv[] newArray(int size) {
            return new DBDpcv[size];
        }
    };
}
