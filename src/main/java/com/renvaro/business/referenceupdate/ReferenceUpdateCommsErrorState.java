/*
 * Waits out a communications failure, then returns the update to the state that was interrupted.
 * When the connection status ranks below Online, it listens for status changes and blocks on a
 * manual-reset event until a change to a status other than Offline or a call to close sets it.
 * Otherwise it waits through a stepped retry strategy instead. After close, process returns false
 * so the driving loop stops. ReferenceUpdate keeps one instance and only changes its previous
 * state between errors.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.ConnectionStatus;
import com.renvaro.business.R;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.common.BlockingWait;
import com.renvaro.common.ManualResetEvent;
import com.renvaro.common.SteppedRetryStrategy;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;

public class ReferenceUpdateCommsErrorState extends ReferenceUpdateState
    implements Closeable, RemoteConnectionState.ConnectionStatusChangeListener {

    private static final String _tag = ReferenceUpdate.TagPrefix + "CommsErrorState";

    private ReferenceUpdateState _previousState;
    /**
     * Volatile so that close and the status callback, which may run on other threads, see the same
     * references as process.
     */
    private volatile ManualResetEvent _event;
    private volatile BlockingWait _wait;
    private volatile boolean _closed = false;

    public ReferenceUpdateCommsErrorState(ReferenceUpdateState previousState) {
        super();
        _event = new ManualResetEvent(false);

        _wait = new BlockingWait(new SteppedRetryStrategy());

        _previousState = previousState;
    }

    public void close() {
        if (!_closed) {
            _closed = true;

            if (_event != null) {
                // The event is set before the field is cleared, to release a thread blocked in
                // waitOne; process holds its own reference to it.
                _event.set();
                _event = null;
            }

            if (_wait != null) {
                _wait.cancel();
                _wait.close();
                _wait = null;
            }
        }
    }

    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_comms_error);
    }

    public ReferenceUpdateState getPreviousState() {
        return _previousState;
    }

    @Override
    public void onConnectionStateDescriptionChanged(RemoteConnectionState.ConnectionDescriptionChangeEvent event) { }

    @Override
    public void onConnectionStatusChanged(RemoteConnectionState.ConnectionStatusChangeEvent event) {
        if (_event != null) {
            // Any status other than Offline wakes the waiter, including statuses that still rank
            // below Online.
            if (event.getNewConnectionState() != ConnectionStatus.Offline) {
                _event.set();
            }
        }
    }

    @Override
    public boolean process(ReferenceUpdate context) {
        // The comparison uses declaration order in ConnectionStatus: statuses declared before
        // Online count as not connected.
        if (RemoteConnectionState.getInstance().getConnectionState().ordinal()
            < ConnectionStatus.Online.ordinal()) {
            // The listener stays registered only for this wait and is removed below whether the
            // wait finished or was interrupted.
            RemoteConnectionState.getInstance().registerConnectionStatusChangeListener(this);
            try {
                // A local copy keeps the event usable if close clears the field between the null
                // check and the wait.
                ManualResetEvent event = _event;
                if (event != null) {
                    event.reset();
                    if (!_closed) {
                        event.waitOne();
                    }
                }
                _event = null;
            } catch (InterruptedException e) {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("ReferenceUpdateCommsErrorState: Interrupted"));
            }
            RemoteConnectionState.getInstance().unregisterConnectionStatusChangeListener(this);
            if (_closed) {
                return false;
            }
        }
        else {
            // Already connected, so the state waits for the time the retry strategy gives before
            // trying again.
            BlockingWait wait = _wait;
            if (wait != null && !_closed) {
                wait.doWait();
            }
            if (_closed) {
                return false;
            }
        }

        // The interrupted state becomes current again, and the driving loop runs it again.
        context.setState(getPreviousState());

        return super.process(context);
    }

    public void setPreviousState(ReferenceUpdateState previousState) {
        _previousState = previousState;
    }
}
