package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchScreenRepairDetailsTest extends LaunchScreenTest {
    @Test
    public void aRepairCardOpensTheRepairsDetails() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        awaitHeaderText(screen, R.id.fragment_header_tenancy_name, "Alex Morgan");
        selectTab(screen, R.string.launch_screen_repairs);
        TextView card = awaitHeaderText(screen, R.id.header_main_line, "Kitchen tap drips");

        ((View) card.getParent()).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(RepairDetailActivity.class.getName(), details.getComponent().getClassName());

        RepairDetailActivity detail = Robolectric.buildActivity(RepairDetailActivity.class, details).setup().get();
        assertEquals(String.format(detail.getString(R.string.repair_detail_order_number), "Kitchen tap drips"),
                ((TextView) detail.findViewById(R.id.repair_title)).getText().toString());
        assertEquals("Kitchen tap drips (Kitchen)", ((TextView) detail.findViewById(R.id.repair_description)).getText().toString());
        LinearLayout steps = detail.findViewById(R.id.repair_step_list);
        assertEquals(3, steps.getChildCount());
        assertEquals("Appointment on 2024-04-22", ((TextView) steps.getChildAt(1).findViewById(R.id.repair_step_subtitle)).getText().toString());
    }
}
