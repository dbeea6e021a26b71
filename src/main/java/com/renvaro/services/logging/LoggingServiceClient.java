/*
 * Client for the logging service. Each public method fills a request object, wraps it in an
 * envelope from WcfClientBase, registers the matching response mapping and sends it through invoke
 * with the request's SOAP action. If the first attempt throws FaultException, the envelope is
 * rebuilt with the two-argument createEnvelope and false, the mapping is added again, and the call
 * is repeated once. A failure on that second attempt is not caught here. Nothing is returned,
 * since neither response type carries properties.
 */
package com.renvaro.services.logging;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;
import java.util.UUID;

public class LoggingServiceClient extends WcfClientBase implements ILoggingService {
    public void addLogEntryAttachment(UUID logEntryId, String fileName, byte[] data)
            throws InvalidResultException
    {
        AddLogEntryAttachmentRequest request = new AddLogEntryAttachmentRequest();
        request.setLogEntryId(logEntryId);
        request.setFileName(fileName);
        request.setFileData(data);

        WcfSoapEnvelope envelope = createEnvelope(request);

        AddLogEntryAttachmentResponse.addMapping(envelope);

        try {
            addLogEntryAttachment(envelope, request.getSoapAction());
        } catch (FaultException e) {
            // The new envelope starts without the response mapping, so it is registered again
            // before the retry.
            envelope = createEnvelope(request, false);
            AddLogEntryAttachmentResponse.addMapping(envelope);

            addLogEntryAttachment(envelope, request.getSoapAction());
        }
    }

    private void addLogEntryAttachment(WcfSoapEnvelope envelope, String soapAction)
            throws InvalidResultException
    {
        invoke(new WcfServiceCallInfo(envelope, soapAction));
    }

    public void addMobileLogData(String environment, String clientId, byte[] compressedLogData)
            throws InvalidResultException
    {
        AddMobileLogDataRequest request = new AddMobileLogDataRequest();
        request.setEnvironment(environment);
        // The clientId argument fills the request's userName, which is sent as the "user"
        // property.
        request.setUserName(clientId);
        request.setCompressedLogFile(compressedLogData);

        WcfSoapEnvelope envelope = createEnvelope(request);

        AddMobileLogDataResponse.addMapping(envelope);

        try {
            addMobileLogData(envelope, request.getSoapAction());
        } catch (FaultException e) {
            envelope = createEnvelope(request, false);
            AddMobileLogDataResponse.addMapping(envelope);

            addMobileLogData(envelope, request.getSoapAction());
        }
    }

    private void addMobileLogData(WcfSoapEnvelope envelope, String soapAction)
            throws InvalidResultException
    {
        invoke(new WcfServiceCallInfo(envelope, soapAction));
    }

    /**
     * The connection settings are passed to WcfClientBase unchanged.
     */
    public LoggingServiceClient(URL url, boolean secure, String userName, String password) {
        super(url, secure, userName, password);
    }
}
