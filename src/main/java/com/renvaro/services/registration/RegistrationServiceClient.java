/*
 * Sends task messages to the registration SOAP service through the base client's invoke. Each
 * public method builds a request object, wraps it in an envelope, registers the matching response
 * mappings on that envelope, and then hands it to a private helper. The helper invokes the call
 * with the request's SOAP action and unwraps the task data. Mappings are added per envelope, so
 * they are registered before invoke parses the reply.
 */
package com.renvaro.services.registration;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;

import java.net.URL;

public class RegistrationServiceClient extends WcfClientBase implements IRegistrationService {
    static String RegistrationNamespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Registration";

    @Override
    public TaskData sendCustomerRequest(TaskMessage message, String customerId) throws InvalidResultException {
        SendCustomerRequestRequest req = new SendCustomerRequestRequest();
        req.setMessage(message);
        req.setCustomerId(customerId);

        WcfSoapEnvelope env = createEnvelope(req, false);
        // Registers the response wrapper and its result element, so the reply is parsed into a
        // SendCustomerRequestResponse holding a TaskData.
        SendCustomerRequestResponse.addMapping(env);

        return sendCustomerRequest(env, req.getSoapAction());
    }


    @Override
    public TaskData sendRequest(TaskMessage message) throws InvalidResultException {
        SendRequestRequest req = new SendRequestRequest();
        req.setMessage(message);

        WcfSoapEnvelope env = createEnvelope(req, false);
        SendRequestResponse.addMapping(env);

        return sendRequest(env, req.getSoapAction());
    }

    private TaskData sendRequest(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
        SendRequestResponse resp =
                invoke(new WcfServiceCallInfo<>(envelope, soapAction));

        // A null response yields null rather than an exception, so callers must check the returned
        // TaskData.
        if (resp == null) return null;

        return resp.getTaskData();
    }

    private TaskData sendCustomerRequest(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
        SendCustomerRequestResponse resp =
                invoke(new WcfServiceCallInfo<>(envelope, soapAction));

        // Same null handling as sendRequest: a missing response gives null task data.
        if (resp == null) return null;

        return resp.getTaskData();
    }

    public RegistrationServiceClient(URL url, boolean debug) {
        super(url, debug);
    }
}
