/*
 * Declares the two registration calls, each sending a task message and returning the resulting
 * task data, one of them also passing a customer id.
 */
package com.renvaro.services.registration;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;

public interface IRegistrationService {
    TaskData sendCustomerRequest(TaskMessage message, String customerId) throws InvalidResultException;

    TaskData sendRequest(TaskMessage message) throws InvalidResultException;
}
