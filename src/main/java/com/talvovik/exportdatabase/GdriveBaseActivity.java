package com.talvovik.exportdatabase;

import android.app.Activity;
import android.os.Bundle;

import apps.util.Log;
import apps.util.Toaster;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

/**
 * Base of the Drive screens: connects the Drive client while the screen is in front and calls
 * onConnected once it is connected, which is where the subclasses start their work.
 */
public abstract class GdriveBaseActivity extends Activity implements GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onResume() {
        super.onResume();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("GoogleApiClient connected");
    }

    public void showMessage(String message) {
        new Toaster(this).popBurntToast(message);
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
}
