/*
 * Uploads one file's bytes as an attachment to a log entry through the logging service, as a
 * queued upload request. The caller supplies the entry id as a string, the file name and the data
 * already read into memory. Service faults are split by error code: one code deletes the local
 * file and lets the request count as succeeded, while every other fault marks it failed and
 * retryable.
 */
package com.renvaro.business.comms;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFault;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LoggingServiceClient;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class AddLogEntryAttachmentCommsRequest extends CommsRequest
{
	private String _logEntryId;
	private String _fileName;
	private byte[] _fileData;
	
	public AddLogEntryAttachmentCommsRequest(String logEntryId, String fileName, byte[] fileData)
	{
		super(ApplicationBase.getGlobalContext().getString(R.string.uploading_log_attachment), CommsDirection.Upload, CommsPriority.UploadLogAttachment);
		_logEntryId = logEntryId;
		_fileName = fileName;
		_fileData = fileData;

	}

	@Override
	public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException,
			MalformedURLException 
	{
		String serviceAddress = ServiceLocator.Instance.getServiceAddress("Logging");

		NewUserCredentials ebc = NewAuthenticator.getInstance().getCurrentCredentials();
		
		LoggingServiceClient client = new LoggingServiceClient(new URL(serviceAddress), ConfigSettings.KnownSettings.getKeepAliveHttps(), 
				ebc.getUserName(), ebc.getPassToken());
		try
		{
			// UUID.fromString throws IllegalArgumentException when _logEntryId is not in UUID
			// form, and that exception is not caught here.
			client.addLogEntryAttachment(UUID.fromString(_logEntryId), _fileName, _fileData);
		}
		catch (ServiceFaultException ex)
		{
			boolean retryable = true;
			
			ServiceFault fault = ex.getFault();
			if (fault != null)
			{
				// For code 52000 the local file named by _fileName is deleted if it exists, and
				// sendFailed is not called, so action then calls sendSucceeded and the upload is
				// not retried.
				if (fault.getErrorCode() == 52000)
				{
					File f = new File(_fileName);
					if (f.exists()) f.delete();
					retryable = false;
				}
			}
			
			// Any other fault, including one with no fault object, is recorded as failed with
			// canRetry true.
			if (retryable) sendFailed(ex, true);
		}
	}
}
