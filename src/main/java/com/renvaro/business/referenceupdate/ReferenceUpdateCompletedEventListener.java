package com.renvaro.business.referenceupdate;

/**
 * Receives the completion details of a finished reference update.
 */
public interface ReferenceUpdateCompletedEventListener {
    void onReferenceUpdateCompleted(ReferenceUpdateCompletionDetails details);
}
