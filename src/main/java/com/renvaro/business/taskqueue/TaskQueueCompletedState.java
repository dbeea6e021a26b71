/*
 * Terminal state that marks task-queue synchronisation as finished, adding nothing to its base
 * state.
 */
package com.renvaro.business.taskqueue;

class TaskQueueCompletedState extends TaskQueueTerminalState
{
    // ====================================================
    // Public Methods
    // ====================================================
    public TaskQueueCompletedState()
    {
    }
}
