/*
 * Builds a Repair from a fixed server answer whose only step has no subtitle, then opens
 * RepairDetailActivity with it. The test checks that the step list shows that one step, with its
 * title and an empty subtitle. The XML is parsed into a TaskWithData, and the first item group of
 * its Repairs group becomes the Repair passed in the intent extra.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.business.forms.TaskWithData;
import com.renvaro.services.ShadowProviderInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The repair details from the server's answer alone, in a class of its own: the launch screen
 * tests are one job a class, as the app keeps state in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProviderInstaller.class, ShadowFirebaseCrashlytics.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = {"com.google.android.gms.security", "com.google.firebase.crashlytics"})
public class RepairDetailStepsTest {
    @Test
    public void aRepairWhoseStepHasNoSubtitleStillOpensWithItsStep() throws Exception {
        // The active repairs as the server answers them, the one step of R-08003 without a subtitle
        String repairs = "<Task id=\"" + UUID.randomUUID() + "\" userName=\"alex.tenant\" createdAt=\"2024/04/10 09:00:00\" formTypeId=\"\""
                + " formTypeName=\"SS App.GetActiveRepairs\" isScheduled=\"false\" isMandatory=\"false\"><DataItems>"
                + "<GroupDataItem name=\"Repairs\"><ItemGroup id=\"1\" allowEdit=\"false\" allowRemove=\"false\" selected=\"false\">"
                + "<DataItem name=\"RepairId\" type=\"string\">R-08003</DataItem><DataItem name=\"RepairTitle\" type=\"string\">WO-46130</DataItem>"
                + "<GroupDataItem name=\"Steps\"><ItemGroup id=\"1\" allowEdit=\"false\" allowRemove=\"false\" selected=\"false\">"
                + "<DataItem name=\"StepStatus\" type=\"string\">Reported</DataItem><DataItem name=\"StepTitle\" type=\"string\">Reported</DataItem>"
                + "</ItemGroup></GroupDataItem></ItemGroup></GroupDataItem></DataItems><Attachments/><Flags/></Task>";

        // Read as the launch screen reads them
        TaskWithData data = new TaskWithData();
        // Parsed into a DOM document with the JDK's default builder, then loaded into the task's
        // data groups.
        data.loadFromXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(repairs))));
        // get(0) is the single item group under Repairs; its nested Steps group holds one item
        // group with a status and a title but no subtitle item.
        Repair repair = new Repair(data.findGroup("Repairs").getItemGroups().get(0));

        // putExtra accepts the Repair only as a Serializable or Parcelable object.
        Intent details = new Intent(RuntimeEnvironment.getApplication(), RepairDetailActivity.class).putExtra("REPAIR", repair);
        RepairDetailActivity detail = Robolectric.buildActivity(RepairDetailActivity.class, details).setup().get();
        LinearLayout steps = detail.findViewById(R.id.repair_step_list);
        // The step list has one row for each step, and this answer has exactly one step.
        assertEquals(1, steps.getChildCount());
        assertEquals("Reported", ((TextView) steps.getChildAt(0).findViewById(R.id.repair_step_title)).getText().toString());
        // A missing subtitle is shown as empty text rather than stopping the screen from opening.
        assertEquals("", ((TextView) steps.getChildAt(0).findViewById(R.id.repair_step_subtitle)).getText().toString());
    }
}
