/*
 * Shows a status screen while the application prepares, then opens the launch screen if
 * credentials already exist or the login screen if not. On each resume it first checks for a
 * rooted device. If the device is rooted, an error dialog is shown and either answer ends the
 * process; otherwise the activity registers as a readiness listener. onPause unregisters it, so
 * progress and ready notifications arrive only while the activity is in the foreground.
 */
package com.renvaro.selfservice;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renvaro.android.extensions.DialogHelper;
import com.renvaro.android.extensions.FragmentDialogCallbackIfc;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.Root;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SplashScreenActivity extends AppCompatActivity implements ApplicationReadyListener, FragmentDialogCallbackIfc {
    private static final String _tag = "SplashScreenActivity";

    @Override
    public void onApplicationPreparationStateChange(final String message) {
        // The text change is posted to the main thread because views may only be changed there,
        // which lets this callback be invoked from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = (TextView)findViewById(R.id.statusMessage);
                textView.setText(message);
            }
        });
    }

    @Override
    public void onApplicationReady() {
        com.renvaro.utilities.EventLog.addLogEntry(_tag, LogSeverity.Information, "*** Application Ready ***");

        // Unregistering here means this activity receives no further preparation or ready
        // notifications.
        Application.unregisterApplicationReadyListener(this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                NewAuthenticator authenticator = NewAuthenticator.getInstance();

                if(authenticator.getCurrentCredentials() != null){
                    intent = new Intent(SplashScreenActivity.this, LaunchScreenActivity.class);
                } else {
                    intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                }

                startActivity(intent);

                // Finishing removes the splash screen from the back stack, so Back from the next
                // screen does not return here.
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(Boolean.TRUE);

        setContentView(R.layout.activity_main);
    }

    @Override
    public void onDialogFragmentNegativeResult(DialogFragment dialogFragment, int requestCode) {
        // Both dialog answers end the process; the only dialog this activity shows is the
        // rooted-device error.
        System.exit(0);
    }

    @Override
    public void onDialogFragmentPositiveResult(DialogFragment dialogFragment, int requestCode) {
        System.exit(0);
    }

    @Override
    public void onPause() {
        Application.unregisterApplicationReadyListener(this);

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        Root rootCheck = new Root();
        if(rootCheck.isDeviceRooted(this)){
            //Show an error and close the app
            DialogHelper dialogHelper = new DialogHelper(this, this);
            dialogHelper.showError(String.format(getString(R.string.device_rooted), getString(R.string.app_name)));
        } else {

            Application.registerApplicationReadyListener(this);
        }
    }
}
