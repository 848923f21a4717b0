/*
 * Runs an Android service that holds one binder for millisecond countdown timers. Bound clients
 * get that binder, created in onCreate. Intents with one of the action strings call its start,
 * delete or destroy methods. On destroy the timer thread is stopped and the list emptied before
 * the binder is dropped.
 */
package com.taltaza.valvesizing.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 *   Service for object time management
 *   Time values are long values expressed in ms
 */

public class VLTimeVarService extends Service {

    /**
     * The three actions here are matched in onStartCommand, one per binder call.
     */
    public static final String VLTIMEVAR_START_VAR = "com.taltaza.cimberio.action.VLTIMEVAR_START_VAR";
    public static final String VLTIMEVAR_DEL_VAR   = "com.taltaza.cimberio.action.VLTIMEVAR_DEL_VAR";
    public static final String VLTIMEVAR_DESTROY   = "com.taltaza.cimberio.action.VLTIMEVAR_DESTROY";

    /**
     * Extra keys read from start intents; a missing id or value is read as 0.
     */
    public static final String VLTIMEVAR_ID        = "VLTIMEVAR_ID";
    public static final String VLTIMEVAR_VALUE     = "VLTIMEVAR_VALUE";
    public static final String VLTIMEVAR_ADD_VAR   = "com.taltaza.cimberio.action.VLTIMEVAR_ADD_VAR";


    private VLTimeVarServiceImpl mVLTimeVarServiceImpl;

    public VLTimeVarService() { }

    @Override
    public void onCreate() {
        super.onCreate();

        // Create interface
        mVLTimeVarServiceImpl = new VLTimeVarServiceImpl();
    }

    @Override
    public int onStartCommand(Intent _Intent, int flags, int startId) {
        // A null intent does nothing and asks the system not to restart the service.
        if (_Intent == null) return START_NOT_STICKY;

        if (VLTIMEVAR_START_VAR.equals(_Intent.getAction())) {
            try {
                // With both extras missing, the timer with id 0 is armed with value 0 and so
                // expires on the thread's next tick.
                mVLTimeVarServiceImpl.startTimeVar(_Intent.getIntExtra(VLTIMEVAR_ID,0),
                                                   _Intent.getLongExtra(VLTIMEVAR_VALUE,0));

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        else if (VLTIMEVAR_DEL_VAR.equals(_Intent.getAction())) {
            try {
                mVLTimeVarServiceImpl.delTimeVar(_Intent.getIntExtra(VLTIMEVAR_ID,0));

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        else if (VLTIMEVAR_DESTROY.equals(_Intent.getAction())) {
            try {
                mVLTimeVarServiceImpl.destroyTimeVar();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The restart mode is whatever the base Service returns.
        return super.onStartCommand(_Intent, flags, startId);
    }

    public IBinder onBind(Intent intent) {
        return mVLTimeVarServiceImpl;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    // Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();

        // STOP THREAD
        try {
            // Clears the thread's running flag and empties the shared timer list.
            mVLTimeVarServiceImpl.destroyTimeVar();

        } catch (RemoteException e) {
            e.printStackTrace();
        }


        // Destroy interface
        mVLTimeVarServiceImpl = null;
    }
}
