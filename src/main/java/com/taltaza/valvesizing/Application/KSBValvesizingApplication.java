/*
 * Sets up process-wide services for the app: it creates the database model, resets two home-page
 * preferences, and binds to a time-variable service that acts as a repeating poll clock. Once the
 * service connects, a callback is registered for timer id 2 and the timer is started. Each time
 * the timer elapses, the service callback posts a message to a main-thread Handler, which calls
 * timeVarManage. That method re-arms the timer and sends one empty message to every Handler
 * registered through RegisterTimeVarHandler. The class also runs remote requests on an AsyncTask
 * with status codes that callers poll, and subscribes to GPS and network location updates.
 */
package com.taltaza.valvesizing.Application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.Service.VLTimeVarService;
import com.taltaza.valvesizing.VLTimeVarServiceCallback;
import com.taltaza.valvesizing.VLTimeVarServiceInterface;

import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

public class KSBValvesizingApplication extends Application {

    // Application parameters for preferences
    public static final String PREF_NAME = "KSBVALVESIZING_PREFS";

    /**
     * Keys under PREF_NAME. onCreate writes only FRAGMENTSTACK and TABBARINDEX, clearing the stack
     * and setting the index to 255 each time the process starts.
     */
    public static final String PREFS_TAG_HOME_PAGE_DBSTATE = "HOME_PAGE_DBSTATE";
    public static final String PREFS_TAG_HOME_PAGE_FRAGMENTSTACK = "HOME_PAGE_FRAGMENTSTACK";
    public static final String PREFS_TAG_HOME_PAGE_TABBARINDEX = "HOME_PAGE_TABBARINDEX";
    public static final String PREFS_TAG_HOME_PAGE_TABBARINDEXPREV = "HOME_PAGE_TABBARINDEXPREV";

    /**
     * None of these keys is read or written in this class, so the value types stored under them
     * are set by the code that uses them.
     */
    public static final String PREFS_TAG_DB_LANG = "PREFS_TAG_DB_LANG";
    public static final String PREFS_TAG_DB_UMTEMP = "PREFS_TAG_DB_UMTEMP";
    public static final String PREFS_TAG_DB_UMPRESS = "PREFS_TAG_DB_UMPRESS";
    public static final String PREFS_TAG_DB_UMFLOW = "PREFS_TAG_DB_UMFLOW";
    public static final String PREFS_TAG_DB_UMPOWER = "PREFS_TAG_DB_UMPOWER";
    public static final String PREFS_TAG_DB_FLUID = "PREFS_TAG_DB_FLUID";

    public static final String PREFS_TAG_DB_PREFS_DINDPCVVMODELLOFIRST = "PREFS_TAG_DB_PREFS_DINDPCVVMODELLOFIRST";
    public static final String PREFS_TAG_DB_PREFS_DINDPCVVMODELLOSECOND = "PREFS_TAG_DB_PREFS_DINDPCVVMODELLOSECOND";
    public static final String PREFS_TAG_DB_PREFS_DINPICVMODELLOFIRST = "PREFS_TAG_DB_PREFS_DINPICVMODELLOFIRST";
    public static final String PREFS_TAG_DB_PREFS_DINPICVMODELLOSECOND = "PREFS_TAG_DB_PREFS_DINPICVMODELLOSECOND";
    public static final String PREFS_TAG_DB_PREFS_DINCFRVMODELLOFIRST = "PREFS_TAG_DB_PREFS_DINCFRVMODELLOFIRST";
    public static final String PREFS_TAG_DB_PREFS_DINCFRVMODELLOSECOND = "PREFS_TAG_DB_PREFS_DINCFRVMODELLOSECOND";
    public static final String PREFS_TAG_DB_PREFS_STAVARMODELLOFIRST = "PREFS_TAG_DB_PREFS_STAVARMODELLOFIRST";
    public static final String PREFS_TAG_DB_PREFS_STAVARMODELLOSECOND = "PREFS_TAG_DB_PREFS_STAVARMODELLOSECOND";
    public static final String PREFS_TAG_DB_PREFS_STAFIXMODELLOFIRST = "PREFS_TAG_DB_PREFS_STAFIXMODELLOFIRST";
    public static final String PREFS_TAG_DB_PREFS_STAFIXMODELLOSECOND = "PREFS_TAG_DB_PREFS_STAFIXMODELLOSECOND";
    public static final String PREFS_TAG_DB_PREFS_STAMSMODELLOFIRST = "PREFS_TAG_DB_PREFS_STAMSMODELLOFIRST";
    public static final String PREFS_TAG_DB_PREFS_STAMSMODELLOSECOND = "PREFS_TAG_DB_PREFS_STAMSMODELLOSECOND";
    public static final String PREFS_TAG_DB_PREFS_STAFIXDPMIN = "PREFS_TAG_DB_PREFS_STAFIXDPMIN";
    public static final String PREFS_TAG_DB_PREFS_STAFIXDPMAX = "PREFS_TAG_DB_PREFS_STAFIXDPMAX";

