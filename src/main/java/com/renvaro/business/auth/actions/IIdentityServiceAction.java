package com.renvaro.business.auth.actions;

/**
 * One call to the identity service that IdentityServiceActionCaller runs with retries.
 */
public interface IIdentityServiceAction {
    /**
     * @return true on success; on failure getLastException() tells why
     */
    boolean doAction();

    /**
     * @return The AuthenticationOperationException of the last failed doAction, or null
     */
    Exception getLastException();
}
