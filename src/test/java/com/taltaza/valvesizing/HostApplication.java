/*
 * Handles the service calls that Robolectric does not carry out itself, so the app's timer service
 * really runs in tests. Binding and starting both post to the main looper, so they take effect
 * only when Host.run idles it, as they would arrive asynchronously on a device. Both share one
 * lazily created service; stopService destroys it, so the next start or bind creates a fresh one.
 */
package com.taltaza.valvesizing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Service.VLTimeVarService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part under Robolectric (named in robolectric.properties): what a device does for the
 * app's own Application and Robolectric does not. It binds the real VLTimeVarService, delivers the
 * app's startService intents to it on the main thread, and destroys it on stopService.
 */
public class HostApplication extends KSBValvesizingApplication {

    private ServiceController<VLTimeVarService> mService;
    /**
     * Grows by one on each start, so every startCommand gets a new start id, as on a device.
     */
    private int mStartId;

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        new Handler(Looper.getMainLooper()).post(() ->
                conn.onServiceConnected(service.getComponent(), service().get().onBind(service)));
        return true;
    }

    @Override
    public ComponentName startService(Intent service) {
        // The app reuses and changes its Intent, so what was sent is copied before delivery.
        Intent sent = new Intent(service);
        // Flags 0 marks a plain start, not a redelivery or a retry.
        new Handler(Looper.getMainLooper()).post(() -> service().withIntent(sent).startCommand(0, ++mStartId));
        return service.getComponent();
    }

    @Override
    public boolean stopService(Intent name) {
        if (mService != null) mService.destroy();
        mService = null;
        return true;
    }

    private ServiceController<VLTimeVarService> service() {
        if (mService == null) mService = Robolectric.buildService(VLTimeVarService.class).create();
        return mService;
    }
}
