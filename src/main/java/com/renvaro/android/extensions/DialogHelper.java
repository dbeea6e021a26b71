/*
 * Builds and shows alert, confirm, yes/no, error and progress dialogs for one activity. Every
 * public show method turns string resources into text through the activity and ends in
 * showOneButtonDialog or showTwoButtonDialog, which pack the options into a bundle for a
 * DialogFragmentBase subclass and add it with a fragment transaction. When a callback target is
 * known, it is registered with FragmentDialogCallbackManager and the returned UUID goes into the
 * bundle, so a button press can be routed back with the dialog id. The show methods return null
 * and show nothing when the activity is finishing.
 */
package com.renvaro.android.extensions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.ParcelUuid;

import com.renvaro.common.StringUtility;

import java.util.UUID;

public final class DialogHelper {
    /**
     * Uses the base builder unchanged, so it has a single positive button.
     */
    public static class SingleButtonDialogFragment extends DialogFragmentBase {

    }

    public static class TwoButtonDialogFragment extends DialogFragmentBase {

        private static final String EXTRA_BUTTON_2_TEXT_ID = "button2Text";
        /**
         * String resource id of the negative button's label.
         */
        private int button2Text;

        @Override
        public AlertDialog.Builder createBuilder() {
            AlertDialog.Builder b = super.createBuilder();
            // The negative button reports false through the same callback path as the positive
            // one.
            b.setNegativeButton(button2Text, createDismissListener(false));
            return b;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            button2Text = getArguments().getInt(EXTRA_BUTTON_2_TEXT_ID);
        }
    }

    private Activity _context;
    private FragmentDialogCallbackIfc _callback;

    public DialogHelper(Activity context) {
        _context = context;
        // The activity becomes the callback target only if it implements the callback interface;
        // otherwise only id 0 dialogs are allowed.
        if (_context instanceof FragmentDialogCallbackIfc)
            _callback = (FragmentDialogCallbackIfc) context;
    }

    public DialogHelper(Activity context, FragmentDialogCallbackIfc callback) {
        _context = context;
        _callback = callback;
    }

    private DialogFragment showOneButtonDialog(int id, String message,
            int button1text, boolean cancellable) {
        ensureContext();
        // The empty title gives a dialog with no title, since the fragment skips empty titles.
        return showOneButtonDialog(id, message, "", button1text, cancellable);
    }

    public DialogFragment showAlert(int messageId) {
        // Id 0 means no result callback is required.
        return showAlert(messageId, 0);
    }

    public DialogFragment showAlert(int messageId, int id) {
        ensureContext();
        return showAlert(_context.getString(messageId), id);
    }

    public DialogFragment showAlert(String message) {
        return showAlert(message, 0);
    }

    public DialogFragment showAlert(String message, int id) {
        ensureContext();
        // Alerts can be dismissed with back; the one-button error dialogs below cannot.
        return showOneButtonDialog(id, message, R.string.dialog_ok_button_text, true);
    }

    public DialogFragment showConfirm(int messageId) {
        return showConfirm(messageId, 0);
    }

    public DialogFragment showConfirm(int messageId, int id) {
        ensureContext();
        return showConfirm(_context.getString(messageId), "", id);
    }

    public DialogFragment showConfirm(int messageId, int titleId, int id) {
        ensureContext();
        return showConfirm(_context.getString(messageId),
                _context.getString(titleId), id);
    }

    public DialogFragment showConfirm(String message, String title, int id) {
        ensureContext();
        // Confirm and yes/no dialogs take the same path with the same yes and no labels.
        return showTwoButtonDialog(id, message, title,
                R.string.dialog_yes_button_text,
                R.string.dialog_no_button_text);
    }

    public DialogFragment showError(int messageId) {
        ensureContext();
        return showError(_context.getString(messageId));
    }

    public DialogFragment showError(int messageId, int titleId) {
        ensureContext();
        return showError(_context.getString(messageId),
                _context.getString(titleId));
    }

    public DialogFragment showError(int messageId, int titleId, Throwable error) {
        ensureContext();
        return showError(_context.getString(messageId),
                _context.getString(titleId), error);
    }

    public DialogFragment showError(int messageId, Throwable error) {
        ensureContext();
        return showError(_context.getString(messageId), error);
    }

    public DialogFragment showError(String message) {
        ensureContext();
        return showOneButtonDialog(0, message,
                R.string.dialog_ok_button_text, false);
    }

    public DialogFragment showError(String message, String title) {
        ensureContext();
        return showOneButtonDialog(0, message, title,
                R.string.dialog_ok_button_text, false);
    }

    public DialogFragment showError(String message, String title,
            Throwable error) {
        ensureContext();
        // Falls back to toString when the exception has no message, for example new
        // NullPointerException() shows its class name.
        String _message = error.getMessage();
        if (_message == null)
            _message = error.toString();
        // Example: message "Save failed" with an error message "Disk full" gives the two-line text
        // "Save failed", newline, "Disk full".
        return showOneButtonDialog(0,
                String.format("%s\n%s", message, _message), title,
                R.string.dialog_ok_button_text, false);
    }

    public DialogFragment showError(String message, Throwable error) {
        ensureContext();
        String _message = error.getMessage();
        if (_message == null) {
            _message = error.toString();
        }
        return showOneButtonDialog(0,
                String.format("%s\n%s", message, _message),
                R.string.dialog_ok_button_text, false);
    }

