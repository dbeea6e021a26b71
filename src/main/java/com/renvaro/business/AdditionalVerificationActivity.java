/*
 * Collects a verification code and reports one of three outcomes to the calling activity through
 * its result. OK returns RESULT_OK with the entered text under VERIFICATION_CODE, but only when
 * the field is not empty; cancel returns RESULT_CANCELED and resend returns RESULT_RESEND, both
 * without data. Touching outside the window does not finish it.
 */
package com.renvaro.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvaro.common.StringUtility;

public class AdditionalVerificationActivity extends Activity
{
    /**
     * Intent extra key under which the entered code is returned.
     */
    public static final String VERIFICATION_CODE = "VerificationCode";

    /**
     * Value 2 keeps it apart from RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_RESEND = 2;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_verification);
        this.setFinishOnTouchOutside(false);
        findViewById(R.id.activity_additional_verification_code_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // With an empty field OK does nothing and the screen stays open.
                if (!StringUtility.isNullOrEmpty(((EditText)findViewById(R.id.activity_additional_verification_code))
                        .getText().toString()))
                {
                    final Intent intent = new Intent();
                    intent.putExtra(VERIFICATION_CODE,
                            ((EditText)findViewById(R.id.activity_additional_verification_code)).getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        findViewById(R.id.activity_additional_verification_code_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.activity_additional_verification_code_resend).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                setResult(RESULT_RESEND);
                finish();
            }
        });
        // Puts focus on the code field so the user can type at once.
        findViewById(R.id.activity_additional_verification_code).requestFocus();
    }

}
