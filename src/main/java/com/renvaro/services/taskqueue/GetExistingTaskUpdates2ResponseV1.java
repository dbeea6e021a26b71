/*
 * Reply class for GetExistingTaskUpdates2 that reads the result as a TaskUpdateInfoCollectionV1
 * through its V1 serializer. It uses the same response and result element names as
 * GetExistingTaskUpdates2Response. An envelope is therefore set up for one class or the other by
 * calling the matching addMapping.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetExistingTaskUpdates2ResponseV1 extends TaskUpdateResponseBase {
    public static final String MappingName = "GetExistingTaskUpdates2Response";
    public static final String ResultPropertyName = "GetExistingTaskUpdates2Result";

    private static final int _resultIndex = 0;

    /**
     * Built with the result element name, so the serializer handles exactly the element that
     * addMapping routes to it.
     */
    private static TaskUpdateInfoCollectionSerializerV1 _serializer = new TaskUpdateInfoCollectionSerializerV1(ResultPropertyName);

    public GetExistingTaskUpdates2ResponseV1() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope env) {
        env.addMapping("http://tempuri.org/", MappingName,
                GetExistingTaskUpdates2ResponseV1.class);

        env.addMapping("http://tempuri.org/", ResultPropertyName,
                TaskUpdateInfoCollectionV1.class, _serializer);
    }

    /**
     * Overrides the inherited property description so index 0 is typed as the V1 collection,
     * matching the class registered in addMapping; any other index throws.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch (index) {
            case _resultIndex: {
                info.name = getResultPropertyName();
                info.type = TaskUpdateInfoCollectionV1.class;
                break;
            }

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getResultPropertyName() {
        return ResultPropertyName;
    }
}
