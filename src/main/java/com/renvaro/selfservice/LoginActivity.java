/*
 * Runs the sign-in screen of an account-authenticator activity. It reads the username and password
 * and picks the discovery-service URL, either from a string resource or from developer-mode
 * fields. It then prefixes a tenant id to the username and runs an SSUserLoginTask on a cached
 * thread pool behind a progress dialog. The task's authenticate caches or clears user properties
 * and records any verification state. onPostExecute then takes one of three paths: it builds
 * credentials, returns the account result to AccountManager and opens the launch screen; or it
 * opens a verification-code panel that reruns the task with the code; or it maps the error to an
 * on-screen title and message. The userLoginTask field blocks overlapping attempts from
 * attemptLogin: it is set before execution and cleared first in onPostExecute.
 */
package com.renvaro.selfservice;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvaro.business.FormManager;
import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.UserPropertyCollection;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.LoginFunctions;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.auth.UserLoginTask;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.config.DiscoveryServiceLocation;
import com.renvaro.common.StringUtility;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.NonRetryableAuthException;
import com.renvaro.utilities.EventLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Account-authenticator screen; the result bundle it passes to setAccountAuthenticatorResult is
 * what the account framework receives when the activity finishes.
 */
public class LoginActivity extends AccountAuthenticatorActivity {

    // UI references.
    private EditText usernameView;
    private EditText passwordView;
    /**
     * Reset to false by each attemptLogin and set to true once the server asks for a verification
     * code, so handleFailedLogin can choose the verification-failed message over the generic
     * authentication-failed one.
     */
    private boolean additionalVerification;
    /**
     * Non-null while a login task is pending; attemptLogin returns early when it is set, so
     * repeated taps or Enter presses do not start a second task. onPostExecute sets it back to
     * null.
     */
    private UserLoginTask userLoginTask = null;
    /**
     * Login tasks run on worker threads from this pool, which is why every UI change made from the
     * task goes through runOnUiThread.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * The raw username and password from the last attemptLogin are kept so the verification-code
     * OK button can resend them together with the state and the code.
     */
    private String username;
    private String password;
    /**
     * Filled by authenticate when additional verification is required and passed into the second
     * task along with the verification code.
     */
    private String state;
    private EditText domainView;
    private EditText portView;
    private EditText environmentView;
    private EditText tenantIdView;
    private ProgressDialog progressDialog;

    /**
     * Read once per instance from persisted settings. _developerModeKey is a static compile-time
     * constant, so it already has its value when this instance field is initialised.
     */
    private boolean developerMode = ConfigSettings.getInstance().getValueBoolean(_developerModeKey, false);

