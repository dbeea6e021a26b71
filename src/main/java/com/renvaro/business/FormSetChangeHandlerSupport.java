/*
 * Routes form set events to listeners, choosing the callback by whether the event carries data.
 */
package com.renvaro.business;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

import java.util.List;

public class FormSetChangeHandlerSupport extends EventListenerSupportBase<FormSetChangeListener, DataEventObject<List<FormDetails>>> {

    @Override
    public void fireEvent(FormSetChangeListener listener, DataEventObject<List<FormDetails>> event) {
        // Null data means a change is starting, so onFormSetChanging is called; any list, even an
        // empty one, goes to onFormSetChanged.
        if (event.getData() == null) {
            listener.onFormSetChanging();
        } else {
            listener.onFormSetChanged(event.getData());
        }
    }
}
