/*
 * Runs a UserLoginTask for the user name the Application reports and the typed password on a
 * single background thread, one attempt at a time, gated by loginTask being non-null. On success
 * the login result is turned into credentials for NewAuthenticator under LoginFunctions'
 * attempt-in-progress flag, the event is logged, the inactivity timeout is reset and the activity
 * finishes. On failure the error is mapped to one of three messages and Continue is enabled again.
 * View changes from the task's callbacks are posted with runOnUiThread.
 */
package com.renvaro.selfservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaro.business.UserLoginResult;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.LoginFunctions;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.auth.UserLoginTask;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.NonRetryableAuthException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asked for by Application.checkIfInactivityPasswordPromptRequired when the user has been away for
 * longer than the server's auto log-out period: the signed-in user enters the password again, which
 * re-runs the sign-in for that user. A successful sign-in resets the inactivity timestamp and
 * returns to the screen underneath; Log out clears the user and goes to the login screen.
 */
public class ReauthenticateActivity extends AppCompatActivity {
    private static final String TAG = "ReauthenticateActivity";

    /**
     * A single thread means attempts run one after another; it is shut down in onDestroy, which
     * lets a running task finish but accepts no more.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private EditText passwordView;
    private TextView errorView;
    /**
     * Set when an attempt starts and cleared on the UI thread once its result has been handled;
     * while set, taps on Continue are ignored.
     */
    private UserLoginTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reauthenticate);

        final Application application = (Application) getApplication();
        ((TextView) findViewById(R.id.reauthenticate_user_name)).setText(application.getUsername());
        passwordView = (EditText) findViewById(R.id.reauthenticate_password);
        errorView = (TextView) findViewById(R.id.reauthenticate_error);

        findViewById(R.id.reauthenticate_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignIn(application);
            }
        });
        findViewById(R.id.reauthenticate_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved user is cleared before the login screen starts.
                application.clearSavedUser();
                // NEW_TASK with CLEAR_TASK empties the current task, so Back from the login screen
                // cannot reach the screens behind this prompt.
                startActivity(new Intent(ReauthenticateActivity.this, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
    }

    /**
     * The prompt can't be dismissed: Back leaves the app instead of returning to the screen it
     * covers.
     */
    @Override
    public void onBackPressed() {
        // true lets the task move back even when this activity is not the task's root.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        threadPool.shutdown();
        super.onDestroy();
    }

    private void attemptSignIn(final Application application) {
        // A tap while an attempt is under way returns here.
        if (loginTask != null) {
            return;
        }

        String password = passwordView.getText().toString();
        // An empty password gets the same message as a wrong one, and no sign-in is started.
        if (TextUtils.isEmpty(password)) {
            showError(R.string.login_authentication_failed_message);
            return;
        }

        errorView.setVisibility(View.GONE);
        // Continue stays disabled until onFailure enables it again or the activity finishes.
        findViewById(R.id.reauthenticate_continue).setEnabled(false);

        // The task's callbacks reach the views only through runOnUiThread.
        loginTask = new UserLoginTask(getApplicationContext(), application.getUsername(), password, null, null) {
            @Override
            public void onPostExecute(final UserLoginResult result) {
                if (result.isSuccess()) {
                    // The flag is set before the credentials are built and cleared by either
                    // readiness callback, or by the catch below.
                    LoginFunctions.setAttemptInProgress(true);
                    try {
                        NewUserCredentials credentials = LoginFunctions.createCredentialsFromLoginResult(result,
                                new NewUserCredentials.CredentialReadinessListener() {
                                    @Override
                                    public void onCredentialsReady(NewUserCredentials newUserCredentials) {
                                        NewAuthenticator.getInstance().setCurrentCredentials(newUserCredentials, true);
                                        LoginFunctions.setAttemptInProgress(false);
                                    }

                                    @Override
                                    public void onCredentialsLoadFailure(NewUserCredentials newUserCredentials) {
                                        NewAuthenticator.getInstance().setCurrentCredentials(newUserCredentials, false);
                                        LoginFunctions.setAttemptInProgress(false);
                                    }
                                });
                        // The new credentials are installed at once; the readiness callbacks call
                        // setCurrentCredentials again with their outcome.
                        NewAuthenticator.getInstance().setCurrentCredentials(credentials);
                    } catch (AuthenticationOperationException e) {
                        // The flag is cleared and the error takes the same path as a failed
                        // sign-in; the return skips the log entry, the timeout reset and finish.
                        LoginFunctions.setAttemptInProgress(false);
                        onFailure(new UserLoginResult(e));
                        return;
                    }

                    EventLog.addLogEntry(TAG, LogSeverity.Information, "Password re-entered after inactivity");
                    // A suspending reset also replaces a forced prompt (-2) with the current time.
                    application.resetInactivityTimeout(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared on the UI thread, the thread on which attemptSignIn checks
                            // it.
                            loginTask = null;
                            finish();
                        }
                    });
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onCancelled() {
            }
        };
        // Queued on the single-thread pool rather than run here on the UI thread.
        threadPool.execute(loginTask);
    }

    private void onFailure(UserLoginResult result) {
        Throwable error = result.getError();
        // The non-retryable wrapper is unwrapped so that its cause picks the message.
        if (error instanceof NonRetryableAuthException)
            error = error.getCause();

        final int message;
        // An error code LoginFunctions counts as an authentication failure means a wrong password;
        // an error of neither fault type, null included, means a connection problem; any other
        // fault gives system_error. For example, a ServiceFaultException with another code ends in
        // system_error.
        if (error instanceof ServiceFaultException
                && LoginFunctions.isErrorCodeAnAuthenticationFailure(((ServiceFaultException) error).getFault().getErrorCode())) {
            message = R.string.login_authentication_failed_message;
        } else if (!(error instanceof FaultException) && !(error instanceof ServiceFaultException)) {
            message = R.string.connection_error_without_data;
        } else {
            message = R.string.system_error;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginTask = null;
                // Enabled again so the user can retry; loginTask was cleared just before, so the
                // next tap starts a new attempt.
                findViewById(R.id.reauthenticate_continue).setEnabled(true);
                showError(message);
            }
        });
    }

    private void showError(int message) {
        // setText with an int looks up the string resource.
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }
}
