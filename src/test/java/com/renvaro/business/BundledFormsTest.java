/*
 * Checks that the reference files bundled with the app, once copied into the resource directory,
 * give FormManager the forms the app opens by name, each with the category the launch screen sorts
 * it into. The copied files are the only form source the test sets up, so a renamed form or a
 * changed category in the bundle fails one of the lookups.
 */
package com.renvaro.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvaro.business.forms.BasicFormDefinition;
import com.renvaro.business.referenceupdate.RefDataTestApplication;
import com.renvaro.common.FileUtility;
import com.renvaro.utilities.ResourceFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The reference files bundled in assets/Resource, deployed into the resource directory: FormManager
 * finds each form the app opens by name, with the category the launch screen sorts it into.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class)
public class BundledFormsTest {
    @Test
    public void formsOpenedByNameAreFoundWithTheirCategories() throws Exception {
        // Makes the authenticator without any server, the same way StandInSignIn.pointAt does as
        // one of its steps.
        StandInSignIn.createAuthenticator();
        // The resource directory has to exist before the copy loop writes into it.
        ResourceFileManager.ensureDirectories();
        // The path is relative to the working directory, so the test has to run from the module
        // root. If the folder is absent, listFiles gives null and the loop throws.
        File[] bundled = new File("src/main/assets/Resource").listFiles();
        for (File file : bundled) {
            // Every bundled name has to pass the versioned-name check. The file name is the
            // assertion message, so the file that breaks the rule is named.
            assertTrue(file.getName(), ResourceFileManager.isValidVersionedFileName(file.getName()));
            FileUtility.copy(file, new File(ResourceFileManager.getResourceDirectory(), file.getName()));
        }

        FormManager forms = new FormManager(new FormManagementConfigMultiplatform());
        forms.addPermissionsExemptForm("Registration");
        forms.addPermissionsExemptForm("Forgot Password");

        // Maps each form name to its category. A duplicate name keeps the last category it was
        // given.
        Map<String, String> categories = new HashMap<>();
        for (FormDetails details : forms.getAllFormDetails()) {
            categories.put(details.getName(), details.getCategory());
        }
        assertEquals("Invisible", categories.get("Registration"));
        assertEquals("Invisible", categories.get("Forgot Password"));
        assertEquals("Invisible", categories.get("Change My Details"));
        assertEquals("Tenancy", categories.get("SS_Request_Tenancy_Information"));
        assertEquals("Rent", categories.get("SS_Balance_and_Transactions"));
        assertEquals("Repairs", categories.get("Report a Repair"));
        // An empty category, not null, shows that Contact Us is found but belongs to no category.
        assertEquals("", categories.get("Contact Us"));

        BasicFormDefinition registration = (BasicFormDefinition) forms.getFormDefinition("Registration");
        assertTrue(registration.isTasksNotSubmittable());
        // Looking the form up again by its id has to give back the same definition as looking it
        // up by name.
        assertEquals(registration.getId(), forms.getFormDefinition(registration.getId()).getId());
        assertFalse(((BasicFormDefinition) forms.getFormDefinition("Report a Repair")).isTasksNotSubmittable());
        // Registration was made exempt above, so it has permission. Report a Repair was not, so it
        // has none.
        assertTrue(forms.hasPermission("Registration"));
        assertFalse(forms.hasPermission("Report a Repair"));
    }
}
