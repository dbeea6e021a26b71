/*
 * Maps a fired completion event to a call of onReferenceUpdateCompleted on the listener it is
 * given, with the completion details as the argument.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.EventListenerSupportBase;

public class ReferenceUpdateCompletedEventSupport
        extends EventListenerSupportBase<ReferenceUpdateCompletedEventListener, ReferenceUpdateCompletionDetails> {

    @Override
    public void fireEvent(ReferenceUpdateCompletedEventListener listener,
                          ReferenceUpdateCompletionDetails event) {
        listener.onReferenceUpdateCompleted(event);
    }

}
