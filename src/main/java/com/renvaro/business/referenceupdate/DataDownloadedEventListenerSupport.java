/*
 * Fires data-downloaded events by passing each event, whose data is an Integer, to the listener's
 * onDataDownloaded.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class DataDownloadedEventListenerSupport extends EventListenerSupportBase<DataDownloadedEventListener, DataEventObject<Integer>> {
    @Override
    public void fireEvent(DataDownloadedEventListener listener, DataEventObject<Integer> event) {
        listener.onDataDownloaded(event);
    }
}
