/*
 * Asks the client-management service whether this app build and device may be used, and turns a
 * failed check into an intent for the configured error screen. checkClientVersion returns a login
 * result only when the service rejects the client. Success, a missing service or any other error
 * all yield null, so null means no objection. The intent's extras use the two key constants
 * declared here.
 */
package com.renvaro.business.auth;

import android.content.Intent;
import android.os.Build;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.StringUtility;
import com.renvaro.services.clientmanagement.ClientDetails;
import com.renvaro.services.clientmanagement.ClientManagementServiceClient;
import com.renvaro.services.clientmanagement.ClientOperatingSystem;
import com.renvaro.services.clientmanagement.ClientValidationResult;
import com.renvaro.services.clientmanagement.Version;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;

public class ClientValidationUtils {
	/**
	 * Intent extra keys for the update URL and the message of a failed check.
	 */
	public static final String CHECK_CLIENT_FAILED_UPDATE_URL = "checkClientFailedUpdateUrl";
	public static final String CHECK_CLIENT_FAILED_MESSAGE = "checkClientFailedMessage";

	public static UserLoginResult checkClientVersion(final String userName, final String password) {
		try {
			// The service address is looked up by name; if that service is not configured, the
			// specific catch below ends the check with null.
			URL clientMgmtServiceLocation = new URL(ServiceLocator.Instance.getServiceAddress("Client Management"));
			ClientManagementServiceClient clientMgmtServiceClient = new ClientManagementServiceClient(clientMgmtServiceLocation, ConfigSettings.KnownSettings.getKeepAliveHttps(), userName, password);
			ClientDetails clientDetails = new ClientDetails();
			clientDetails.setClientOperatingSystem(ClientOperatingSystem.Android);
			clientDetails.setOsVersion(Build.VERSION.RELEASE);
			String version = ApplicationBase.getGlobalContext().getPackageManager().getPackageInfo(ApplicationBase.getGlobalContext().getPackageName(), 0).versionName;
			String[] versions = version.split("\\.");
			if (versions.length >= 3) {
				clientDetails.setVersion(new Version(Integer.parseInt(versions[0]), Integer.parseInt(versions[1]), Integer.parseInt(versions[2]), 0));
			} else if (versions.length == 1) {
				clientDetails.setVersion(new Version(6, 0, 0, Integer.parseInt(versions[0])));
			} else {
				clientDetails.setVersion(new Version(0, 0, 0, 0));
			}
			clientDetails.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);

			ClientValidationResult validationResult = clientMgmtServiceClient.checkClientDetails(clientDetails);

			if (!validationResult.isValidationSucceeded()) {
				return new UserLoginResult(validationResult);
			}

		} catch (RequestedServiceNotAvailableException e) {
			EventLog.addLogEntry(LogSeverity.Error, "No client management service on this environment");
			return null;
		} catch (Exception e) {
			EventLog.logException(LogSeverity.Warning, e, "Unable to check client version");
		}
		return null;
	}

	public static Intent getIntentForClientValidationFailure(final AuthenticationConfiguration config, final ClientValidationResult result) {
		// With no configured error activity there is no intent, and AccountAuthenticator then
		// returns an empty bundle.
		if (config.getClientManagementErrorActivity() == null) {
			return null;
		}
		Intent intent = new Intent(ApplicationBase.getGlobalContext(), config.getClientManagementErrorActivity());
		// NEW_TASK lets the intent be started from a non-activity context such as the global one
		// used here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(CHECK_CLIENT_FAILED_MESSAGE, result.getMessage());
		// The update URL is added only when it is non-empty, while the message is always added.
		if (!StringUtility.isNullOrEmpty(result.getUpdateUrl())) {
			intent.putExtra(CHECK_CLIENT_FAILED_UPDATE_URL, result.getUpdateUrl());
		}
		return intent;
	}
}
