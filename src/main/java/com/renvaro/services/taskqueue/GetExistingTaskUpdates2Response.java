/*
 * Reply of GetExistingTaskUpdates2, reusing the shared task update response logic and only naming
 * its result element. addMapping registers this class for the response element. It then routes the
 * result element through a TaskUpdateInfoCollectionSerializer built for that element name.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapEnvelope;

public class GetExistingTaskUpdates2Response extends TaskUpdateResponseBase {
    public static final String MappingName = "GetExistingTaskUpdates2Response";
    public static final String ResultPropertyName = "GetExistingTaskUpdates2Result";

    /**
     * One static serializer instance is shared by every envelope this class is mapped on.
     */
    private static TaskUpdateInfoCollectionSerializer _serializer =
            new TaskUpdateInfoCollectionSerializer(ResultPropertyName);

    public GetExistingTaskUpdates2Response() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope env) {
        env.addMapping("http://tempuri.org/", MappingName,
                GetExistingTaskUpdates2Response.class);

        env.addMapping("http://tempuri.org/", ResultPropertyName,
                TaskUpdateInfoCollection.class, _serializer);
    }

    @Override
    public String getResultPropertyName() {
        return ResultPropertyName;
    }
}
