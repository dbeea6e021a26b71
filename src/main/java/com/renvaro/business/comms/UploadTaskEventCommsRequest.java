/*
 * Prepares one task event upload and sends it to the task queue service. The constructor copies
 * the event's identifying fields from a TaskEventUploader into a TaskEventDataBlock. setData then
 * places a chunk of the payload into that block and records the chunk's offset and a progress
 * percentage, which getName shows. doAction chooses which user's credentials to send with, builds
 * a TaskQueueServiceClient and sends the block. A service fault for an unknown task is logged and
 * ignored; any other service fault is logged and reported through sendFailed.
 */
package com.renvaro.business.comms;

import android.accounts.OperationCanceledException;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.tasks.TaskEventUploader;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskEventDataBlock;
import com.renvaro.services.taskqueue.TaskQueueServiceClient;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.net.URL;

public class UploadTaskEventCommsRequest extends com.renvaro.business.comms.CommsRequest {
    /**
     * Progress value set by setData and shown through getName; it stays 0 until the first setData
     * call.
     */
    private int percentage = 0;
    private TaskEventDataBlock _taskEventDataBlock;

    public UploadTaskEventCommsRequest(TaskEventUploader uploader, String userName) {
        super("", CommsDirection.Upload, 80);
        this.setConnectOnSend(true);
        // Every field except the data bytes and offset is fixed here; setData changes only those
        // two.
        _taskEventDataBlock = new TaskEventDataBlock();
        _taskEventDataBlock.setClientTaskId(uploader.getLocalTaskId());
        _taskEventDataBlock.setTaskId(uploader.getTaskId());
        _taskEventDataBlock.setEventId(uploader.getEventId());
        _taskEventDataBlock.setIsCompletionEvent(uploader.getIsCompletionEvent());
        _taskEventDataBlock.setIsDataCompressed(uploader.getIsDataCompressed());
        _taskEventDataBlock.setIsTaskScheduled(uploader.getIsTaskScheduled());
        _taskEventDataBlock.setMessageName(uploader.getMessageName());
        _taskEventDataBlock.setSentAt(uploader.getSentAt());
        // The user name is passed in rather than read from the uploader; doAction compares it with
        // the signed-in user to choose credentials.
        _taskEventDataBlock.setUserName(userName);
        // Holds the total number of bytes to send, while the data array holds only the current
        // chunk.
        _taskEventDataBlock.setDataTransportSize(uploader.getBytesToSend());
        _taskEventDataBlock.setFormat(uploader.getDataFormat());
    }

    /**
     * Used only in the failure log message; it reads getData().length, so it needs a prior setData
     * call.
     */
    private String displayEventBlock() {
        if (_taskEventDataBlock.getIsTaskScheduled()) {
            return String.format("%1$s event (Id = %2$s) for scheduled task %3$s. Data offset/length: %4$d/%5$d",
                    _taskEventDataBlock.getMessageName(),
                    _taskEventDataBlock.getEventId(),
                    _taskEventDataBlock.getTaskId(),
                    _taskEventDataBlock.getOffset(),
                    _taskEventDataBlock.getData().length);
        } else {
            return String.format("%1$s event (Id = %2$s) for unscheduled task %3$s. Data offset/length: %4$d/%5$d",
                    _taskEventDataBlock.getMessageName(),
                    _taskEventDataBlock.getEventId(),
                    _taskEventDataBlock.getTaskId(),
                    _taskEventDataBlock.getOffset(),
                    _taskEventDataBlock.getData().length);
        }
    }

    @Override
    public void doAction() throws OperationCanceledException, RequestedServiceNotAvailableException, ServiceUnavailableException, IOException {
        // A malformed address raises MalformedURLException, an IOException, which propagates out
        // of doAction.
        URL taskQueueServiceUrl = new URL(ServiceLocator.Instance.getServiceAddress("Task Queue"));

        TaskQueueServiceClient client;
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        String userName;
        String passToken;

        // Three cases decide the credentials. If the event's user is the signed-in user, that
        // user's token is used. Otherwise a token stored for the event's user is tried. If no such
        // token exists, the request falls back to the signed-in user.
        if (_taskEventDataBlock.getUserName().equals(credentials.getUserName())) {
            userName = credentials.getUserName();
            passToken = credentials.getPassToken();
            client = new TaskQueueServiceClient(taskQueueServiceUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), userName, passToken);
        } else {
            passToken = NewAuthenticator.getInstance().getPassTokenByUserName(_taskEventDataBlock.getUserName());
            if (passToken != null) {
                client = new TaskQueueServiceClient(taskQueueServiceUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), _taskEventDataBlock.getUserName(), passToken);
            } else {
                // In the fallback case the event is sent under the current user's name even though
                // it was recorded for another user.
                EventLog.addLogEntry(LogSeverity.Information, "Event has no user, sending with the current user: " + credentials.getUserName());
                userName = credentials.getUserName();
                passToken = credentials.getPassToken();

                client = new TaskQueueServiceClient(taskQueueServiceUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), userName, passToken);
            }
        }

        // Only ServiceFaultException is handled here; any other exception from the send propagates
        // to the caller.
        try {
            client.sendTaskEventData(_taskEventDataBlock);
        } catch (ServiceFaultException sfe) {
            // The request finishes without calling sendFailed, so it is not reported as failed.
            if (sfe.getFault().getErrorCode() == 58000) {
                // Task doesn't exist on the server...
                EventLog.addLogEntry(LogSeverity.Warning, "Failed to send event for unknown task; error has been ignored");
            } else {
                EventLog.logException(sfe, "Failed to send event " + displayEventBlock());
                // CommsScheduler decides from the fault's error code whether the failure is marked
                // retryable.
                sendFailed(sfe, CommsScheduler.isServiceFaultRetryable(sfe.getFault().getErrorCode()));
            }
        }
    }

    @Override
    public String getName() {
        // Shows the percentage from the most recent setData call.
        return ApplicationBase.getGlobalContext().getString(R.string.business_sending_event, percentage);
    }

    @Override
    public boolean isTaskCompletionRequest() {
        return _taskEventDataBlock.getIsCompletionEvent();
    }

    /**
     * The block's data array is reused when the chunk length matches and reallocated otherwise.
     * Example: value of 1000 bytes, offset 250, length 250 gives percentage 25, data holding bytes
     * 250 to 499, and offset 250. The percentage reflects where the chunk starts, so the first
     * chunk shows 0.
     */
    public void setData(byte[] value, int offset, int length) {
        if ((_taskEventDataBlock.getData() == null) || (_taskEventDataBlock.getData().length != length)) {
            _taskEventDataBlock.setData(new byte[length]);
        }
        // The product is computed in double, so offset * 100 cannot overflow int for large
        // offsets.
        percentage = (int) (offset * 100.0 / value.length);
        // System.arraycopy throws IndexOutOfBoundsException if offset + length exceeds
        // value.length.
        System.arraycopy(value, offset, _taskEventDataBlock.getData(), 0, length);
        _taskEventDataBlock.setOffset(offset);
    }
}
