/*
 * Names the GetTaskUpdates2 response and its result element, leaving all property handling to
 * TaskUpdateResponseBase. addMapping registers the response class and binds the result element to
 * TaskUpdateInfoCollection through a dedicated collection serializer.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapEnvelope;

public class GetTaskUpdates2Response extends TaskUpdateResponseBase {
    public final static String MappingName = "GetTaskUpdates2Response";
    public final static String ResultPropertyName = "GetTaskUpdates2Result";
    /**
     * A single static serializer, built with the result element name, is shared by every instance
     * and used by addMapping.
     */
    private static TaskUpdateInfoCollectionSerializer _serializer = new TaskUpdateInfoCollectionSerializer(ResultPropertyName);

    public GetTaskUpdates2Response() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/",GetTaskUpdates2Response.MappingName,GetTaskUpdates2Response.class);

        envelope.addMapping("http://tempuri.org/",GetTaskUpdates2Response.ResultPropertyName,
                TaskUpdateInfoCollection.class,
                GetTaskUpdates2Response._serializer);
    }

    @Override
    public String getResultPropertyName() {
        // Returns the same element name that addMapping binds to the collection serializer.
        return ResultPropertyName;
    }
}
