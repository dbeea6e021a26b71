/*
 * Shows one repair passed in as a serialized Repair: its formatted title, its description and a
 * vertical list of steps inflated from a row layout. The step whose status matches the repair's
 * current status, unless it is the last step, gets chase, amend and cancel buttons. Each button is
 * shown only when a form of the matching name exists. Tapping one builds a task pre-filled with
 * the repair id and the action, starts TaskActivity with it and closes this screen.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaro.business.FormDetails;
import com.renvaro.business.FormManager;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.forms.dataitems.StringDataItem;
import com.renvaro.utilities.EventLog;

import org.joda.time.DateTime;

public class RepairDetailActivity extends AppCompatActivity {
    /**
     * Case-insensitive scan of every known form; any exception while listing or comparing is
     * logged and reported as false, which hides the button instead of stopping the screen.
     */
    private boolean formExists(String formName) {
        try {
            for (FormDetails formDetails : FormManager.getInstance().getAllFormDetails()) {
                if (formDetails.getName().equalsIgnoreCase(formName))
                {
                    return true;
                }
            }
        } catch (Exception e) {
            EventLog.logException(e);
        }
        return false;
    }

    /**
     * Uses the first form whose name matches case-insensitively; if none matches or an exception
     * is thrown, nothing is launched and this screen stays open.
     */
    private void openForm(String formName, String repairId, String repairAction) {
        try {
            for (FormDetails formDetails : FormManager.getInstance().getAllFormDetails()) {
                if (formDetails.getName().equalsIgnoreCase(formName))
                {

                    TaskWithData task = new TaskWithData();
                    task.setCreatedAt(new DateTime());
                    task.setFormTypeId(formDetails.getId());
                    task.setUserName(NewAuthenticator.getInstance().getCurrentCredentials().getUserName());
                    task.setFormTypeName(formName);
                    // The two string items, RepairId and RepairAction ("Chase", "Amend" or
                    // "Cancel"), are the data the opened form starts with.
                    StringDataItem repairIdDataItem = new StringDataItem();
                    repairIdDataItem.setName("RepairId");
                    repairIdDataItem.setValue(repairId);
                    task.addDataItem(repairIdDataItem);
                    StringDataItem repairActionDataItem = new StringDataItem();
                    repairActionDataItem.setName("RepairAction");
                    repairActionDataItem.setValue(repairAction);
                    task.addDataItem(repairActionDataItem);

                    Intent intent = new Intent(this, TaskActivity.class);
                    intent.putExtra("FormId", formDetails.getId());
                    intent.putExtra("InitialData", task.saveToJsonString());
                    startActivity(intent);
                    // finish removes this detail screen from the back stack, and the return ends
                    // the scan after the first match.
                    finish();

                    return;
                }
            }
        } catch (Exception e) {
            EventLog.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and screen recording of this window; it is set unless the
        // DeveloperModeActive setting is true, which defaults to false.
        if (!ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_repair_detail);

        // Devices whose smallest width is below Application.SCREEN_WIDTH_LARGE are held in
        // portrait, following the sensor between the two portrait directions.
        if (getResources().getConfiguration().smallestScreenWidthDp < Application.SCREEN_WIDTH_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Declared final so the anonymous click listeners below can capture it.
        final Repair repair = (Repair)getIntent().getSerializableExtra("REPAIR");

        TextView repairTitle = (TextView)findViewById(R.id.repair_title);
        repairTitle.setText(String.format(getString(R.string.repair_detail_order_number), repair.getTitle()));

        TextView repairDescription = (TextView)findViewById(R.id.repair_description);
        repairDescription.setText(repair.getDescription());

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.repair_step_list);
        // Counts from 1, so index == size marks the last step.
        int index = 1;
        // Turns true at the current step and stays true, so every later step gets the unchecked
        // checkbox while the current and earlier ones keep the layout's default; e.g. with steps
        // A, B, C, D and the status matching B, only C and D show unchecked.
        boolean setAsCurrent = false;
        for (Repair.Step step:repair.getSteps()) {
            View newStepView = layoutInflater.inflate(R.layout.repair_step_detail, null);
            TextView repairStepTitle = (TextView)newStepView.findViewById(R.id.repair_step_title);
            repairStepTitle.setText(step.getTitle());
            TextView stepSubtitle = (TextView)newStepView.findViewById(R.id.repair_step_subtitle);
            stepSubtitle.setText(step.getSubtitle());

            if (setAsCurrent) {
                ((ImageView) newStepView.findViewById(R.id.repair_step_checkbox)).setImageResource(R.drawable.checkbox_unchecked);
            }

            // Checked first, so the last step only loses its connector line and never gets the
            // action buttons, even when its status is the current one.
            if (index == repair.getSteps().size()) {
                newStepView.findViewById(R.id.repair_step_line).setVisibility(View.GONE);
            }
            else if (repair.getCurrentStatus().equalsIgnoreCase(step.getStatus())) {
                setAsCurrent = true;
                // Visibility depends on the form existing, but the listener is attached either
                // way; a GONE button cannot be tapped.
                newStepView.findViewById(R.id.repair_step_chase_button).setVisibility(formExists(repair.getChaseFormName()) ? View.VISIBLE : View.GONE);
                newStepView.findViewById(R.id.repair_step_chase_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openForm(repair.getChaseFormName(), repair.getId(), "Chase");
                    }
                });
                newStepView.findViewById(R.id.repair_step_amend_button).setVisibility(formExists(repair.getAmendFormName()) ? View.VISIBLE : View.GONE);
                newStepView.findViewById(R.id.repair_step_amend_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openForm(repair.getAmendFormName(), repair.getId(), "Amend");
                    }
                });
                newStepView.findViewById(R.id.repair_step_cancel_button).setVisibility(formExists(repair.getCancelFormName()) ? View.VISIBLE : View.GONE);
                newStepView.findViewById(R.id.repair_step_cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openForm(repair.getCancelFormName(), repair.getId(), "Cancel");
                    }
                });
            }

            linearLayout.addView(newStepView);

            index++;
        }
    }

    @Override
    public void onResume() {
        ((Application)this.getApplication()).checkIfInactivityPasswordPromptRequired(this);
        super.onResume();
    }
}
