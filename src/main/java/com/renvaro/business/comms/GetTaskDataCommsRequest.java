/*
 * Downloads the data of one task, identified by its UUID, from the Task Queue web service in JSON
 * form. doAction resolves the address, builds a TaskQueueServiceClient from the current
 * credentials and keeps the TaskData from the getTask2 result. getIsTaskDataAvailable and
 * getTaskData read that data afterwards. An unknown-task fault is logged and ignored, while other
 * faults go to sendFailed.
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
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskQueueServiceClient;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.utilities.EventLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public class GetTaskDataCommsRequest extends CommsRequest
{
    // region Members
    private UUID _taskId;
    private TaskData _taskData;
    private List<TaskUpdateInfo> _taskUpdates;
    // endregion

    // region Properties

    public boolean getIsTaskDataAvailable() {
        // False until doAction stores non-null task data. It stays false after any fault,
        // including the ignored unknown-task case, and also when the service result carries no
        // task data.
        return _taskData != null;
    }

    public TaskData getTaskData() {
        return _taskData;
    }
    public List<TaskUpdateInfo> getTaskUpdates() {
        return _taskUpdates;
    }
    // endregion

    // region Constructor
    public GetTaskDataCommsRequest(UUID taskId)
    {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_downloading_task), CommsDirection.Download, 70);
        _taskId = taskId;
    }
    // endregion

    // region CommsRequest Methods
    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException {
        // Get the current service address for the Task service.
        String urlService = ServiceLocator.Instance.getServiceAddress("Task Queue");

        // Connect to web service and download task
        URL url = new URL(urlService);
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        String strVendorUserId = credentials.getUserName();
        TaskQueueServiceClient client = new TaskQueueServiceClient(url, ConfigSettings.KnownSettings.getKeepAliveHttps(), strVendorUserId, credentials.getPassToken());

        try
        {
            // Only the TaskData part of the getTask2 result is kept.
            _taskData = client.getTask2(_taskId, TaskDataFormat.Json).getTaskData();
        } catch (ServiceFaultException e) {
            // Error code 58000 is treated as an unknown task. The request returns without calling
            // sendFailed, so it is not reported as failed and _taskData stays null.
            if (e.getFault().getErrorCode() == 58000) {
                // Unknown task - log and ignore
                String msg = String.format("Unable to download unknown task %1$s", _taskId);
                EventLog.addLogEntry(LogSeverity.Information, msg);
                return;
            }
            // Any other error code is reported with the retry verdict CommsScheduler derives from
            // it.
            sendFailed(e, CommsScheduler.isServiceFaultRetryable(e.getFault().getErrorCode()));
        }
    }

    // endregion
}
