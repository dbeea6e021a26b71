package com.renvaro.business.referenceupdate;

import com.renvaro.common.DataEventObject;

/**
 * Receives the number of bytes downloaded since the last event.
 */
public interface DataDownloadedEventListener {
    void onDataDownloaded(DataEventObject<Integer> eventArgs);
}
