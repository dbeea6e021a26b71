package com.renvaro.services.taskqueue;

import com.renvaro.services.InvalidResultException;

import java.util.List;
import java.util.UUID;

/**
 * Client contract for the task queue service. Every method blocks until the service answers, so
 * callers must not run it on a thread that has to stay responsive.
 */
public interface ITaskQueueService {
    /*
    * Calls the CompleteTask operation synchronously on the service.
    */
    void completeTask(TaskMessage message);

    /*
    * Calls the GetExistingTaskUpdates2 operation synchronously on the service.
    */
    List<TaskUpdateInfo> getExistingTaskUpdates2(List<UUID> taskIdsToIgnore,String clientId,TaskDataFormat dataFormat) throws InvalidResultException;

    /*
    * Calls the GetResource operation synchronously on the service.
    */
    int getResource(String filename) throws InvalidResultException;

    /*
    * Calls the GetResourceData operation synchronously on the service.
    */
    byte[] getResourceData(String filename,int startIndex,int size) throws InvalidResultException;

    /*
    * Calls the GetResourceWithSearchString operation synchronously on the service.
    */
    int getResourceWithSearchString(String filename,String searchTerm) throws InvalidResultException;

    /*
    * Calls the GetTask2 operation synchronously on the service.
    */
    TaskInfo getTask2(UUID taskId,TaskDataFormat dataFormat) throws InvalidResultException;

    /*
    * Calls the GetTaskUpdates2 operation synchronously on the service.
    */
    List<TaskUpdateInfo> getTaskUpdates2(List<UUID> taskIdsToIgnore,String clientId,TaskDataFormat dataFormat) throws InvalidResultException;

    /*
    * Calls the SendEvent operation synchronously on the service.
    */
    void sendEvent(TaskMessage message);

    /*
    * Calls the SendRequest operation synchronously on the service.
    */
    TaskData sendRequest(TaskMessage message) throws InvalidResultException;

    /*
    * Calls the SendTaskEventData operation synchronously on the service.
    */
    void sendTaskEventData(TaskEventDataBlock dataBlock);
}
