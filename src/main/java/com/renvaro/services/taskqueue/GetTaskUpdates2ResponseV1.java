/*
 * Uses the same response and result element names as GetTaskUpdates2Response, but binds the result
 * to TaskUpdateInfoCollectionV1 with its own V1 serializer. Property reading and writing come from
 * TaskUpdateResponseBase. getPropertyInfo is overridden here so that index 0 reports the V1
 * collection type.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetTaskUpdates2ResponseV1 extends TaskUpdateResponseBase {
    public static final String MappingName = "GetTaskUpdates2Response";
    public static final String ResultPropertyName = "GetTaskUpdates2Result";
    private static final int _resultIndex = 0;
    /**
     * A single static V1 serializer, built with the result element name, is shared by every
     * instance and registered in addMapping.
     */
    private static TaskUpdateInfoCollectionSerializerV1 _serializer = new TaskUpdateInfoCollectionSerializerV1(ResultPropertyName);

    public GetTaskUpdates2ResponseV1() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/",GetTaskUpdates2ResponseV1.MappingName,GetTaskUpdates2ResponseV1.class);
        envelope.addMapping("http://tempuri.org/",GetTaskUpdates2ResponseV1.ResultPropertyName,TaskUpdateInfoCollectionV1.class,_serializer);
    }

    @Override
    public void getPropertyInfo(int index,Hashtable properties,PropertyInfo propertyInfo) {
        switch (index) {
            case _resultIndex:
                propertyInfo.name = getResultPropertyName();
                // Declares the V1 collection type, matching the class that addMapping binds to
                // this element name.
                propertyInfo.type = TaskUpdateInfoCollectionV1.class;
                return;
        }
        // Only index 0 is defined here.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getResultPropertyName() {
        return ResultPropertyName;
    }
}
