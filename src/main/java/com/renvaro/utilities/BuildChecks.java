package com.renvaro.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Checks on the build the app runs as.
 */
public final class BuildChecks
{
	private BuildChecks()
	{
	}

	/**
	 * @return true if the app is a debuggable build.
	 */
	public static boolean isDebugVersion(Context context)
	{
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
