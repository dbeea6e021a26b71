/*
 * Older-format task update, identical to TaskUpdateInfo except that index 4 (TaskData) is declared
 * as TaskDataV1, so ksoap2 builds that type for the nested data; every other index defers to the
 * parent.
 */
package com.renvaro.services.taskqueue;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class TaskUpdateInfoV1 extends TaskUpdateInfo {
    private static final String _taskDataPropertyName = "TaskData";

    /**
     * Repeats the parent's private index 4; the two must stay equal, or this override would retype
     * a different property.
     */
    private static final int _taskDataIndex = 4;


    @Override
    public void getPropertyInfo(int _index,
                                @SuppressWarnings("rawtypes") Hashtable hashtable, PropertyInfo _pi) {
        if (_index == _taskDataIndex) {
            _pi.name = _taskDataPropertyName;
            _pi.type = TaskDataV1.class;
        } else {
            super.getPropertyInfo(_index, hashtable, _pi);
        }
    }
}
