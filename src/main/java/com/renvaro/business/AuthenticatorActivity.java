/*
 * Runs the account sign-in screen for the account authenticator: it reads the mode from the
 * launching intent, collects a user name and password, and runs each login attempt as a
 * UserLoginTask on a background thread pool while a progress dialog is shown. Results come back to
 * onAuthenticationResult. That method either returns account data to the caller, or starts
 * AdditionalVerificationActivity and retries with its code, or opens the configured client-error
 * screen, or shows an error. The mode flags set by loadFromIntent drive the title, the message,
 * whether the name can be edited and how a successful login is finished.
 */
package com.renvaro.business;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaro.android.extensions.AccountAuthenticatorActivityBase;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.LoginFunctions;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.auth.UserLoginTask;
import com.renvaro.common.QualifiedUserName;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthenticatorActivity extends AccountAuthenticatorActivityBase {

    /**
     * Compared by exact string equality with the innermost exception message in
     * translateErrorMessage; any other wording is shown as received.
     */
    private static final String LogonFailureUnknownUserOrBadPassword = "Logon failure: unknown user or bad password";
    private static final int ADDITIONAL_VERIFICATION_ACTIVITY_REQUEST_CODE = 1;
    /**
     * The login attempt in flight, or null once it finishes or is cancelled. Each task's
     * onPostExecute compares itself with this field, so a result from an attempt that has since
     * been replaced or cleared is dropped.
     */
    private volatile UserLoginTask _authTask = null;
    private ProgressDialog _progressDialog = null;
    /**
     * Each login attempt, including verification retries, is executed here rather than on the UI
     * thread.
     */
    private ExecutorService _threadPool = Executors.newCachedThreadPool();
    private Boolean _confirmCredentials = false;

    private EditText _passwordEditView;
    private EditText _usernameEditView;
    private CheckBox _showPasswordCheckbox;
    /**
     * True when the launching intent had no user name; together with _confirmCredentials this
     * picks create, confirm or update mode.
     */
    protected boolean _requestNewAccount = false;
    private QualifiedUserName _username;
    private TextView _errorTextView;

    private TextView _messageTextView;
    /**
     * Opaque state from a result or intent that needs extra verification; it is sent back with the
     * verification code on the retry.
     */
    private String _state;

    private void showError(int id) {
        showError(getString(id));
    }

    /**
     * Posts to the UI thread so task callbacks can call it. The inline error label is used only
     * when it exists and is visible; otherwise the dialog helper shows the message.
     */
    private void showError(final String error) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // show error
                if (_errorTextView == null
                        || _errorTextView.getVisibility() != View.VISIBLE)
                    getDialogHelper().showError(error);
                else {
                    _errorTextView.setText(error);
                }
            }
        });
    }

    /**
     * The name is editable only when creating a new account outside confirm mode; in every other
     * mode the prefilled name is fixed.
     */
    private boolean canEditUserName() {
        return _requestNewAccount && !_confirmCredentials;
    }

    /**
     * Used in confirm mode: stores the password that just succeeded against the existing account,
     * then returns the confirmed flag and closes the screen.
     */
    private void finishConfirmCredentials(UserLoginResult result, boolean confirmed) {
        NewAuthenticator.getInstance().getAccountManagementUtils().updatePasswordForAccount(
                result.getUserName(), result.getPassword());
        finish(confirmed, true);
    }

    /**
     * Used for a new or updated login: builds credentials from the result and registers a listener
     * that installs them as the current credentials, flagged true once they are ready and false if
     * they fail to load. If building throws, the caller gets a cancelled result and no message is
     * shown; otherwise it gets the account name and the configured account type.
     */
    private void finishLogin(UserLoginResult result) {
        String userName = result.getUserName().toString();

        final String accountType = NewAuthenticator.getInstance()
                .getAuthenticationConfig().getAccountTypeName();

        AuthenticationOperationException error = null;
        try {
            LoginFunctions.createCredentialsFromLoginResult(result,
                    new NewUserCredentials.CredentialReadinessListener() {

                        @Override
                        public void onCredentialsLoadFailure(NewUserCredentials sender) {
                            NewAuthenticator.getInstance().setCurrentCredentials(sender, false);
                        }

                        @Override
                        public void onCredentialsReady(NewUserCredentials sender) {
                            NewAuthenticator.getInstance().setCurrentCredentials(sender, true);
                        }
                    });
        } catch (AuthenticationOperationException e) {
            error = e;
        }

        if (error == null)
            finish(userName, accountType);
        else
            finish(null, null);
    }

    /**
     * Reports a boolean confirmation through both the authenticator response and the activity
     * result; the activity is closed only when finishResult is true.
     */
    private void finish(boolean confirmed, boolean finishResult) {
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, confirmed);
        this.setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);

        if (finishResult)
            finish();
    }

    /**
     * A null user name means failure: RESULT_CANCELED with an intent carrying no extras. Otherwise
     * the account name and type are returned with RESULT_OK. Either way the activity closes.
     */
    private void finish(String userName, String accountType) {
        Intent intent = new Intent();
        if (userName == null) {
            this.setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_CANCELED, intent);
        } else {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, userName);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            this.setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Follows the cause chain to its innermost exception, stopping when a cause points to itself,
     * and reports that one: its translated message, or toString when the message is empty.
     * Example: a wrapper whose cause carries the text in LogonFailureUnknownUserOrBadPassword
     * yields the localised unknown-user string.
     */
    private String getErrorStringFromThrowable(Throwable throwable) {

        if (throwable.getCause() != null && throwable.getCause() != throwable)
            return getErrorStringFromThrowable(throwable.getCause());
        else if (!StringUtility.isNullOrEmpty(throwable.getMessage()))
            return translateErrorMessage(throwable.getMessage());
        else
            return throwable.toString();
    }

    private void hideProgress() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * When a user name came with the intent, focus starts on the password; in create mode
     * initialiseUsername takes focus instead.
     */
    private void initialisePassword() {
        if (!_requestNewAccount)
            _passwordEditView.requestFocus();
    }

    /**
     * The password starts masked; the checkbox handler unmasks it later.
     */
    private void initialiseShowPassword() {
        showPassword(false);
    }

    private void initialiseUsername() {
        if (_username != null
                && !StringUtility.isNullOrEmpty(_username.getUserName())) {
            _usernameEditView.setText(_username.getUserName());
        }

        _usernameEditView.setEnabled(canEditUserName());
        if (_requestNewAccount)
            _usernameEditView.requestFocus();
    }

    /**
     * Must run after the views are looked up, because a "state" extra fills the password field and
     * at once launches AdditionalVerificationActivity to resume a login that was waiting for
     * verification. An empty or missing "username" extra leaves _username null, which selects
     * create mode.
     */
    private void loadFromIntent(Intent intent) {
        _username = StringUtility.isNullOrEmpty(intent.getStringExtra(
                "username")) ? null : new QualifiedUserName(
                intent.getStringExtra("username"));
        _requestNewAccount = _username == null;
        _confirmCredentials = intent.getBooleanExtra(
                "confirmCredentials", false);
        if (intent.hasExtra("state")) {
            _passwordEditView.setText(intent.getStringExtra("password"));
            _state = intent.getStringExtra("state");
            Intent verification = new Intent(AuthenticatorActivity.this,
                    AdditionalVerificationActivity.class);
            startActivityForResult(verification,
                    ADDITIONAL_VERIFICATION_ACTIVITY_REQUEST_CODE);
        }
        EventLog.addLogEntry(
                LogSeverity.Trace,
                String.format(
                        "Request New = %1$b, Confirm Password = %2$b, User Name = '%3$s'",
                        _requestNewAccount, _confirmCredentials, _username));
    }

    /**
     * Create mode wins over confirm mode when both flags are set; update is the fallback.
     */
    private void setMessage() {
        if (_requestNewAccount)
            _messageTextView
                    .setText(R.string.activity_authenticator_messageCreate);
        else if (_confirmCredentials)
            _messageTextView
                    .setText(R.string.activity_authenticator_messageConfirm);
        else
            _messageTextView
                    .setText(R.string.activity_authenticator_messageUpdate);
    }

    /**
     * Same precedence as setMessage, with the title wrapped in a coloured font tag rendered
     * through Html.fromHtml.
     */
    private void setWindowTitle() {
        if (_requestNewAccount)
            setTitle(Html.fromHtml("<font color='#455FA1'>"
                    + getString(R.string.activity_authenticator_titleCreate)
                    + "</font>"));
        else if (_confirmCredentials)
            setTitle(Html.fromHtml("<font color='#455FA1'>"
                    + getString(R.string.activity_authenticator_titleConfirm)
                    + "</font>"));
        else
            setTitle(Html.fromHtml("<font color='#455FA1'>"
                    + getString(R.string.activity_authenticator_titleUpdate)
                    + "</font>"));
    }

    /**
     * Saves the selection before swapping the transformation method and restores it afterwards, so
     * toggling visibility keeps the cursor where the user left it.
     */
    private void showPassword(boolean show) {
        int selection = _passwordEditView.getSelectionStart();
        int end = _passwordEditView.getSelectionEnd();
        if (show)
            _passwordEditView.setTransformationMethod(null);
        else
            _passwordEditView
                    .setTransformationMethod(new PasswordTransformationMethod());
        _passwordEditView.setSelection(selection, end);
    }

    /**
     * Creates a new dialog on each call. The Cancel button cancels the current task, whose
     * onCancelled override clears the task and hides this dialog. Dismissing with Back only closes
     * the dialog, and the task's result is still handled.
     */
    private void showProgress() {
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage(getText(R.string.activity_authenticator_authenticating));
        _progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_authTask != null) {
                            _authTask.cancel();
                        }
                    }
                });
        _progressDialog.setIndeterminate(true);
        _progressDialog.setCancelable(true);
        _progressDialog.show();
    }

    /**
     * Only receives non-empty messages from getErrorStringFromThrowable; the known logon-failure
     * wording is swapped for a localised string.
     */
    private String translateErrorMessage(String errorMessage) {
        switch (errorMessage) {
            case LogonFailureUnknownUserOrBadPassword:
                return getString(R.string.activity_authenticator_unknownUserOrBadPassword);
            default:
                return errorMessage;
        }
    }

    /**
     * Bound to the login button. It is also called with a null view to resend when verification
     * asks for a new code, which restarts the attempt without state or code. An empty name shows
     * an error and starts nothing.
     */
    public void handleLogin(View view) {
        // Started from a onClick event
        String userName = _usernameEditView.getText().toString();
        String userPass = _passwordEditView.getText().toString();

        if (StringUtility.isNullOrEmpty(userName)) {
            showError(R.string.activity_authenticator_noUserNameError);
        } else {
            _username = new QualifiedUserName(userName);
            showProgress();
            _authTask = new UserLoginTask(this, userName, userPass,
                    null, null) {
                @Override
                public void onCancelled() {
                    onAuthenticationCancel();
                }

                @Override
                public void onPostExecute(UserLoginResult result) {
                    // Ignores the result from a task that is no longer the current one.
                    if (_authTask == this)
                        onAuthenticationResult(result);
                }
            };
            _threadPool.execute(_authTask);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A verification result of OK retries the login with the current field values plus the
        // saved _state and the returned VerificationCode extra. RESULT_RESEND starts a fresh
        // login, and any other result does nothing.
        if (requestCode == ADDITIONAL_VERIFICATION_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                showProgress();
                _authTask = new UserLoginTask(this, _usernameEditView
                        .getText().toString(), _passwordEditView.getText()
                        .toString(), _state, data
                        .getStringExtra("VerificationCode")) {
                    @Override
                    public void onCancelled() {
                        onAuthenticationCancel();
                    }

                    @Override
                    public void onPostExecute(UserLoginResult result) {
                        if (_authTask == this)
                            onAuthenticationResult(result);
                    }
                };
                _threadPool.execute(_authTask);
            } else if (resultCode == AdditionalVerificationActivity.RESULT_RESEND) {
                handleLogin(null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing the task first makes any late onPostExecute from it a no-op.
     */
    public void onAuthenticationCancel() {
        _authTask = null;
        hideProgress();
    }

    /**
     * Clears the task and then branches. Success finishes in confirm or login mode. A verification
     * request saves the state and opens the verification screen; onPause drops the dialog when
     * that screen covers this one. A client validation failure opens the configured error activity
     * with its message and optional update URL. Any other failure shows the formatted reason.
     */
    public void onAuthenticationResult(UserLoginResult result) {
        _authTask = null;

        if (result.isSuccess()) {
            if (!_confirmCredentials)
                finishLogin(result);
            else
                finishConfirmCredentials(result, true);

        } else {
            if (result.isAdditionalVerificationRequired()) {
                _state = result.getState();
                Intent verification = new Intent(AuthenticatorActivity.this,
                        AdditionalVerificationActivity.class);
                startActivityForResult(verification,
                        ADDITIONAL_VERIFICATION_ACTIVITY_REQUEST_CODE);
            } else if (result.isClientValidationFailure()) {
                Intent clientFailed = new Intent(
                        AuthenticatorActivity.this,
                        NewAuthenticator.getInstance()
                                .getAuthenticationConfig()
                                .getClientManagementErrorActivity()
                );
                clientFailed.putExtra("checkClientFailedMessage", result.getClientValidationResult().getMessage());

                if(!StringUtility.isNullOrEmpty(result.getClientValidationResult().getUpdateUrl())){
                    clientFailed.putExtra("checkClientFailedUpdateUrl", result.getClientValidationResult().getUpdateUrl());
                }

                startActivity(clientFailed);
                hideProgress();
            } else {
                // With no error object, the generic unknown-reason text is used.
                String reason = result.getError() == null ? this
                        .getString(R.string.auth_failure_reason_unknown)
                        : getErrorStringFromThrowable(result.getError());
                showError(String.format(
                        getString(R.string.activity_authenticator_errorAuthenticating),
                        reason));
                hideProgress();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Views are looked up before loadFromIntent, which writes into the password field, and
        // every initialiser after it reads the mode flags that loadFromIntent sets.
        super.onCreate(bundle);
        setContentView(R.layout.activity_authenticator);

        _errorTextView = (TextView) findViewById(R.id.identity_error);
        _usernameEditView = (EditText) findViewById(R.id.identity_userName);
        _passwordEditView = (EditText) findViewById(R.id.identity_password);
        _messageTextView = (TextView) findViewById(R.id.identity_message);
        _showPasswordCheckbox = (CheckBox) findViewById(R.id.identity_showPassword);

        loadFromIntent(getIntent());
        setWindowTitle();
        setMessage();
        initialiseUsername();
        initialisePassword();
        initialiseShowPassword();
    }

    @Override
    public void onPause() {
        // Drops the dialog whenever the screen pauses; the task keeps running, and hideProgress
        // later finds no dialog to dismiss.
        super.onPause();
        if (_progressDialog != null) {
            if (_progressDialog.isShowing()) {
                _progressDialog.dismiss();
            }
            _progressDialog = null;
        }
    }

    /**
     * Layout-bound checkbox handler: mirrors the checked state onto password masking.
     */
    public void onShowPasswordClicked(View view) {
        showPassword(_showPasswordCheckbox.isChecked());
    }
}
