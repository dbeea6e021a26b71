/*
 * Screen that uploads the logs on a background thread as soon as it is created, shows progress
 * while that runs, and offers retry or email when the upload fails. onCreate restores the message
 * from saved state or intent extras, then uploadLogs starts the worker. The worker reports back
 * through onLogThreadComplete, which moves to the UI thread and either finishes the screen or logs
 * the error and shows the failure controls. _logUploadThread is shared between the worker and the
 * UI thread, and is cleared when the work completes or when onStop interrupts it.
 */
package com.renvaro.selfservice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvaro.android.extensions.ActivityBase;
import com.renvaro.business.LogUploader;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class UploadLogsActivity extends ActivityBase {
    /**
     * The same key is used for the incoming intent extra and for saved instance state, so the
     * message survives recreation of the activity.
     */
    public static final String MessageExtra = "message";
    private static final String _tag = UploadLogsActivity.class.getName();

    /**
     * Volatile because the worker thread clears it while onStop reads it on the UI thread.
     */
    private volatile Thread _logUploadThread;
    private String _message = "";

    @SuppressWarnings("UnusedParameters")
    public void cancelButton_clicked(View view) {
        finish();
    }

    @SuppressWarnings("UnusedParameters")
    public void emailLogsButton_clicked(View view) {
        // finish follows as soon as emailLogs returns, whatever the email step did.
        emailLogs();
        finish();
    }

    private void emailLogs() {
        EventLog.archiveLog();

        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        // Falls back to "Unknown" when no user is signed in, and the same name goes into both the
        // subject and the body.
        String userName = "Unknown";

        if (credentials != null)
            userName = credentials.getUserName();

        LogUploader.emailLog(this, null,
                getString(R.string.email_logs_subject, userName),
                getString(R.string.email_logs_message, userName));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_logs);

        // On recreation the saved state takes precedence over the original extras, and either one
        // may be null.
        Bundle stateOrParams = savedInstanceState == null
                ? getIntent().getExtras()
                : savedInstanceState;

        loadState(stateOrParams);
        uploadLogs();
    }

    public void onLogThreadComplete(final boolean success, final Throwable e) {
        // Cleared on the worker thread before the UI work is posted, so a later onStop finds no
        // thread to interrupt.
        _logUploadThread = null;

        // Called from the worker thread, so the outcome is posted to the UI thread before any
        // views are touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    onLogsSent();
                } else {
                    onLogUploadFailed(e);
                }
            }
        });
    }

    public void onLogUploadFailed(Throwable e) {
        EventLog.logException(_tag, e);
        // Passing false hides the progress and the message, and shows the error text and the retry
        // and email buttons.
        setControlState(false);
    }

    public void onLogsSent() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MessageExtra, _message);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Copied to a local so that the worker clearing the field at the same moment cannot leave
        // a null to interrupt.
        Thread uploadThread = _logUploadThread;
        if (uploadThread == null)
            return;

        com.renvaro.utilities.EventLog.addLogEntry("1stTouch", LogSeverity.Information, "Interrupting log upload thread");
        // An interrupt only requests a stop, and the worker may still go on to call
        // onLogThreadComplete.
        uploadThread.interrupt();
        _logUploadThread = null;
    }

    @SuppressWarnings("UnusedParameters")
    public void retryButton_clicked(View view) {
        // Starts a fresh worker and overwrites the field with the new thread.
        uploadLogs();
    }

    /**
     * true shows progress and message and hides error, retry and email, while false shows the
     * reverse set. The work is posted, so any thread may call this.
     */
    public void setControlState(final boolean inProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View progress = findViewById(R.id.progress);
                View message = findViewById(R.id.message);
                View errorMessage = findViewById(R.id.error_message);
                View retry = findViewById(R.id.retry);
                View emailLogs = findViewById(R.id.email_logs);

                setViewVisible(progress, inProgress);
                setViewVisible(message, inProgress);
                setViewVisible(errorMessage, !inProgress);
                setViewVisible(retry, !inProgress);
                setViewVisible(emailLogs, !inProgress);

                // Re-applies the stored message whenever the progress view is shown again, for
                // example on retry.
                if (inProgress)
                    setMessage(_message);
            }
        });
    }

    public void setMessage(final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView view = (TextView) findViewById(R.id.message);

                // A null or empty value leaves the layout's existing text untouched, so the
                // default text stays when no message was passed in.
                if (view != null && !StringUtility.isNullOrEmpty(value)) {
                    view.setText(value);
                }
            }
        });
    }

    public void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadState(Bundle stateOrParams) {
        if (stateOrParams != null && stateOrParams.containsKey(MessageExtra)) {
            // The "" default is overwritten only when the key is present.
            _message = stateOrParams.getString(MessageExtra);
        }

        setMessage(_message);
    }

    private void uploadLogs() {
        _logUploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Called from the worker thread, which works because setControlState posts its
                    // changes to the UI thread.
                    setControlState(true);
                    // The steps run in order: upload, archive, then upload again. Any Throwable
                    // from any step skips the remaining steps and takes the failure path.
                    LogUploader.uploadLog();
                    EventLog.archiveLog();
                    LogUploader.uploadLog();
                } catch (Throwable e) {
                    onLogThreadComplete(false, e);
                    return;
                }

                // Reached only when all three steps returned normally.
                onLogThreadComplete(true, null);
            }
        });

        com.renvaro.utilities.EventLog.addLogEntry("1stTouch", LogSeverity.Information, "Starting log upload thread");
        _logUploadThread.start();
    }
}
