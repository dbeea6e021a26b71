/*
 * Turns each task-queue operation into one SOAP call. A public method builds the matching request
 * object from its arguments, wraps it with createEnvelope, and registers the expected response
 * type on that envelope through the response class's addMapping. It then hands the envelope and
 * the request's SOAP action to a helper, which calls invoke and unwraps one value from the typed
 * response. A null response becomes null for object results and 0 for sizes. The two task-update
 * queries first try the current response format; if that call throws ServiceCallFailedException,
 * they rebuild the envelope and retry once with the V1 response mapping.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;
import java.util.List;
import java.util.UUID;

public class TaskQueueServiceClient extends WcfClientBase implements ITaskQueueService {

    static String TaskQueueNamespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";

    @Override
    public int getResource(String fileName) throws InvalidResultException {
        GetResourceRequest request = new GetResourceRequest();
        request.setFilename(fileName);
        WcfSoapEnvelope envelope = createEnvelope(request);
        // The response mapping goes onto this envelope before the call, so invoke can read the
        // reply as a GetResourceResponse; the same order is kept in every method here.
        GetResourceResponse.addMapping(envelope);
        // Delegates to the public envelope-taking overload below, which does the call and the null
        // handling.
        return getResource(envelope, request.getSoapAction());
    }

    @Override
    public byte[] getResourceData(String fileName, int fileOffset,
                                  int numberOfBytes) throws InvalidResultException {
        GetResourceDataRequest request = new GetResourceDataRequest();
        request.setFilename(fileName);
        request.setFileOffset(fileOffset);
        // Offset and byte count pass through unchanged; no range check happens on this side.
        request.setNumberOfBytes(numberOfBytes);
        WcfSoapEnvelope envelope = createEnvelope(request);
        GetResourceDataResponse.addMapping(envelope);
        return getResourceData(envelope, request.getSoapAction());
    }

    @Override
    public int getResourceWithSearchString(String fileName, String searchString) throws InvalidResultException {
        GetResourceWithSearchStringRequest request = new GetResourceWithSearchStringRequest();
        request.setFilename(fileName);
        request.setSearchString(searchString);
        WcfSoapEnvelope envelope = createEnvelope(request);
        GetResourceWithSearchStringResponse.addMapping(envelope);
        return getResourceWithSearchString(envelope, request.getSoapAction());
    }

    @Override
    public TaskInfo getTask2(UUID taskId, TaskDataFormat format)
            throws InvalidResultException {
        GetTask2Request request = new GetTask2Request();
        request.setTaskId(taskId);
        request.setFormat(format);
        WcfSoapEnvelope envelope = createEnvelope(request);
        GetTask2Response.addMapping(envelope);
        return getTask2(envelope, request.getSoapAction());
    }

    @Override
    public TaskData sendRequest(TaskMessage message)
            throws InvalidResultException {
        SendRequestRequest request = new SendRequestRequest();
        request.setMessage(message);
        WcfSoapEnvelope envelope = createEnvelope(request);
        SendRequestResponse.addMapping(envelope);
        return sendRequest(envelope, request.getSoapAction());
    }

    @Override
    public void sendTaskEventData(TaskEventDataBlock dataBlock) {
        SendTaskEventDataRequest request = new SendTaskEventDataRequest();
        request.setDataBlock(dataBlock);
        // No response mapping is registered and the untyped invoke overload is used, because this
        // call hands nothing back to the caller.
        sendTaskEventData(createEnvelope(request), request.getSoapAction());
    }

    private void sendTaskEventData(WcfSoapEnvelope requestEnvelope, String soapAction) {
        invoke(requestEnvelope, soapAction);
    }

    private TaskData sendRequest(WcfSoapEnvelope requestEnvelope,
                                 String soapAction) throws InvalidResultException {
        WcfServiceCallInfo<SendRequestResponse> callInfo = new WcfServiceCallInfo<SendRequestResponse>(
                requestEnvelope, soapAction);
        // A null response maps to a null TaskData rather than an exception.
        SendRequestResponse response = invoke(callInfo);
        if (response == null) {
            return null;
        }
        return response.getTaskData();
    }

    /**
     * Public so a caller with a prebuilt envelope and action can skip building the request; the
     * same holds for the other public envelope overloads.
     */
    public int getResource(WcfSoapEnvelope requestEnvelope, String soapAction)
            throws InvalidResultException {
        WcfServiceCallInfo<GetResourceResponse> callInfo = new WcfServiceCallInfo<GetResourceResponse>(
                requestEnvelope, soapAction);
        GetResourceResponse response = invoke(callInfo);
        if (response == null) {
            // A missing response reads as size 0, so this value alone does not separate "no
            // response" from an empty resource.
            return 0;
        }
        // The size arrives in the response's size field; the resource bytes themselves are fetched
        // separately through getResourceData.
        return response.getSize();
    }

    private TaskInfo getTask2(WcfSoapEnvelope requestEnvelope, String soapAction) throws InvalidResultException {
        WcfServiceCallInfo<GetTask2Response> callInfo = new WcfServiceCallInfo<GetTask2Response>(
                requestEnvelope, soapAction);
        GetTask2Response response = invoke(callInfo);
        if (response == null) {
            return null;
        }
        // Unwraps the single TaskInfo carried by the response, or returns null when no response
        // came back.
        return response.getTaskInfo();
    }

    public int getResourceWithSearchString(WcfSoapEnvelope requestEnvelope, String soapAction) throws InvalidResultException {
        WcfServiceCallInfo<GetResourceWithSearchStringResponse> callInfo = new WcfServiceCallInfo<GetResourceWithSearchStringResponse>(
                requestEnvelope, soapAction);
        GetResourceWithSearchStringResponse response = invoke(callInfo);
        if (response == null) {
            return 0;
        }
        return response.getSize();
    }

    public byte[] getResourceData(WcfSoapEnvelope requestEnvelope, String soapAction) throws InvalidResultException {
        WcfServiceCallInfo<GetResourceDataResponse> callInfo = new WcfServiceCallInfo<GetResourceDataResponse>(
                requestEnvelope, soapAction);
        GetResourceDataResponse response = invoke(callInfo);
        if (response == null) {
            return null;
        }
        // Returns the byte array carried by the response without copying it here, or null when no
        // response came back.
        return response.getData();
    }

    public TaskQueueServiceClient(URL url, boolean useSsl, String username,
                                  String password) {
        // Endpoint, SSL choice and credentials are kept by the base class, which createEnvelope
        // and invoke rely on.
        super(url, useSsl, username, password);
    }

    @Override
    public void completeTask(TaskMessage message) {
        throw new IllegalStateException("Method or operation not implemented.");
    }

    @Override
    public List<TaskUpdateInfo> getExistingTaskUpdates2(

            List<UUID> tasksOnDevice, String userName, TaskDataFormat format)
            throws InvalidResultException {
        // Declared as the shared base type so the same request object can feed both the first
        // envelope and the fallback envelope.
        TaskUpdateRequestBase request = new GetExistingTaskUpdates2Request();
        request.setTasksOnDevice(tasksOnDevice);
        request.setUserName(userName);
        request.setFormat(format);
        WcfSoapEnvelope envelope = createEnvelope(request);
        GetExistingTaskUpdates2Response.addMapping(envelope);

        WcfServiceCallInfo<TaskUpdateResponseBase> callInfo =
                new WcfServiceCallInfo<TaskUpdateResponseBase>(envelope,
                        request.getSoapAction());

        TaskUpdateResponseBase response = null;
        try {
            // Only ServiceCallFailedException triggers the retry; InvalidResultException and any
            // other exception leave the method at once.
            response = invoke(callInfo);
        } catch (ServiceCallFailedException e) {
            // fall back to the older response format
            envelope = createEnvelope(request);
            // The V1 mapping goes on a new envelope built from the same request, so the retry does
            // not also carry the current-format mapping. An exception from this second invoke
            // reaches the caller.
            GetExistingTaskUpdates2ResponseV1.addMapping(envelope);
            response = invoke(new WcfServiceCallInfo<TaskUpdateResponseBase>(
                    envelope, request.getSoapAction()));
        }

        // Either attempt may yield null, which maps to a null list rather than an empty one.
        if (response == null) {
            return null;
        }

        return response.getTasks();
    }

    @Override
    public List<TaskUpdateInfo> getTaskUpdates2(
            List<UUID> tasksOnDevice, String userName, TaskDataFormat format)
            throws InvalidResultException {
        // Same try-then-fallback flow as getExistingTaskUpdates2; only the request class and the
        // two response mappings differ.
        TaskUpdateRequestBase request = new GetTaskUpdates2Request();
        request.setTasksOnDevice(tasksOnDevice);
        request.setUserName(userName);
        request.setFormat(format);
        WcfSoapEnvelope envelope = createEnvelope(request);
        GetTaskUpdates2Response.addMapping(envelope);

        WcfServiceCallInfo<TaskUpdateResponseBase> callInfo =
                new WcfServiceCallInfo<TaskUpdateResponseBase>(envelope,
                        request.getSoapAction());

        TaskUpdateResponseBase response = null;
        try {
            response = invoke(callInfo);
        } catch (ServiceCallFailedException e) {
            // fall back to the older response format
            envelope = createEnvelope(request);
            GetTaskUpdates2ResponseV1.addMapping(envelope);
            response = invoke(new WcfServiceCallInfo<TaskUpdateResponseBase>(
                    envelope, request.getSoapAction()));
        }

        if (response == null) {
            return null;
        }

        return response.getTasks();
    }

    @Override
    public void sendEvent(TaskMessage message) {
        throw new IllegalStateException("Method or operation not implemented.");
    }

}
