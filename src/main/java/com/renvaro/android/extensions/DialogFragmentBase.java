/*
 * Fragment-based alert dialog whose content comes wholly from its argument bundle, read in
 * onCreate under the EXTRA_ keys. onCreateDialog builds the dialog from createBuilder, which
 * subclasses extend to add buttons. A button press sends its result to
 * FragmentDialogCallbackManager together with this fragment, its id and the uuid supplied by
 * whoever created it.
 */
package com.renvaro.android.extensions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ParcelUuid;

import com.renvaro.common.StringUtility;

import java.util.UUID;

@SuppressWarnings({ "javadoc", "ucd" })
public class DialogFragmentBase extends DialogFragment {

    // The value under this key is a string resource id, not the text itself.
    public static final String EXTRA_BUTTON_1_TEXT_ID = "button1Text";

    public static final String EXTRA_CANCELLABLE = "cancellable";

    public static final String EXTRA_ID = "id";

    public static final String EXTRA_MESSAGE = "message";

    public static final String EXTRA_RETURN_TO_FRAGMENT = "returnToFragment";

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_UUID = "uuid";

    protected int button1Text;

    // Read from the arguments; whether back or outside taps dismiss is set on the fragment with
    // setCancelable by DialogHelper, not by the builder.
    boolean cancellable;

    protected int id;

    protected String message;

    protected String title;

    // Null when the arguments carry no UUID, and then sent as null with the result.
    protected UUID uuid;

    boolean returnResultToFragment = false;

    public AlertDialog.Builder createBuilder() {
        AlertDialog.Builder result = new AlertDialog.Builder(getActivity());
        // A null or empty title leaves the dialog without a title; DialogHelper passes "" for
        // dialogs that have none.
        if (!StringUtility.isNullOrEmpty(title))
            result.setTitle(title);
        result.setMessage(message);
        // Builder-level cancelling is off, so the fragment's own setCancelable decides dismissal
        // by back or outside touch.
        result.setCancelable(false);
        result.setPositiveButton(button1Text, createDismissListener(true));
        return result;
    }

    public DialogInterface.OnClickListener createDismissListener(final boolean dialogResult) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dialogResult is true for the positive button and false for the negative one that
                // TwoButtonDialogFragment adds.
                FragmentDialogCallbackManager.onDialogResult(
                        DialogFragmentBase.this, id, uuid, dialogResult);
            }
        };
    }

    @Override
    public void dismiss() {
        // Removal commits with state loss allowed, so dismissing after the activity has saved its
        // state does not throw.
        getFragmentManager().beginTransaction().remove(this)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; without a bundle this line throws
        // NullPointerException.
        final ParcelUuid pUuid = getArguments().getParcelable(EXTRA_UUID);
        if (pUuid != null)
            uuid = pUuid.getUuid();
        // Missing int keys read as 0 and missing booleans as false.
        id = getArguments().getInt(EXTRA_ID);
        message = getArguments().getString(EXTRA_MESSAGE);
        title = getArguments().getString(EXTRA_TITLE);
        button1Text = getArguments().getInt(EXTRA_BUTTON_1_TEXT_ID);
        cancellable = getArguments().getBoolean(EXTRA_CANCELLABLE);
        returnResultToFragment = getArguments().getBoolean(EXTRA_RETURN_TO_FRAGMENT);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final, so subclasses customise the dialog only through createBuilder.
        return createBuilder().create();
    }
}
