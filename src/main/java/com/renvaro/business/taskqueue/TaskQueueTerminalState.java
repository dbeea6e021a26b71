/*
 * Base for states that end an update: processing one marks the machine completed and returns
 * false, which stops the loop in TaskQueueStateMachine.process.
 */
package com.renvaro.business.taskqueue;

abstract class TaskQueueTerminalState extends TaskQueueState {
    private TaskQueueCompletionDetails _completionDetails;

    public TaskQueueCompletionDetails getCompletionDetails(){
        return _completionDetails;
    }

    @Override
    public boolean process(TaskQueueStateMachine machine){
        machine.setCompleted();
        return false; // halt processing
    }

    public void setCompletionDetails(TaskQueueCompletionDetails completionDetails){
        _completionDetails = completionDetails;
    }
}
