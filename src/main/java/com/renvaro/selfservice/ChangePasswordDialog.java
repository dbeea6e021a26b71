/*
 * Shows a three-field change-password dialog and checks the input against the password held by
 * Application. When the input passes, ChangePasswordTask authenticates with the identity service,
 * changes the password and updates the stored credentials, then reports the outcome in a new
 * alert. The constructor wires the OK button through an OnShowListener, so a failed check leaves
 * the dialog open with field errors. The canceled flag is reset by show and set by cancelling or
 * by the negative button. progressDialog and exception are shared between the click handler and
 * the task.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.AuthenticationDetails;
import com.renvaro.services.identity.AuthenticationResult;
import com.renvaro.services.identity.AuthenticationResultCode;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.security.GeneralSecurityException;

public class ChangePasswordDialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    /**
     * Margins and padding are raw pixel values passed straight to setMargins and setPadding, not
     * density-scaled units.
     */
    private static final int FIELD_MARGIN = 25;
    private static final int FIELD_PADDING = 25;

    /**
     * Boxed Boolean that is null until show first runs; the constructor calls show, so it is false
     * before any click can unbox it.
     */
    private Boolean canceled;

    private final Activity activity;
    private final AlertDialog alertDialog;
    private final EditText currentPasswordText;
    private final EditText confirmPasswordText;
    private final EditText newPasswordText;
    /**
     * Cleared in onPreExecute, set by doInBackground when a call throws, and read in onPostExecute
     * to pick the message.
     */
    private Exception exception;
    /**
     * Created only when all checks pass, and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * Creates a ChangePasswordDialog and immediately shows it
     *
     * @param context                used for drawing the views
     */
    public ChangePasswordDialog(final Activity context) {
        this.activity = context;
        currentPasswordText = new EditText(context);
        currentPasswordText.setHint(R.string.change_password_current_password);
        // The input type marks the field as a password, and the transformation method masks the
        // characters.
        currentPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        currentPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        currentPasswordText.setPadding(FIELD_PADDING, FIELD_PADDING, FIELD_PADDING, FIELD_PADDING);
        ViewGroup.MarginLayoutParams currentPasswordLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        currentPasswordLayoutParams.setMargins(FIELD_MARGIN, FIELD_MARGIN, FIELD_MARGIN, FIELD_MARGIN);
        currentPasswordText.setLayoutParams(currentPasswordLayoutParams);

        newPasswordText = new EditText(context);
        newPasswordText.setHint(R.string.change_password_new_password);
        newPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordText.setPadding(FIELD_PADDING, FIELD_PADDING, FIELD_PADDING, FIELD_PADDING);
        ViewGroup.MarginLayoutParams newPasswordLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This field and the confirm field have no top margin, so fields are separated only by the
        // bottom margin of the one above: 25 px each.
        newPasswordLayoutParams.setMargins(FIELD_MARGIN, 0, FIELD_MARGIN, FIELD_MARGIN);
        newPasswordText.setLayoutParams(newPasswordLayoutParams);

        confirmPasswordText = new EditText(context);
        confirmPasswordText.setHint(R.string.change_password_confirm_new_password);
        confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordText.setPadding(FIELD_PADDING, FIELD_PADDING, FIELD_PADDING, FIELD_PADDING);
        ViewGroup.MarginLayoutParams secondPasswordLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        secondPasswordLayoutParams.setMargins(FIELD_MARGIN, 0, FIELD_MARGIN, 0);
        confirmPasswordText.setLayoutParams(secondPasswordLayoutParams);

        // Built after all three fields exist, because buildAlertDialog adds them to its layout.
        alertDialog = buildAlertDialog(context);
        alertDialog.setOnDismissListener(this);
        alertDialog.setOnCancelListener(this);
        // getButton returns a usable button only after the dialog is shown, hence the lookup
        // inside onShow. The OK button replaces the builder's click handling, which would
        // otherwise dismiss the dialog on every press.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickNeutralButton(dialog);
                    }
                });
            }
        });

        show();
    }

    private AlertDialog buildAlertDialog(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(currentPasswordText);
        linearLayout.addView(newPasswordText);
        linearLayout.addView(confirmPasswordText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The OK button gets no listener here; its click behaviour is attached in the
        // constructor's OnShowListener.
        return builder.setTitle(R.string.change_password_change_password)
                .setView(linearLayout)
                .setNeutralButton(R.string.dialog_ok_button_text, null)
                .setNegativeButton(R.string.dialog_cancel_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface userAuthenticatedDialog, int wichButton) {
                        // The negative button also dismisses the dialog; the flag stops a later OK
                        // click from doing anything.
                        canceled = true;
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        canceled = true;
    }

    /**
     * Does nothing when cancelled or when Application holds no password. All checks run, and focus
     * goes to the last failing field in the order current, confirm, new. For example, with a wrong
     * current password and an empty new password, both fields get errors and the new-password
     * field takes focus.
     */
    public void onClickNeutralButton(DialogInterface dialog) {
        if (!canceled) {
            String existingPassword = ((Application) activity.getApplication()).getPassword();
            if (existingPassword != null) {
                boolean problem = false;
                View possible = null;
                // The typed current password must equal the one Application holds, compared
                // exactly.
                if (!existingPassword.equals(currentPasswordText.getText().toString())) {
                    problem = true;
                    currentPasswordText.setError(activity.getString(R.string.error_incorrect_password));
                    possible = currentPasswordText;
                }
                if (TextUtils.isEmpty(confirmPasswordText.getText().toString())) {
                    problem = true;
                    confirmPasswordText.setError(activity.getString(R.string.error_field_required));
                    possible = confirmPasswordText;
                } else if (!newPasswordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
                    problem = true;
                    confirmPasswordText.setError(activity.getString(R.string.error_passwords_do_not_match));
                    possible = confirmPasswordText;
                }
                if (TextUtils.isEmpty(newPasswordText.getText().toString())) {
                    problem = true;
                    newPasswordText.setError(activity.getString(R.string.error_field_required));
                    possible = newPasswordText;
                }
                if (problem) {
                    // The dialog stayed open, so this re-show only resets canceled to false before
                    // moving focus.
                    show();
                    possible.requestFocus();

                } else {
                    // Indeterminate progress dialog with an empty title, kept up until
                    // onPostExecute.
                    progressDialog = ProgressDialog.show(activity, "",
                            activity.getString(R.string.processing), true);
                    new ChangePasswordTask(dialog).execute(newPasswordText.getText().toString());
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public void show() {
        canceled = false;
        alertDialog.show();
    }

    /**
     * Runs the service calls off the UI thread, then reports the result on it. Success dismisses
     * the change dialog; failure leaves it open behind the result alert.
     */
    public class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {

        private DialogInterface parentDialog;
        private String newPassword;

        public ChangePasswordTask(DialogInterface parentDialog) {
            this.parentDialog = parentDialog;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The new password is read from the view on the UI thread before doInBackground
            // starts.
            newPassword = newPasswordText.getText().toString();
            exception = null;
        }

        @Override
        public Boolean doInBackground(String... args) {
            try {
                String username = ((Application) activity.getApplication()).getUsername();
                // The first client is built with an empty token, only to authenticate and obtain
                // one.
                IdentityServiceClient identityServiceClient = ((Application) activity.getApplication()).getIdentityServiceClient(username, "");
                String existingPassword = ((Application) activity.getApplication()).getPassword();
                String token = null;
                try {
                    AuthenticationDetails details = new AuthenticationDetails();
                    details.setUserName(username);
                    details.setPassword(existingPassword);
                    // set client id to the unique Android ID
                    String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    details.setClientId(android_id);
                    details.setClientType("Self Service");

                    AuthenticationResult authenticationResult = identityServiceClient.authenticate(details);
                    if (authenticationResult.getResultCode() == AuthenticationResultCode.Succeeded) {
                        token = authenticationResult.getResultData();
                    } else {
                        // Returns false with exception left null, so onPostExecute shows the
                        // connection error.
                        return false;
                    }
                } catch (ServiceFaultException exception) {
                    // Fault code 50012 switches to authenticateUser to get the token. Any other
                    // fault is rethrown to the outer catch, which logs it and stores it for
                    // onPostExecute.
                    if (exception.getFault() != null && exception.getFault().getErrorCode() == 50012) {
                        token = identityServiceClient.authenticateUser(username, existingPassword);
                    } else {
                        throw exception;
                    }
                }
                // A second client carrying the new token makes the changePassword call.
                identityServiceClient = ((Application) activity.getApplication()).getIdentityServiceClient(username, token);
                identityServiceClient.changePassword(username, existingPassword, newPassword);
                NewUserCredentials currentCredentials = NewAuthenticator.getInstance().getCurrentCredentials();
                // The server change has already succeeded here, so a GeneralSecurityException
                // while updating local credentials is only printed and the task still returns
                // true.
                try {
                    currentCredentials.updatePassword(newPassword);
                    currentCredentials.updateTokenManually(token);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                return true;
            } catch (Exception e) {
                EventLog.logException(LogSeverity.Error, e);
                exception = e;
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            String message = null;
            // Each branch below sets either message or resourceId, so the -1 is never passed to
            // getString.
            int resourceId = -1;
            progressDialog.dismiss();
            if (result) {
                // parentDialog is the change-password dialog received in onShow; dismissing it
                // closes the form only on success.
                if (parentDialog != null) {
                    parentDialog.dismiss();
                }
                resourceId = R.string.change_password_password_changed;
            } else {
                // Fault 54021 with a non-null message shows the server's own text. Other service
                // faults and FaultException show the system error. Anything else, including a null
                // exception after a failed authenticate result, shows the connection error.
                if (exception instanceof ServiceFaultException) {
                    ServiceFaultException serviceFaultException = ((ServiceFaultException) exception);
                    if (serviceFaultException.getFault() != null
                            && serviceFaultException.getFault().getErrorCode() == 54021
                            && serviceFaultException.getMessage() != null) {
                        message = serviceFaultException.getMessage();
                    } else {
                        resourceId = R.string.system_error;
                    }
                } else if (exception instanceof FaultException) {
                    resourceId = R.string.system_error;
                } else {
                    resourceId = R.string.connection_error_without_data;
                }
            }

            if (message == null) {
                message = activity.getResources().getString(resourceId);
            }
            // The result alert is styled with AlertDialogCustom and cannot be cancelled, so only
            // its OK button closes it.
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialogCustom);
            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
            builder.setMessage(message)
                    .setPositiveButton(R.string.dialog_ok_button_text, null)
                    .setCancelable(false);
            builder.show();
        }

    }
}
