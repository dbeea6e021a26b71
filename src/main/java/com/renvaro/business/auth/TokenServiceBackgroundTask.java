package com.renvaro.business.auth;

/**
 * Only taskId 0 does work, which is loading the token service URL. Any other id does nothing.
 */
public final class TokenServiceBackgroundTask implements Runnable {
    public final int taskId;

    public TokenServiceBackgroundTask(int taskId){
        this.taskId = taskId;
    }

    @Override
    public void run() {
        switch (taskId) {
            case 0:
                TokenServiceUtils.runLoadTokenServiceUrl();
                break;
            default:
                break;
        }
    }
}
