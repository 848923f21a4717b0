/*
 * Holds one row of preset values as a float array in which index i comes from the column named
 * DB_TABLE_PRESET_N[i]. compileFromCursor is the only way to build one. It reads the row the
 * cursor currently points at, so the caller must have moved the cursor onto a row first, and it
 * hands the array to the private constructor without copying it.
 */
package com.taltaza.valvesizing.Model;

import android.database.Cursor;

/**
 * A row of table "preset", keyed by the valve's codice_tecnico: one float per handwheel position,
 * from columns named "0" to "9". Depending on the valve family the value is the Kv (fobv, vobv),
 * the flow in l/s (picv) or the flow per cartridge in l/s (cfr) at that position.
 */
public class DBPreset {

    /**
     * Its length sets the size of mN and which columns are read.
     */
    public static final String[] DB_TABLE_PRESET_N = {"0","1","2","3","4","5","6","7","8","9"};

    private final float[] mN;

    private DBPreset(float[] n){
        mN = n;
    }

    /**
     * Returns the internal array itself, so a caller writing into it changes this object.
     */
    public float[] getN(){return mN;}

    public static DBPreset compileFromCursor(Cursor cursor){

        float[] n = new float[DB_TABLE_PRESET_N.length];

        for( int i=0; i<DB_TABLE_PRESET_N.length; i++) {
            // The lookup goes by column name, not by position, so the row reads right whatever
            // order the table stores its columns in; column "4" always lands in n[4].
            n[i] = cursor.getFloat(cursor.getColumnIndex(DBPreset.DB_TABLE_PRESET_N[i])) ;
        }

        return new DBPreset(n);
    }
}