    // Application parameters for request to remote

    private static final String REMOTE_REQ_LOGOINFO = "REMOTE_REQ_LOGOINFO";
    /**
     * Request tags are passed as params[0] to RemoteConnectionAsyncTask and compared ignoring
     * case. A LOADIMAGE request must also carry the image file as params[1].
     */
    private static final String REMOTE_REQ_LOADIMAGE = "REMOTE_REQ_LOADIMAGE";
    /**
     * Holds only the most recently started task. Each request method replaces it with a new
     * instance, because an AsyncTask can be executed only once.
     */
    private RemoteConnectionAsyncTask mRemoteConnectionAsyncTask;

    // Application parameters for handling Time Var for remote comunication
    private static long PollTime = 500;
    private static final long POLLTIME = 500;
    /**
     * The same id must be used when registering the callback, when starting the timer and in the
     * timeVarManage switch. Ticks carrying any other id are ignored.
     */
    private static final int VL_TIMEVAR_REMOTEPOLL = 2;
    /**
     * Static, so the list is shared by every instance. Handlers are notified in insertion order,
     * and a Handler added twice gets two messages per tick.
     */
    private static List<Handler> mTimeVarHandler = new LinkedList<Handler>();

    // Application parameters for handling Logo requests
    private static int RemoteReqLogoInfoState = 0;
    /**
     * The two Complete methods return one of these codes and then reset the stored state to
     * INPROGRESS (0).
     */
    public static final int REMOTE_REQ_STATE_INPROGRESS = 0;
    public static final int REMOTE_REQ_STATE_COMPLETEOK = 1;
    public static final int REMOTE_REQ_STATE_ERROR = 255;

    private static int RemoteReqLoadImageState = 0;

    private final static String TAG_LOG = KSBValvesizingApplication.class.getName();

    // Database control
    public DBModel DB;

    private Socket mMachineSocket = null;
    private byte[] mMachineSocketWBuf = new byte[2048];
    private byte[] mMachineSocketRBuf = new byte[2048];
    private int mMachineSocketWBufCount = 0;
    private int mMachineSocketRBufCount = 0;

    /**
     * Set in onServiceConnected and set back to null on an unexpected disconnect. Nothing here
     * binds again afterwards.
     */
    private VLTimeVarServiceInterface mVLTimeVarServiceInterface;
    /**
     * One Intent is reused for binding, the first start and every restart. putExtra overwrites the
     * id and value each time, so no extras pile up.
     */
    private Intent serviceintentVLTimeVar;
    /**
     * Built during field initialisation, which runs on the main thread, so the no-argument Handler
     * is tied to the main Looper and timeVarManage runs there.
     */
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before binding, so the database is ready before any timer tick can reach
        // registered handlers.
        DB = DBModel.create(getApplicationContext());

        serviceintentVLTimeVar = new Intent(KSBValvesizingApplication.this, VLTimeVarService.class);
        // The bind completes asynchronously. The timer is not running until onServiceConnected
        // fires, some time after onCreate returns.
        bindService(serviceintentVLTimeVar, mConnection1, Context.BIND_AUTO_CREATE);

