package com.renvaro.business.referenceupdate;

import com.renvaro.common.DataEventObject;

/**
 * Receives the progress of a running reference update.
 */
public interface ReferenceUpdateUpdatingEventListener {
    void onReferenceUpdateUpdating(DataEventObject<ReferenceUpdateProgressDetails> args);
}
