package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * Base of the exceptions raised while reading or executing update instructions.
 */
public class InstructionException extends Exception {
	private static final long serialVersionUID = 1L;

	public InstructionException() {
	}

	public InstructionException(String message) {
		super(message);
	}

	public InstructionException(Throwable cause) {
		super(cause);
	}
}
