/*
 * Carries one result from the sign-in activity onto its executor and dispatches on taskType. A
 * value of 0 treats the payload as a TokenResponse and calls runLoginResponse; any other value
 * treats it as an AuthorizationResponse and calls runOnCreateResponse.
 */
package com.renvaro.business.auth;

import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

public final class TokenServiceResponseTask implements Runnable {
    public final int taskType;
    public final TokenServiceAuthenticateActivity activity;
    /**
     * Must match taskType, or the cast in run throws ClassCastException.
     */
    public final Object payload;

    public TokenServiceResponseTask(
            TokenServiceAuthenticateActivity activity,
            Object payload,
            int taskType
    ) {
        this.taskType = taskType;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void run(){
        switch (taskType) {
            case 0:
                TokenServiceAuthenticateActivity.runLoginResponse(
                        activity,
                        (TokenResponse) payload
                );
                break;
            default:
                TokenServiceAuthenticateActivity.runOnCreateResponse(
                        activity,
                        (AuthorizationResponse) payload
                );
                break;
        }
    }
}
