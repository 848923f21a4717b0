/*
 * Keeps a shared list of countdown timers and one background thread that counts them down, and
 * exposes them to clients through a binder. A client registers a timer by id with its callback,
 * then arms it with a duration in milliseconds. About every millisecond the thread subtracts the
 * measured elapsed uptime from each armed timer. When a timer reaches zero or below, the thread
 * disarms it and calls that timer's callback with the id. Adding to an empty list starts the
 * thread, and destroyTimeVar stops it and clears the list, which is static and shared by every
 * instance.
 */
package com.taltaza.valvesizing.Service;

import android.os.RemoteException;
import android.os.SystemClock;

import com.taltaza.valvesizing.VLTimeVarServiceCallback;
import com.taltaza.valvesizing.VLTimeVarServiceInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class VLTimeVarServiceImpl extends VLTimeVarServiceInterface.Stub {

    private static final String TAG_LOG         = VLTimeVarServiceImpl.class.getName();
    private VLTimeVarServiceCallback mVLTimeVarServiceCallback;

    // Time Var class
    private static class VLTimeVar {

        public static final long VLTIMEVAR_VALUE_NULL = -1;
        public static final int VLTIMEVAR_ID_NULL = -1;

        private int mId;
        private long mValue;
        /**
         * Client notified with this timer's id when it runs out.
         */
        VLTimeVarServiceCallback mCallback;

        /**
         * Only active timers are counted down; a timer starts inactive and becomes inactive again
         * once it expires.
         */
        boolean mActive;

        private VLTimeVar(int id, long value, VLTimeVarServiceCallback callback, boolean active) {

            this.mId = id;
            this.mValue = value;
            this.mCallback = callback;
            this.mActive = active;
        }

        public static VLTimeVar create(int id, long value, VLTimeVarServiceCallback callback, boolean active) {
            return new VLTimeVar(id, value, callback, active);
        }

        //**** GETTER ****************************************************
        int                      getId           ()                          {return mId;}
        long                     getValue        ()                          {return mValue;}
        VLTimeVarServiceCallback getCallback     ()                          {return mCallback;}
        //****************************************************************

        //**** SETTER ****************************************************
        void setValue   (long    value ) {this.mValue  = value ;}
        void setActive  (boolean active) {this.mActive = active;}
        boolean getActive ()             {return this.mActive;}

        //********* ACCESSORY METHODE **************************************
        boolean checkValueToZero () {return this.mValue <= 0 ? true : false;}
    }

    // Timer thread
    private VLTimeVarThread mVLTimeVarThread;

    // Static list of time variables; binder calls change it while the thread walks it, and each
    // walk goes over a snapshot.
    private static List<VLTimeVar> mTimeVarList = new CopyOnWriteArrayList<VLTimeVar>();

    // Constructor
    public VLTimeVarServiceImpl (){

        // The thread object is made once per instance but only runs after the first timer is
        // added.
        mVLTimeVarThread = new VLTimeVarThread();
    }

    // METHODS
    @Override
    public void addTimeVar(int id, VLTimeVarServiceCallback callback) throws RemoteException {
        // If Array empty, start thread
        if (mTimeVarList.size() == 0) mVLTimeVarThread.start();

        // New timers hold value 0 and stay inactive until startTimeVar. Duplicate ids are kept,
        // and start and delete act only on the first match.
        mTimeVarList.add(VLTimeVar.create(id, 0, callback, false));
    }

    @Override
    public void startTimeVar(int id, long value) throws RemoteException {
        // Arms the first timer whose id matches; an unknown id is ignored. Calling it on a running
        // timer restarts the count from the new value.
        for (VLTimeVar sVLTimeVar : mTimeVarList) {
            if (sVLTimeVar.getId() == id) {
                sVLTimeVar.setValue(value);
                sVLTimeVar.setActive(true);
                break;
            }
        }
    }

    @Override
    public void delTimeVar(int id) throws RemoteException {
        for (VLTimeVar sVLTimeVar : mTimeVarList) {
            if (sVLTimeVar.getId() == id) {
                // The for-each walks a snapshot, so removing from the list is safe here.
                mTimeVarList.remove(sVLTimeVar);
                break;
            }
        }
    }

    @Override
    public void destroyTimeVar() throws RemoteException {
        // Stop thread
        mVLTimeVarThread.stop();

        // Clear list
        mTimeVarList.clear();
    }

    // THREAD
    private static class VLTimeVarThread implements Runnable {

        private Thread mThread;
        private volatile boolean mRunning;

        private long mLastMeasuredTime;
        /**
         * Total ms elapsed since start(), grown by each tick's delta.
         */
        private final AtomicLong mCurrentChronoTime = new AtomicLong();

        /**
         * Sleep between ticks in ms. The real elapsed time comes from uptimeMillis, so a longer
         * sleep still subtracts the true delta.
         */
        private static final long INTERVAL = 1;
        private VLTimeVarServiceCallback mCallback;

        // Start System
        public void start() {
            // The guard turns repeated start calls into no-ops while running. The clock baseline
            // is reset so the first tick's delta counts only from now.
            if (!mRunning) {

                mCurrentChronoTime.set(0);
                mLastMeasuredTime = SystemClock.uptimeMillis();

                mRunning = true;
                mThread = new Thread(this);
                mThread.start();
            }
        }

        // Stop system
        public void stop() {
            // Stopping only clears the volatile flag, so the loop ends after finishing its current
            // sleep and pass over the list.
            if (mRunning) {
                mRunning = false;
                mThread = null;
            }
        }

        public void setCallback(VLTimeVarServiceCallback callback) {
            mCallback = callback;
        }

        // Run Thread
        public void run() {
            while (mRunning) {

                try {
                    // An interrupt is logged and the loop goes on; only mRunning ends it.
                    Thread.sleep(INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                long currentTime = SystemClock.uptimeMillis();
                mCurrentChronoTime.addAndGet(currentTime - mLastMeasuredTime);
                // Example: last 1000 and now 1003 give a diff of 3, so a timer holding 2 drops to
                // -1 and expires.
                long diff = currentTime - mLastMeasuredTime;
                mLastMeasuredTime = currentTime;

                for (VLTimeVar sVLTimeVar : mTimeVarList) {
                    // Is this var is active
                    if (sVLTimeVar.getActive() == true) {

                        // Decrease remaining time
                        sVLTimeVar.setValue(sVLTimeVar.getValue() - diff);

                        // Verify if value is <= 0
                        if (sVLTimeVar.checkValueToZero()) {

                            // Set value to not active
                            sVLTimeVar.setActive(false);

                            try {
                                // The callback comes from the expiring timer, so each timer
                                // notifies its own client. A RemoteException is caught so the loop
                                // keeps serving the other timers.
                                mCallback = sVLTimeVar.getCallback();
                                if (mCallback != null) {
                                    mCallback.elapsedTimeVar(sVLTimeVar.getId());
                                }

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
