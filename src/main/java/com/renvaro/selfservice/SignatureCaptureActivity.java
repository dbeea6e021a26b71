/*
 * Shows a full-screen signature pad with a hint over it and returns the captured signature bytes
 * to the calling activity. onCreate reads an optional hint from the launching intent, wires the
 * pad and three buttons, and forces landscape on smaller screens. Touching the pad hides the hint,
 * and Clear wipes the pad and shows the hint again. Cancel goes through the back path, while Save
 * puts the bytes into the launching intent and finishes with RESULT_OK.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvaro.android.views.ISignatureViewTouchEvent;
import com.renvaro.android.views.SignatureView;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;

public class SignatureCaptureActivity extends Activity {
    private static final String _tag = "SignatureCaptureActivity";

    private String _backgroundText;
    private TextView _backgroundTextView;
    private SignatureView _signatureView;

    private Button _cancelButton;
    private Button _clearButton;
    private Button _saveButton;

    /**
     * Extra keys shared with callers: BackgroundText is read from the launching intent and
     * Signature is written into the result.
     */
    public final class Extras {
        public static final String BackgroundText = "BackgroundText";
        public static final String Signature = "Signature";

    }

    /**
     * Only the BackgroundText extra is read; an intent with no extras, or without that key, leaves
     * the default hint in place.
     */
    private void loadFromIntent(Intent intent) {
        final Bundle extras = intent.getExtras();

        if (extras == null)
            return;

        if (extras.containsKey(Extras.BackgroundText)) {
            String text = extras.getString(Extras.BackgroundText);

            setBackgroundText(text);
        }
    }

    private void saveSignature() {
        com.renvaro.utilities.EventLog.addLogEntry(_tag, LogSeverity.Trace, "Signature capture completed");

        // The launching intent is reused as the result, so any extras the caller sent, such as
        // BackgroundText, come back alongside Signature.
        Intent ret = this.getIntent();

        ret.putExtra(Extras.Signature, _signatureView.getSignatureBytes());

        this.setResult(Activity.RESULT_OK, ret);

        this.finish();
    }

    /**
     * Whenever the stored text is null or empty, this falls back to the string resource and caches
     * it, so a caller passing an empty hint still sees the default.
     */
    public String getBackgroundText() {
        if (StringUtility.isNullOrEmpty(_backgroundText))
            _backgroundText = getString(R.string.signature_capture_background_text);

        return _backgroundText;
    }

    @Override
    public void onBackPressed() {
        com.renvaro.utilities.EventLog.addLogEntry(_tag, LogSeverity.Trace, "Signature capture cancelled");

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots; it is skipped only when the
        // DeveloperModeActive setting is true.
        if (!(ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false)))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_signature_capture);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();

        // check is screen size is less than 7"
        if (configuration.smallestScreenWidthDp < Application.SCREEN_WIDTH_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        Intent intent = getIntent();

        // This runs before the views are looked up, so setBackgroundText finds no view yet and
        // only stores the value; the text reaches the view a few steps further down.
        if (intent != null)
            loadFromIntent(intent);

        _backgroundTextView = (TextView) findViewById(R.id.background_text);
        _signatureView = (SignatureView) findViewById(R.id.signature);

        _cancelButton = (Button) findViewById(R.id.signature_capture_cancel_btn);
        _clearButton = (Button) findViewById(R.id.signature_capture_clear_btn);
        _saveButton = (Button) findViewById(R.id.signature_capture_save_btn);

        //set the text
        _backgroundTextView.setText(getBackgroundText());

        //handle touch events
        _signatureView.setSignatureViewTouchEvent(new ISignatureViewTouchEvent(){
            @Override
            public void onTouchEvent(MotionEvent motionEvent) {
                // Only the first touch of a stroke acts, and the hint stays hidden until Clear
                // brings it back.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    _backgroundTextView.setVisibility(View.GONE);
            }
        });

        //listen for cancel click
        _cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through onBackPressed so the cancellation is logged and the default
                // back handling finishes the activity.
                onBackPressed();
            }
        });

        //listen for clear pressed
        _clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _signatureView.clear();
                _backgroundTextView.setVisibility(View.VISIBLE);
            }
        });

        //listen for save pressed
        _saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSignature();
            }
        });
    }

    @Override
    public void onResume() {
        Application application = (Application)this.getApplication();

        application.checkIfInactivityPasswordPromptRequired(this);

        super.onResume();
    }

    public void setBackgroundText(String value) {
        if (value != getBackgroundText()) {
            _backgroundText = value;

            if (_backgroundTextView != null)
                _backgroundTextView.setText(value);
        }
    }
}