    private static final String _developerModeKey = "DeveloperModeActive";
    /**
     * Settings key under which the developer-mode tenant id is stored and later read back to
     * refill its field.
     */
    public static final String TENANT_ID = "TenantId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameView = (EditText) findViewById(R.id.login_username);
        passwordView = (EditText) findViewById(R.id.login_password);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the id delivered for the Enter key, so both the keyboard's login
                // action and Enter submit. Returning true consumes the event.
                if (id == R.id.login_action || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        domainView = (EditText) findViewById(R.id.login_developer_domain);
        portView = (EditText) findViewById(R.id.login_developer_port);
        environmentView = (EditText) findViewById(R.id.login_developer_environment);
        tenantIdView = (EditText) findViewById(R.id.login_developer_tenant_id);
        // When the empty environment field gains focus, it is prefilled with the default service
        // path and the cursor is placed at its start.
        environmentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditText e = (EditText) v;
                    if (e.getText().toString().equals("") == true) {
                        e.setText("/DiscoveryService/service.svc");
                        e.setSelection(0, 0);
                    }
                }
            }
        });

        // Resetting the typeface keeps the password field in the default font. The transformation
        // method still masks the typed characters.
        passwordView.setTypeface(Typeface.DEFAULT);
        passwordView.setTransformationMethod(new PasswordTransformationMethod());

        findViewById(R.id.login_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
		// Opens TaskActivity with the id of the form named by a string resource. Any failure while
		// resolving the form definition is logged and shown in the in-layout dialog with a single
		// OK button instead of crashing the click handler.
		findViewById(R.id.login_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				try {
					startActivity(new Intent(LoginActivity.this, com.renvaro.selfservice.TaskActivity.class)
                            .putExtra("FormId",
                                    FormManager.getInstance().getFormDefinition(getString(R.string.forgot_password_form)).getId()));
				}
				catch (Exception ex) {
					EventLog.logException(ex);
					showDialog(getString(R.string.system_error), getString(R.string.dialog_ok_button_text), null);
				}
			}
		});
		// Same flow as forgot-password, but with the registration form.
		findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				try {
					startActivity(new Intent(LoginActivity.this, com.renvaro.selfservice.TaskActivity.class)
                            .putExtra("FormId",
                                    FormManager.getInstance().getFormDefinition(getString(R.string.registration_form)).getId()));
				}
				catch (Exception ex) {
					EventLog.logException(ex);
					showDialog(getString(R.string.system_error), getString(R.string.dialog_ok_button_text), null);
				}
			}
		});
        findViewById(R.id.login_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(browserIntent);
            }
        });
        // Acts only when a code was typed. It hides the keyboard and the panel, shows the progress
        // dialog and starts a task with the stored credentials, the saved state and the code. This
        // path does not go through attemptLogin, so the developer-code check and the empty-field
        // checks are not repeated.
        findViewById(R.id.verification_code_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                EditText verificationCodeView = (EditText) findViewById(R.id.verification_code);
                if (!StringUtility.isNullOrEmpty(verificationCodeView.getText()))
                {
                    if (getCurrentFocus() != null)
                    {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
                    }
                    findViewById(R.id.verification_code_panel).setVisibility(View.GONE);
                    progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.login_logging_in), true, false);
                    // The tenant prefix is applied again to the raw stored username, so it appears
                    // exactly once.
                    userLoginTask = new SSUserLoginTask(appendTenantIdToUsername(username), password, state, verificationCodeView.getText().toString());
                    threadPool.execute(userLoginTask);
                    // The main controls were disabled when the panel opened; they are re-enabled
                    // here while the verification attempt runs.
                    enableControls(true);
                }
            }
        });
        // Closing the panel returns to the normal form. The saved state stays in the field until
        // the next verification-required response overwrites it.
        findViewById(R.id.verification_code_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                findViewById(R.id.verification_code_panel).setVisibility(View.GONE);
                enableControls(true);
            }
        });
        findViewById(R.id.verification_code_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Resend hides the panel and calls attemptLogin, which starts a fresh attempt from
                // the current fields with null state and code, just like the first attempt.
                findViewById(R.id.verification_code_panel).setVisibility(View.GONE);
                enableControls(true);
                attemptLogin();
            }
        });

        // On startup in developer mode, the fields are refilled from the first configured
        // discovery location and the stored tenant id. Otherwise disableDeveloperMode hides the
        // section, clears the fields and persists false.
        if (developerMode == true) {
            enableDeveloperMode();

            if (DiscoveryServiceConfiguration.getServiceConfigurations().size() > 0) {
                DiscoveryServiceLocation discoveryServiceLocation = DiscoveryServiceConfiguration.getServiceConfigurations().get(0);
                domainView.setText(discoveryServiceLocation.getServerName());
                portView.setText(discoveryServiceLocation.getPortNumber());
                environmentView.setText(discoveryServiceLocation.getServiceLocation());
                tenantIdView.setText(ConfigSettings.getInstance().getValueString(TENANT_ID));
            }
        }
        else {
            disableDeveloperMode();
        }
    }

    /**
     * Validates the form, sets the discovery URL and starts the background login. It returns at
     * once if a task is already pending.
     */
    public void attemptLogin() {
        if (userLoginTask != null) {
            return;
        }

        // Reset errors.
        usernameView.setError(null);
        passwordView.setError(null);

        boolean cancel = false;
        View focusView = null;

        username = usernameView.getText().toString();
        password = passwordView.getText().toString();

        String developerCode = getString(R.string.developer_code);

        // With a non-empty developer code resource, an empty username plus that code as the
        // password toggles developer mode and returns without logging in. Both toggle methods
        // clear the password field so the code does not stay there.
        if (developerCode.equals("") == false) {
            if (username.equals("") && password.equals(developerCode)) {
                if (developerMode == true)
                    disableDeveloperMode();
                else
                    enableDeveloperMode();
                return;
            }
        }

        additionalVerification = false;

        // Check for an empty password.
        if (TextUtils.isEmpty(password)) {
            findViewById(R.id.companyLogo).setVisibility(View.GONE);
            findViewById(R.id.login_error).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.login_error_title)).setText(R.string.login_authentication_failed);
            ((TextView) findViewById(R.id.login_error_message)).setText(R.string.login_authentication_failed_message);
            focusView = passwordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(username)) {
            findViewById(R.id.companyLogo).setVisibility(View.GONE);
            findViewById(R.id.login_error).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.login_error_title)).setText(R.string.login_authentication_failed);
            ((TextView) findViewById(R.id.login_error_message)).setText(R.string.login_authentication_failed_message);
            focusView = usernameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            if (developerMode == true) {
                String serviceUrl = "https://" + domainView.getText() + ":" + portView.getText() + "/" + environmentView.getText();
                try {
                    // A configuration exception is only printed, and the login goes ahead anyway.
                    DiscoveryServiceConfiguration.setDiscoveryServiceURLDirectly("Environment", serviceUrl);
                } catch (InvalidServiceConfigurationFileException ex) {
                    ex.printStackTrace();
                }

                // The tenant id is persisted so that onCreate can refill it on the next start in
                // developer mode.
                ConfigSettings.getInstance().setValueString(TENANT_ID, tenantIdView.getText().toString());
            } else {
                String serviceUrl = getString(R.string.discovery_service_url);
                try {
                    DiscoveryServiceConfiguration.setDiscoveryServiceURLDirectly("Environment", serviceUrl);
                } catch (InvalidServiceConfigurationFileException ex) {
                    ex.printStackTrace();
                }
            }

            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            // Indeterminate and not cancelable (the last two arguments), so the user cannot
            // dismiss it while the task runs; the task dismisses it through clearProgressDialog.
            progressDialog = ProgressDialog.show(this, "", getString(R.string.login_logging_in), true, false);
            // The first attempt sends no state and no verification code; those are only supplied
            // from the verification panel.
            userLoginTask = new SSUserLoginTask(appendTenantIdToUsername(username), password, null, null);
            threadPool.execute(userLoginTask);
        }
    }

    private String appendTenantIdToUsername(String username) {

        String tenancyID = getString(R.string.tenant_id);
        if (developerMode == true) {
            tenancyID = tenantIdView.getText().toString();
        }

        String adjustedUsername = "";
        if (StringUtility.isNullOrEmpty(tenancyID) == false) {
            adjustedUsername = tenancyID + "\\" + username;
        }
        else {
            adjustedUsername = username;
        }

        return adjustedUsername;
    }

    /**
     * Persists false, clears every developer field and the password, and hides the developer
     * section. The cleared fields mean the next login uses the resource URL and tenant.
     */
    public void disableDeveloperMode() {
        developerMode = false;
        ConfigSettings.getInstance().setValueBoolean(_developerModeKey, developerMode);
        domainView.setText("");
        portView.setText("");
        environmentView.setText("");
        tenantIdView.setText("");
        findViewById(R.id.login_developermode_section).setVisibility(View.GONE);
        passwordView.setText("");
    }

    /**
     * Persists true and shows the developer section. The password is cleared so the toggle code is
     * not submitted as a password.
     */
    public void enableDeveloperMode() {
        developerMode = true;
        ConfigSettings.getInstance().setValueBoolean(_developerModeKey, developerMode);
        findViewById(R.id.login_developermode_section).setVisibility(View.VISIBLE);
        passwordView.setText("");
    }

	/**
	 * Each overload passes null for the buttons it omits, and configureDialogButton hides any
	 * button whose text is null.
	 */
	private void showDialog(final String text)
	{
		showDialog(text, null, null, null, null, null, null);
	}

	private void showDialog(final String text, final String leftButtonText, final Runnable leftButtonCallback)
	{
		showDialog(text, leftButtonText, leftButtonCallback, null, null, null, null);
	}

	/**
	 * Left and right buttons only; the middle slot is passed null and is therefore hidden.
	 */
	private void showDialog(final String text, final String leftButtonText, final Runnable leftButtonCallback, final String rightButtonText, final Runnable rightButtonCallback)
	{
		showDialog(text, leftButtonText, leftButtonCallback, null, null, rightButtonText, rightButtonCallback);
	}

	private void showDialog(final String text, final String leftButtonText, final Runnable leftButtonCallback,
			final String middleButtonText, final Runnable middleButtonCallback, final String rightButtonText, final Runnable rightButtonCallback)
	{
		// Posted to the UI thread so the dialog can be requested from the login task's worker
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				final FrameLayout dialogPanel = (FrameLayout) findViewById(R.id.dialog_panel);

				TextView dialogText = (TextView) findViewById(R.id.dialog_text);
				TextView leftButton = (TextView) findViewById(R.id.dialog_left_button);
				TextView middleButton = (TextView) findViewById(R.id.dialog_middle_button);
				TextView rightButton = (TextView) findViewById(R.id.dialog_right_button);
				dialogText.setText(text);

				configureDialogButton(dialogPanel, leftButton, leftButtonText, leftButtonCallback);
				configureDialogButton(dialogPanel, middleButton, middleButtonText, middleButtonCallback);
				configureDialogButton(dialogPanel, rightButton, rightButtonText, rightButtonCallback);

				dialogPanel.setVisibility(View.VISIBLE);
			}
		});
	}

    /**
     * Called with false while the verification panel is open, so only the panel's own buttons stay
     * usable, and with true when the panel closes.
     */
    private void enableControls(boolean enable)
	{
		usernameView.setEnabled(enable);
		passwordView.setEnabled(enable);
		findViewById(R.id.login_login).setEnabled(enable);
		findViewById(R.id.login_forgot_password).setEnabled(enable);
		findViewById(R.id.login_register).setEnabled(enable);
        findViewById(R.id.login_privacy_policy).setEnabled(enable);
	}

	/**
	 * A click always hides the dialog panel before running the callback, and a null callback just
	 * closes the dialog. The listener is replaced on every call, so the callbacks of an earlier
	 * dialog do not fire.
	 */
	private void configureDialogButton(final FrameLayout dialogPanel, TextView button, final String buttonText, final Runnable onClick)
	{
		if (buttonText != null)
		{
			button.setText(buttonText);
            button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogPanel.setVisibility(View.GONE);
					if (onClick != null)
						onClick.run();
				}
			});
			button.setVisibility(View.VISIBLE);
		}
		else
		{
			button.setVisibility(View.GONE);
		}
	}

    /**
     * Login task bound to this activity. It receives the application context and reports back
     * through the overridden hooks.
     */
    public class SSUserLoginTask extends UserLoginTask {

        public SSUserLoginTask(String username, String password, String state, String verificationCode) {
            super(LoginActivity.this.getApplicationContext(), username, password, state, verificationCode);
        }

        @Override
        public void onPostExecute(final UserLoginResult result) {
            // Cleared before any branch runs, so a new attempt can start after success,
            // verification or failure alike.
            userLoginTask = null;

            if (result.isSuccess()) {

                // Once credentials finish loading, the listener registers them with a true or
                // false flag depending on the outcome and ends the in-progress marker in both
                // cases.
                NewUserCredentials.CredentialReadinessListener credentialReadinessListener = new NewUserCredentials.CredentialReadinessListener() {
                    @Override
                    public void onCredentialsLoadFailure(NewUserCredentials newUserCredentials) {
                        NewAuthenticator.getInstance().setCurrentCredentials(newUserCredentials, false);
                        LoginFunctions.setAttemptInProgress(false);
                    }

                    @Override
                    public void onCredentialsReady(NewUserCredentials newUserCredentials) {
                        NewAuthenticator.getInstance().setCurrentCredentials(newUserCredentials, true);
                        LoginFunctions.setAttemptInProgress(false);
                    }
                };

                // The attempt is marked in progress before the credentials are created. The
                // listener callbacks or the catch block below clear the marker.
                LoginFunctions.setAttemptInProgress(true);

                try {
                    final NewUserCredentials credentials =
                            LoginFunctions.createCredentialsFromLoginResult(result, credentialReadinessListener);
                    // Credentials are registered immediately through the single-argument overload;
                    // the listener may register them again once loading completes.
                    NewAuthenticator.getInstance().setCurrentCredentials(credentials);

                    clearProgressDialog();
                    finishLogin(credentials, result);
                } catch (AuthenticationOperationException e) {
                    LoginFunctions.setAttemptInProgress(false);
                    // A credential-creation failure is wrapped in a result and reported like any
                    // other failed login.
                    handleFailedLogin(new UserLoginResult(e));
                }
            } else if (result.isAdditionalVerificationRequired()) {
                // Records that the failure message should now refer to verification, then opens
                // the empty code panel with focus and locks the main form.
                additionalVerification = true;

                runOnUiThread(new Runnable() {
                    public void run() {
                        clearProgressDialog();
                        ((EditText)findViewById(R.id.verification_code)).setText("");
                        findViewById(R.id.verification_code_panel).setVisibility(View.VISIBLE);
                        findViewById(R.id.verification_code).requestFocus();
                        enableControls(false);
                    }
                });
            } else {
                handleFailedLogin(result);
            }
        }

        @Override
        public void onCancelled() {
        }

        /**
         * Dismissal runs on the UI thread; the null check covers the case where no progress dialog
         * has been shown yet.
         */
        private void clearProgressDialog() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        /**
         * Packs account name, account type and pass token into the result that the account
         * framework receives, reports RESULT_OK, resets a stored activity value to -1, then opens
         * the launch screen and closes this one.
         */
        private void finishLogin(NewUserCredentials userCredentials, UserLoginResult loginResult) {

            Intent res = new Intent();

            res.putExtra(AccountManager.KEY_ACCOUNT_NAME, userCredentials.getUserName().toString());
            res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, NewAuthenticator.getInstance().getAuthenticationConfig().getAccountTypeName());
            res.putExtra(AccountManager.KEY_AUTHTOKEN, loginResult.getPassToken());

            setAccountAuthenticatorResult(res.getExtras());
            setResult(RESULT_OK, res);

            ConfigSettings.getInstance().setValueLong("LastLackOfActivities", -1);

            Intent intent = new Intent(LoginActivity.this, LaunchScreenActivity.class);
            startActivity(intent);
            finish();
        }

        /**
         * Clears the stored client-management error before delegating to the base authentication,
         * then caches or clears user properties based on the result.
         */
        @Override
        public UserLoginResult authenticate() {

            RemoteConnectionState.getInstance().clearClientManagementError();

            UserLoginResult result = super.authenticate();

            // Cache properties - but clear them if they could not be cached
            boolean cached = false;
            // Properties are saved only on success when current credentials exist. In every other
            // case, verification-required included, cached is false and the stored properties are
            // cleared.
            if (result.isSuccess() == true) {
                NewUserCredentials creds = NewAuthenticator.getInstance().getCurrentCredentials();
                if (creds != null) {
                    UserPropertyCollection properties = creds.getUserProperties();
                    Application appObject = (Application) getApplication();
                    appObject.saveProperties(properties);
                    cached = true;
                }
            }
            else if (result.isAdditionalVerificationRequired() == true) {
                // The server's state is kept so the verification-code attempt can resume this
                // login.
                state = result.getState();
            }
            if (cached == false) {
                Application appObject = (Application) getApplication();
                appObject.clearProperties();
            }


            return result;
        }

        /**
         * Shows the failure on the error panel on the UI thread. The update link is hidden first
         * so it only appears when a client-validation result supplies a URL.
         */
        private void handleFailedLogin(final UserLoginResult result) {

            runOnUiThread(new Runnable() {
                public void run() {
                    clearProgressDialog();

                    findViewById(R.id.companyLogo).setVisibility(View.GONE);
                    findViewById(R.id.login_error).setVisibility(View.VISIBLE);
                    findViewById(R.id.login_error_message_update_link).setVisibility(View.GONE);

                    // A client-validation result takes precedence over the error: the
                    // version-incompatible title is shown, with the result's message as the body.
                    if (result.getClientValidationResult() != null) {
                        ((TextView) findViewById(R.id.login_error_title)).setText(R.string.login_client_version_incompatible);
                        ((TextView) findViewById(R.id.login_error_message)).setText(result.getClientValidationResult().getMessage());
                        if (!StringUtility.isNullOrEmpty(result.getClientValidationResult().getUpdateUrl())) {
                            TextView updateLink = ((TextView) findViewById(R.id.login_error_message_update_link));
                            updateLink.setPaintFlags(updateLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            updateLink.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // get the URL to visit
                                    String updateUrl = result.getClientValidationResult().getUpdateUrl();

                                    // fix up the URL if it did not contain a protocol - set to some default (e.g. http://)
                                    if (!updateUrl.startsWith("https://") && !updateUrl.startsWith("http://"))
                                        updateUrl = "http://" + updateUrl;

                                    // attempt to launch a browser
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                                    // Adds the new-task flag to the browser intent before it is
                                    // launched.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            updateLink.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Non-retryable wrappers are unwrapped so the checks below see the
                        // underlying cause.
                        Throwable error = result.getError();
                        if(error instanceof NonRetryableAuthException)
                            error = error.getCause();

                        // Service faults with code 54004 or 54005 are shown as an authentication
                        // failure.
                        boolean badRequest = error instanceof ServiceFaultException
                                && (((ServiceFaultException)error).getFault().getErrorCode() == 54004
                                ||  ((ServiceFaultException)error).getFault().getErrorCode() == 54005);
                        // Checked in order: codes 54004 and 54005 give authentication failed, with
                        // the verification wording when a code was requested. Errors that are
                        // neither FaultException nor ServiceFaultException give the
                        // unable-to-connect texts. A ServiceFaultException with code 54024 gives
                        // authentication failed. Any other fault gives authentication failed with
                        // the system-error message.
                        if (badRequest) {
                            ((TextView) findViewById(R.id.login_error_title)).setText(R.string.login_authentication_failed);
                            if (additionalVerification == false) {
                                ((TextView) findViewById(R.id.login_error_message)).setText(R.string.login_authentication_failed_message);
                            }
                            else {
                                ((TextView) findViewById(R.id.login_error_message)).setText(R.string.login_verification_failed_message);
                            }
                        } else if (!(error instanceof FaultException) && !(error instanceof ServiceFaultException)) {
                            ((TextView) findViewById(R.id.login_error_title)).setText(R.string.login_unable_to_connect_to_server);
                            ((TextView) findViewById(R.id.login_error_message)).setText(R.string.connection_error_without_data);
                        } else if ((error instanceof ServiceFaultException)
                                && ((ServiceFaultException) error).getFault().getErrorCode() == 54024) {
                            ((TextView) findViewById(R.id.login_error_title)).setText(R.string.login_authentication_failed);
                            ((TextView) findViewById(R.id.login_error_message)).setText(R.string.login_authentication_failed_message);
                        } else {
                            ((TextView) findViewById(R.id.login_error_title)).setText(R.string.login_authentication_failed);
                            ((TextView) findViewById(R.id.login_error_message)).setText(R.string.system_error);
                        }
                    }
                }
            });
        }
    }
}
