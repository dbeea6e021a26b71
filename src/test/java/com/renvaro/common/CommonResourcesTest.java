/*
 * Checks under Robolectric, with a plain Application, that the shared library's string and colour
 * resource ids resolve to the exact app name text and the exact ARGB integer that the assertions
 * give.
 */
package com.renvaro.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonResourcesTest
{
	@Test
	public void fixedCommonIdsResolveToTheAppsResources()
	{
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Self Service", context.getString(R.string.app_name));
		assertEquals(0xFFC62828, context.getColor(R.color.secondary_red));
	}
}
