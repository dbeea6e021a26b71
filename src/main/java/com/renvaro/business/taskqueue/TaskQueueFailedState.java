/*
 * Terminal state that, when processed, reports its stored exception to the state machine as a
 * fatal error.
 */
package com.renvaro.business.taskqueue;

class TaskQueueFailedState extends TaskQueueTerminalState
{
    // ====================================================
    // Public Methods
    // ====================================================
    public TaskQueueFailedState(Throwable exception, TaskQueueState previousState)
    {
        _exception = exception;
    }

    @Override
    public boolean process(TaskQueueStateMachine stateMachine)
    {
        // Fail the task queue synchronisation with the given error
        stateMachine.fatalError(_exception);

        // fatalError runs first so the error is recorded before the base terminal-state processing
        // runs.
        return super.process(stateMachine);
    }

    // ====================================================
    // Private Fields
    // ====================================================
    private Throwable _exception;
}
