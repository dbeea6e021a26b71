package com.renvaro.business.taskqueue;

abstract class TaskQueueState {
    /**
     * Returning true tells the machine to call process again on whatever state is then current.
     */
    public boolean process(TaskQueueStateMachine machine) {
        return true; // process the next state
    }
}
