/*
 * Opens a repair from the Repairs tab and follows it to its detail screen and its chase form. The
 * repair names chase, amend and cancel forms, so these are added first as copies of the Change My
 * Details form. The detail screen, built from the recorded intent, shows the order number, the
 * description with its location and three steps. Its chase button starts the task activity with
 * that form's id and with initial data naming the repair and the action.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.business.forms.TaskWithData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.UUID;

public class LaunchScreenRepairDetailsTest extends LaunchScreenTest {
    @Test
    public void aRepairCardOpensTheRepairsDetailsAndItsChaseForm() throws Exception {
        // The chase, amend and cancel forms that repair R-08001 names, made from the bundled Change My Details form
        String[][] repairForms = {{"Chase a Repair", "0c1d2e3f-4a5b-4c6d-8e7f-9a0b1c2d3e41"},
                {"Amend a Repair", "0c1d2e3f-4a5b-4c6d-8e7f-9a0b1c2d3e42"}, {"Cancel a Repair", "0c1d2e3f-4a5b-4c6d-8e7f-9a0b1c2d3e43"}};
        // Each copy takes the listed id, and its "Change My Details" name is replaced by its own.
        for (String[] form : repairForms)
            addFormMadeFrom(CHANGE_DETAILS_FORM, form[1], "Change My Details", form[0]);

        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        awaitHeaderText(screen, R.id.fragment_header_tenancy_name, "Alex Morgan");
        selectTab(screen, R.string.launch_screen_repairs);
        TextView card = awaitHeaderText(screen, R.id.header_main_line, "Kitchen tap drips");

        ((View) card.getParent()).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(RepairDetailActivity.class.getName(), details.getComponent().getClassName());

        RepairDetailActivity detail = Robolectric.buildActivity(RepairDetailActivity.class, details).setup().get();
        assertEquals(String.format(detail.getString(R.string.repair_detail_order_number), "WO-46120"),
                ((TextView) detail.findViewById(R.id.repair_title)).getText().toString());
        assertEquals("Kitchen tap drips (Kitchen)", ((TextView) detail.findViewById(R.id.repair_description)).getText().toString());
        LinearLayout steps = detail.findViewById(R.id.repair_step_list);
        assertEquals(3, steps.getChildCount());
        // The second of the three steps is the current one, holding the appointment and its amend
        // and cancel buttons.
        View current = steps.getChildAt(1);
        assertEquals("Appointment on 2024-04-22", ((TextView) current.findViewById(R.id.repair_step_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, current.findViewById(R.id.repair_step_amend_button).getVisibility());
        assertEquals(View.VISIBLE, current.findViewById(R.id.repair_step_cancel_button).getVisibility());

        // Chase opens the chase form for this repair
        current.findViewById(R.id.repair_step_chase_button).performClick();
        Intent chase = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), chase.getComponent().getClassName());
        assertEquals(UUID.fromString(repairForms[0][1]), chase.getSerializableExtra(TaskActivity.INTENT_FORM_ID));
        TaskWithData initial = new TaskWithData();
        // The initial data is JSON that the task loads from, holding the RepairId and RepairAction
        // items.
        initial.loadFromJsonString(chase.getStringExtra(TaskActivity.INTENT_INITIAL_DATA));
        assertEquals("R-08001", initial.findItem("RepairId").getDisplayValue());
        assertEquals("Chase", initial.findItem("RepairAction").getDisplayValue());
    }
}