    public DialogFragment showError(Throwable error) {
        ensureContext();
        String message = error.getMessage();
        if (message == null) {
            message = error.toString();
        }
        // Goes through showError(String), so the dialog has no title and id 0.
        return showError(_context.getString(R.string.dialog_default_error_message) + message);
    }

    private void ensureContext() {
        // A null activity passed to a constructor is only caught here, on the first show call.
        if (_context == null)
            throw new IllegalStateException(
                    "ActivityDialogHelper requires a context");
    }

    @SuppressLint("NewApi")
    private DialogFragment showOneButtonDialog(int id, String message,
            String title, int button1text, boolean cancellable) {
        ensureContext();

        // A non-zero id asks for a result callback, so it is rejected up front when there is
        // nowhere to send it.
        if (id != 0 && _callback == null) {
            throw new IllegalStateException("Dialog requested with ID for callback but no callback target");
        }

        FragmentManager fm = _context.getFragmentManager();

        SingleButtonDialogFragment dialog = new SingleButtonDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DialogFragmentBase.EXTRA_ID, id);
        args.putString(DialogFragmentBase.EXTRA_TITLE, title);
        args.putString(DialogFragmentBase.EXTRA_MESSAGE, message);
        args.putBoolean(DialogFragmentBase.EXTRA_CANCELLABLE, cancellable);
        args.putInt(DialogFragmentBase.EXTRA_BUTTON_1_TEXT_ID, button1text);

        // Checked after the bundle is built but before a callback is registered, so nothing is
        // registered for a dialog that is never shown.
        if (_context.isFinishing())
            return null; // Dialog cannot be shown.

        UUID uuid = null;
        if (_callback != null) {
            // Registered for every dialog when a callback exists, including dialogs with id 0.
            uuid = FragmentDialogCallbackManager.addCallback(_callback);
            args.putParcelable(DialogFragmentBase.EXTRA_UUID, new ParcelUuid(
                    uuid));
        }

        dialog.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment's cancel setting controls back-press and outside-touch dismissal, since the
        // builder itself is not cancelable.
        dialog.setCancelable(cancellable);
        ft.add(dialog, "1stTouch_showOneButtonDialog");
        // Allowing state loss lets the dialog be added even after the activity saved its state, at
        // the cost that it can be lost if that state is restored.
        ft.commitAllowingStateLoss();

        return dialog;
    }

    @SuppressLint("NewApi")
    private DialogFragment showTwoButtonDialog(int id, String message,
            String title, int button1text, int button2text) {
        ensureContext();
        if (id != 0 && _callback == null) {
            throw new IllegalStateException("Dialog requested with ID for callback but no callback target");
        }

        FragmentManager fm = _context.getFragmentManager();

        TwoButtonDialogFragment dialog = new TwoButtonDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DialogFragmentBase.EXTRA_ID, id);
        args.putString(DialogFragmentBase.EXTRA_TITLE, title);
        args.putString(DialogFragmentBase.EXTRA_MESSAGE, message);
        // Two-button dialogs are forced non-cancellable here and again on the fragment, so the
        // user must pick a button.
        args.putBoolean(DialogFragmentBase.EXTRA_CANCELLABLE, false);
        args.putInt(DialogFragmentBase.EXTRA_BUTTON_1_TEXT_ID, button1text);
        args.putInt(TwoButtonDialogFragment.EXTRA_BUTTON_2_TEXT_ID,
                button2text);

        if (_context.isFinishing())
            return null; // Dialog cannot be shown.

        UUID uuid = null;
        if (_callback != null) {
            uuid = FragmentDialogCallbackManager.addCallback(_callback);
            args.putParcelable(DialogFragmentBase.EXTRA_UUID, new ParcelUuid(
                    uuid));
        }

        dialog.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        dialog.setCancelable(false);
        ft.add(dialog, "1stTouch_showTwoButtonDialog");
        ft.commitAllowingStateLoss();

        return dialog;
    }

    public ProgressDialog showProgress(int messageId, boolean cancellable) {
        ensureContext();
        return showProgress(_context.getString(messageId), cancellable);
    }

    public ProgressDialog showProgress(String message, boolean cancellable) {
        ensureContext();
        final ProgressDialog pd;

        // The progress dialog is shown directly, not through a fragment, so the caller owns the
        // returned dialog and must dismiss it.
        if (!_context.isFinishing()) {
            pd = new ProgressDialog(_context,
                    ProgressDialog.STYLE_SPINNER);
        } else {
            return null; // Dialog cannot be shown..
        }

        pd.setCancelable(cancellable);

        // A null or empty message shows the spinner alone.
        if (!StringUtility.isNullOrEmpty(message))
            pd.setMessage(message);

        pd.show();

        return pd;
    }

    public DialogFragment showYesNo(int messageId, int titleId, int id) {
        ensureContext();
        return showYesNo(_context.getString(messageId),
                _context.getString(titleId), id);
    }

    public DialogFragment showYesNo(String message, String title, int id) {
        ensureContext();
        return showTwoButtonDialog(id, message, title,
                R.string.dialog_yes_button_text,
                R.string.dialog_no_button_text);
    }
}
