/*
 * Base for screens that need SinchService. onCreate binds to the service, creating it if needed,
 * and onDestroy unbinds. Subclasses override onServiceConnected, calling super first so the binder
 * is stored before they act.
 */
package com.dorbevik.calls;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

/**
 * A screen bound to SinchService while it lives.
 */
public class SinchBase extends AppCompatActivity implements ServiceConnection {

    private SinchService.SinchServiceInterface mSinchServiceInterface;
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records whether binding succeeded, since unbinding a connection that was never bound
        // throws.
        bound = bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(this);
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mSinchServiceInterface = null;
    }

    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        // Null until onServiceConnected runs and again after a disconnect, so it cannot be used
        // from onCreate.
        return mSinchServiceInterface;
    }
}