        SharedPreferences.Editor ed = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
        ed.putString(PREFS_TAG_HOME_PAGE_FRAGMENTSTACK, "");
        ed.putInt(PREFS_TAG_HOME_PAGE_TABBARINDEX, 255);
        // commit writes synchronously and returns a success flag, which is ignored here.
        ed.commit();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // onServiceConnected also started the service with startService, so unbinding alone would
        // leave it running. stopService ends that started state.
        unbindService(mConnection1);
        stopService(serviceintentVLTimeVar);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    //*********************************************************************************
    //*                                                                               *
    //*             HANDLE TIME VARS FUNCTIONS                                        *
    //*                                                                               *
    //*********************************************************************************

    private ServiceConnection mConnection1 = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface returns a proxy when the binder belongs to another process, and the
            // local object otherwise.
            mVLTimeVarServiceInterface = VLTimeVarServiceInterface.Stub.asInterface(service);
            try {
                // Registo callback per applicazione myApp vl timevar
                mVLTimeVarServiceInterface.addTimeVar(VL_TIMEVAR_REMOTEPOLL, mVLTimeVarServiceCallback);
                // Start
                serviceintentVLTimeVar.setAction("com.taltaza.cimberio.action.VLTIMEVAR_START_VAR");
                serviceintentVLTimeVar.putExtra("VLTIMEVAR_ID", VL_TIMEVAR_REMOTEPOLL);
                serviceintentVLTimeVar.putExtra("VLTIMEVAR_VALUE", PollTime);
                // Sends the same action, id and PollTime value that timeVarManage sends to re-arm
                // the timer.
                startService(serviceintentVLTimeVar);
            } catch (RemoteException e) {
                // If registration fails, the start request is skipped and no ticks ever arrive.
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.e(TAG_LOG, "Service has unexpectedly disconnected");
            mVLTimeVarServiceInterface = null;
        }
    };
    private VLTimeVarServiceCallback mVLTimeVarServiceCallback = new VLTimeVarServiceCallback.Stub() {

        @Override
        public void elapsedTimeVar(int timevarid) throws RemoteException {
            // This callback may run off the main thread, so it only forwards the id (what 0, arg1
            // = timevarid) to the main-thread Handler.
            Message msg1 = mElapsedTimeVarHandler.obtainMessage(0);
            msg1.arg1 = timevarid;
            mElapsedTimeVarHandler.sendMessage(msg1);
        }
    };

    /**
     * Static and holding a WeakReference, so a message still queued does not keep a strong
     * reference to the application object.
     */
    private static class ElapsedTimeVarHandler extends Handler {
        private WeakReference<KSBValvesizingApplication> mActivityRef;

        public ElapsedTimeVarHandler(KSBValvesizingApplication activity) {
            mActivityRef = new WeakReference<KSBValvesizingApplication>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final KSBValvesizingApplication activity = mActivityRef.get();
            // If the application object has been collected, the tick is dropped.
            if (activity != null) {
                activity.timeVarManage(msg.arg1);
            }

        }
    }

    public void RegisterTimeVarHandler(Handler timevar) {
        mTimeVarHandler.add(timevar);
    }

    /**
     * LinkedList.remove removes only the first matching entry. A Handler registered twice needs
     * two calls.
     */
    public void UnRegisterTimeVarHandler(Handler timevar) {
        mTimeVarHandler.remove(timevar);
    }

    /**
     * Handles each elapsed tick, and the timer is restarted on every tick. For example, id 2
     * restarts the timer with PollTime 500, and with three registered Handlers each receives one
     * message with what 0. A tick with any other id does neither.
     */
    public void timeVarManage(int timevarid) {
        switch (timevarid) {
            case VL_TIMEVAR_REMOTEPOLL:
                serviceintentVLTimeVar.setAction("com.taltaza.cimberio.action.VLTIMEVAR_START_VAR");
                serviceintentVLTimeVar.putExtra("VLTIMEVAR_ID", VL_TIMEVAR_REMOTEPOLL);
                serviceintentVLTimeVar.putExtra("VLTIMEVAR_VALUE", PollTime);
                startService(serviceintentVLTimeVar);
                // sendMessage only enqueues, so a Handler that registers or unregisters from
                // inside handleMessage does so after this loop has finished.
                for (Handler elem : mTimeVarHandler) {
                    Message msg = elem.obtainMessage(0);
                    elem.sendMessage(msg);
                }
                break;

            default:
                break;
        }
    }

    //*********************************************************************************
    //*                                                                               *
    //*             REMOTE CONNECTION ASYNCTASK                                       *
    //*                                                                               *
    //*********************************************************************************
    private class RemoteConnectionAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // If params is empty, this throws before any request runs.
            String request = params[0];
            // Cancellation is checked only once, before dispatching the request.
            if (isCancelled() == false) {
                if (request.equalsIgnoreCase(REMOTE_REQ_LOGOINFO)) {
                    applicationLogoInfo();
                } else if (request.equalsIgnoreCase(REMOTE_REQ_LOADIMAGE)) {
                    String imagefile = params[1];
                    applicationLoadImage(imagefile);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    //*********************************************************************************
    //*                                                                               *
    //*             APPLICATION - REQUEST TO REMOTE DEVICE                            *
    //*                                                                               *
    //*********************************************************************************
    // Update Application Logo Info
    public void applicationLogoInfoRequest() {
        mRemoteConnectionAsyncTask = new RemoteConnectionAsyncTask();
        mRemoteConnectionAsyncTask.execute(REMOTE_REQ_LOGOINFO);
        // The state is set after execute, and both happen on the calling thread before the result
        // is polled.
        RemoteReqLogoInfoState = REMOTE_REQ_STATE_INPROGRESS;
    }

    /**
     * Returns the current state and then resets it to INPROGRESS, so a result is reported only
     * once. If the state is 1, this call returns 1 and the next returns 0.
     */
    public int applicationLogoInfoRequestComplete() {
        int state = RemoteReqLogoInfoState;
        RemoteReqLogoInfoState = REMOTE_REQ_STATE_INPROGRESS;
        return state;
    }

    private void applicationLogoInfo() {

    }

    // Update Application Logo Image
    public void applicationLoadImageRequest(String imagefile) {
        mRemoteConnectionAsyncTask = new RemoteConnectionAsyncTask();
        mRemoteConnectionAsyncTask.execute(REMOTE_REQ_LOADIMAGE, imagefile);
        RemoteReqLoadImageState = REMOTE_REQ_STATE_INPROGRESS;
    }

    /**
     * Same read-and-reset pattern as applicationLogoInfoRequestComplete, applied to the image
     * request state.
     */
    public int applicationLoadImageRequestComplete() {
        int state = RemoteReqLoadImageState;
        RemoteReqLoadImageState = REMOTE_REQ_STATE_INPROGRESS;
        return state;
    }

    private void applicationLoadImageFromRemote() {

    }

    private void applicationLoadImage(String imagefile) {

    }

    //*********************************************************************************
    //*                                                                               *
    //*             GPS/NETWORK LOCATION FUNCTIONS                                    *
    //*                                                                               *
    //*********************************************************************************
    /**
     * One listener per provider for the whole application, so a repeated LocationEnable() replaces
     * its earlier request instead of adding another subscription.
     */
    private final LocationListener locationGPSListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            LocationUpdateGPS(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private final LocationListener locationNETWORKListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            LocationUpdateNETWORK(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Subscribes both listeners if at least one provider is enabled. requestLocationUpdates with a
     * plain listener delivers updates on the calling thread's Looper, so this must be called from
     * a thread that has one, and the location permission must be granted.
     */
    public void LocationEnable() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager locationMgr;

        locationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            // Any exception from the provider check leaves the flag false, as if that provider
            // were disabled.
            gps_enabled = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (gps_enabled || network_enabled) {
            // A minimum time of 0 and a minimum distance of 0 ask for every update the provider
            // produces. Both providers are requested even when only one of them is enabled.
            locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0,
                    0,
                    locationGPSListener);
            locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0,
                    0,
                    locationNETWORKListener);

            // getLastKnownLocation returns null when the provider has no cached fix, so both
            // values may be null.
            Location locationGP = locationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationNP = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // IN CASO SERVE I DATI DELL'ULTIMA POSIZIONE NOTA !!!!

        }
    }

    private void LocationUpdateGPS(Location location) {

    }

    private void LocationUpdateNETWORK(Location location) {

    }

}
