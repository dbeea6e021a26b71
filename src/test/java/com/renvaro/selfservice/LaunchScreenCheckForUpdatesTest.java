package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class LaunchScreenCheckForUpdatesTest extends LaunchScreenTest {
    @Test
    public void checkForUpdatesDownloadsANewFormAndShowsItsTab() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        TabLayout tabs = screen.findViewById(R.id.header_tabs);
        String community = screen.getString(R.string.launch_screen_community);
        await(() -> tabs.getTabCount() > 0);
        assertEquals(null, findTab(tabs, community));

        // A new community form, made from the bundled tenancy form, in the stand-in's reference data
        Path tenancyForm;
        try (Stream<Path> forms = Files.list(Paths.get("src/main/assets/Resource"))) {
            tenancyForm = forms.filter(form -> form.getFileName().toString().startsWith(TENANCY_FORM)).findFirst().get();
        }
        Files.createDirectories(data.resolve("reference/Resource"));
        Files.writeString(data.resolve("reference/Resource/5b1c7e3a-2d4f-4a6b-9c8e-0f1a2b3c4d5e.htmlform"),
                Files.readString(tenancyForm).replace(TENANCY_FORM, "5b1c7e3a-2d4f-4a6b-9c8e-0f1a2b3c4d5e")
                        .replace("SS_Request_Tenancy_Information", "SS_Community_Events").replace("\"Tenancy\"", "\"Community\""));
        View check = screen.findViewById(R.id.activity_launch_screen_settings_check_for_updates);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();

        await(() -> findTab(tabs, community) != null);
    }
}
