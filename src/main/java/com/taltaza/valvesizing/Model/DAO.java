/*
 * Keeps a prebuilt SQLite database in the app's database folder and opens it. open() copies the
 * file from the assets when it is missing, then recopies it and stamps DB_VERSION whenever the
 * stored user version differs. Because context and handle are shared statics, open() must run
 * after get() and before drop(), query() or the stub writes, all of which use the handle. query()
 * returns whole rows, which the entity classes read through compileFromCursor.
 */
package com.taltaza.valvesizing.Model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.io.File;
import java.io.IOError;

public class DAO {

    private static final String DB_NAME                         = "KSBDataBase.db";
    private static final String DB_NAME_IN_ASSET                = "ksb.db";
    private static final int    DB_CREATE_STATEMENT             = R.raw.schema_create;
    private static final int    DB_DROP_STATEMENT               = R.raw.schema_drop;
    /**
     * open() compares this with the file's user version, so raising it makes the next open()
     * replace the device file with the asset copy.
     */
    private static final int    DB_VERSION                      = 3;


    /**
     * These are static, so every DAO shares one context and one handle. Each get() builds a new
     * instance, which closes the shared handle and sets it back to null.
     */
    private static Context mCtx;
    private static SQLiteDatabase mDB;

    public static synchronized DAO get(Context ctx){
        return new DAO(ctx);
    }

    private DAO(Context ctx) {
        mCtx = ctx;
        close();
        mDB = null;
    }

    public void open(){

        // The file is checked only when no open handle exists; if it is missing, it is filled from
        // the assets before opening.
        if(!(mDB!=null && mDB.isOpen())){
            if(!dbIsPresent()) {
                dbCopyFromAsset();
            }
        }
        // A handle that is still open is released before the new one replaces it.
        this.close();
        mDB = mCtx.openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE,null);
        // On a version mismatch the file is closed, deleted and copied again, then DB_VERSION is
        // stored so later opens keep the file.
        if (mDB.getVersion()!=DB_VERSION){
            this.close();
            dbCopyFromAsset();
            mDB = mCtx.openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE,null);
            mDB.setVersion(DB_VERSION);

        }
    }

    public void close(){
        if(mDB != null)
            mDB.close();
    }

    public boolean dbIsPresent(){
        File f = new File(mCtx.getDatabasePath(DB_NAME).toString());
        return f.exists();
    }

    public void dbCopyFromAsset(){

        // The folder is found by cutting "/" plus DB_NAME off the database path; mkdir creates
        // only that last level and does nothing if it exists.
        File dir = new File(mCtx.getDatabasePath(DB_NAME).toString().replace("/"+DB_NAME,""));
        dir.mkdir();
        File oldK = new File(mCtx.getDatabasePath(DB_NAME).toString());
        // The old file is removed first so the copy writes into an empty target.
        oldK.delete();
        VLUtils.CopyAssetsFileToFile(mCtx, DB_NAME_IN_ASSET, mCtx.getDatabasePath(DB_NAME).toString());

    }


    public void create()
    {
        try
        {
            String sql = VLUtils.loadStringFromRawResource(mCtx.getResources(),
                    DB_CREATE_STATEMENT);

            // Creates DB_NAME at DB_VERSION and runs each semicolon-separated statement from the
            // raw schema resource on its own handle, not on mDB.
            DatabaseUtils.createDbFromSqlStatements(mCtx, DB_NAME, DB_VERSION, sql);

        } catch (IOError e)
        {
            e.printStackTrace();
        }
    }

    public void drop()
    {
        String sql = VLUtils.loadStringFromRawResource(mCtx.getResources(),
                DB_DROP_STATEMENT);
        // The handle must already be open; the whole script is passed to a single execSQL call.
        mDB.execSQL(sql);
    }


    //****************************************** Operazioni di Insert ed update *************************************************************************

    // The following operations are not implemented: they always return -1


    public long insert(DBCartucce cartucce)
    {
        // This throws NullPointerException if open() has not run, because get() leaves the handle
        // null.
        mDB.isOpen();
        return -1L;
    }

    public long insert1(DBCartucce cartucce)
    {
        mDB.isOpen();
        return -1L;
    }

    public int deleteById(long id)
    {
        mDB.isOpen();
        return -1;
    }

    public int updateById(DBCartucce cartucce)
    {
        mDB.isOpen();
        return -1;
    }





    // **************************************** query generico ********************************

    public Cursor query(String tabName, String where, String whereArgs[])
    {
        // Null columns select every column, which compileFromCursor in each entity needs. A closed
        // handle returns null, and the caller must close any cursor it receives.
        boolean isOpen = mDB.isOpen();
        if(isOpen)
            return mDB.query(tabName, null, where, whereArgs, null, null, null);
        else
            return null;
    }



}
