package com.renvaro.services.identity;

import com.renvaro.services.ServiceFaultException;

/**
 * Sign-in was refused in a way that trying again cannot change (service fault 54004).
 */
public class NonRetryableAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public NonRetryableAuthException(ServiceFaultException cause) {
		super(cause.getMessage(), cause);
	}
}
