/*
 * Asks the Task Queue web service for task updates for the logged-on user, telling it which
 * locally held tasks are scheduled. doAction collects the queue IDs of scheduled tasks from the
 * given TaskManager. It then calls one of two client methods, depending on whether the user asked
 * for the check, and stores the result for getTaskUpdates. With no logged-on user it returns
 * without doing anything, and a service fault goes to sendFailed as not retryable.
 */
package com.renvaro.business.comms;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskQueueServiceClient;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.utilities.EventLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class IdentifyTasksCommsRequest extends CommsRequest
{
    // region Members
    private List<TaskUpdateInfo> _taskUpdates;
    private TaskManager _taskManager;
    /**
     * Chooses the service call in doAction: true uses getTaskUpdates2, false uses
     * getExistingTaskUpdates2.
     */
    private boolean _userRequested;
    // endregion

    // region Properties

    public List<TaskUpdateInfo> getTaskUpdates() {
        return _taskUpdates;
    }
    // endregion

    // region Constructor
    public IdentifyTasksCommsRequest(TaskManager taskManager, boolean userRequested)
    {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_identifying_tasks), CommsDirection.Request, 80);
        // Sets the connect-on-send flag inherited from CommsRequest; no other request shown here
        // sets it.
        setConnectOnSend(true);
        _taskManager = taskManager;
        _userRequested = userRequested;
    }
    // endregion

    // region CommsRequest Methods
    @Override
    public void doAction() throws RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, MalformedURLException
    {
        // Get the current service address for the Task service.
        String urlService = ServiceLocator.Instance.getServiceAddress("Task Queue");

        // Connect to web service and get updates
        URL url = new URL(urlService);
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        // The URL is built before this check, so a malformed address still throws even with no
        // user. The null case returns without calling sendFailed and leaves _taskUpdates null.
        if (credentials == null) {
            // No logged on user - nothing to do
            return;
        }

        String strVendorUserId = credentials.getUserName();
        TaskQueueServiceClient client = new TaskQueueServiceClient(url, ConfigSettings.KnownSettings.getKeepAliveHttps(), strVendorUserId, credentials.getPassToken());
        try
        {
            // Find tasks that are scheduled
            Collection<Task> taskList = _taskManager.getAllTasks();
            List<UUID> scheduledTaskIds = new ArrayList<>();
            // Only tasks whose getIsScheduled is true are kept, and each one is logged. With three
            // tasks of which one is scheduled, the list sent holds one ID; with none scheduled, an
            // empty list is sent.
            for (Task task : taskList) {
                if(task.getIsScheduled()) {
                    String msg = "IdentifyTasksCommsRequest: adding held task " + task.getTaskQueueId();
                    EventLog.addLogEntry(LogSeverity.Information, msg);
                    scheduledTaskIds.add(task.getTaskQueueId());
                }
            }

            if(_userRequested) {
                EventLog.addLogEntry(LogSeverity.Information, "IdentifyTasksCommsRequest: is user requested");
                // Both branches send the same scheduled IDs, user name and JSON format; they
                // differ only in the client method called.
                _taskUpdates = client.getTaskUpdates2(scheduledTaskIds, strVendorUserId, TaskDataFormat.Json);
            } else {
                EventLog.addLogEntry(LogSeverity.Information, "IdentifyTasksCommsRequest: is not user requested");
                _taskUpdates = client.getExistingTaskUpdates2(scheduledTaskIds, strVendorUserId, TaskDataFormat.Json);
            }



        } catch (ServiceFaultException e) {
            // Only service faults are caught here; the other exceptions doAction declares
            // propagate to its caller.
            sendFailed(e, false);
        }
    }

    // endregion
}
