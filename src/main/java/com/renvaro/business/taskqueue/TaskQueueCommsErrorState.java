package com.renvaro.business.taskqueue;

import com.renvaro.business.ConnectionStatus;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.common.AutoResetEvent;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;

/**
 * Entered after a communications failure. While offline it blocks until the connection changes. An
 * expired security token goes straight back to the previous state. Anything else fails the
 * machine.
 */
final class TaskQueueCommsErrorState extends TaskQueueState
    implements Closeable, RemoteConnectionState.ConnectionStatusChangeListener
{
    // ====================================================
    // Constructor
    // ====================================================
    public TaskQueueCommsErrorState(Throwable ex, TaskQueueState previousState)
    {
        _exception = ex;
        _previousState = previousState;
    }

    // ====================================================
    // Public Methods
    // ====================================================
    @Override
    public void close()
    {
        // _closed is set before the event is signalled, so a thread woken in process sees it and
        // returns false instead of reverting to the previous state.
        if (!_closed)
        {
            _closed = true;
            if (_event != null)
            {
                _event.set();
            _event = null;
            }
        }
    }

    public Throwable getException() { return _exception; }

    @Override
    public boolean process(TaskQueueStateMachine stateMachine)
    {
        // Compares enum ordinals, so any status declared before Online counts as not connected.
        // Reordering ConnectionStatus changes this test.
        if (RemoteConnectionState.getInstance().getConnectionState().ordinal() < ConnectionStatus.Online.ordinal())
        {
            // The communications error might have been caused by the device having gone offline, in which case
            // we need to wait until the connection state has changed before we do anything (typically restarting the
            // interrupted state, which when online will retry the data download/send phase).
            RemoteConnectionState.getInstance().registerConnectionStatusChangeListener(this);

            try
            {
                // Unless the connection came back before the listener was registered, blocks the
                // calling thread until onConnectionStatusChanged or close sets the event.
                if (RemoteConnectionState.getInstance().getConnectionState().ordinal() < ConnectionStatus.Online.ordinal())
                {
                    _event.waitOne();
                }
            }
            catch (InterruptedException ex)
            {
                // An interrupt is logged and the interrupt flag restored so processing stops.
                EventLog.addLogEntry(LogSeverity.Trace, String.format("TaskQueueCommsErrorState: Interrupted"));
                Thread.currentThread().interrupt();
            }

            RemoteConnectionState.getInstance().unregisterConnectionStatusChangeListener(this);

            // Checked after unregistering, so a closed state leaves no listener behind.
            if(_closed || Thread.currentThread().isInterrupted())
            {
                // Exit as we have been closed or interrupted
                return false;
            }

            // The connection is back so revert to the previous state
            stateMachine.setState(_previousState);
        }
        else if (_exception instanceof SecurityTokenExpiredException)
        {
            //	Go back to the previous state and retry
            stateMachine.setState(_previousState);
        }
        else
        {
            // Nothing else to try, so fail the state machine with the error.
            stateMachine.setState(new TaskQueueFailedState(_exception, this));
        }

        return super.process(stateMachine);
    }

    /**
     * Lets the owning state reuse one instance across repeated failures by replacing only the
     * error.
     */
    public void setException(Throwable value)
    {
        _exception = value;
    }

    // ====================================================
    // RemoteConnectionState.ConnectionStatusChangeListener Methods
    // ====================================================
    @Override
    public void onConnectionStateDescriptionChanged(RemoteConnectionState.ConnectionDescriptionChangeEvent connectionDescriptionChangeEvent)
    {

    }

    @Override
    public void onConnectionStatusChanged(RemoteConnectionState.ConnectionStatusChangeEvent connectionStatusChangeEvent)
    {
        // Any status other than Offline wakes the waiter, including ones ordered below Online. The
        // state then reverts without checking the status again.
        if (_event != null && connectionStatusChangeEvent.getNewConnectionState() != ConnectionStatus.Offline)
        {
            _event.set();
        }
    }

    // ====================================================
    // Private Fields
    // ====================================================
        private AutoResetEvent _event = new AutoResetEvent(false);
    private Throwable _exception;
    private TaskQueueState _previousState;
    private boolean _closed = false;


}
