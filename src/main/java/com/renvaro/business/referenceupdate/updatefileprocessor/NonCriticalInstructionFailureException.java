package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * Thrown when an instruction failed in a way that does not stop the update, such as a file that
 * could not be deleted.
 */
public class NonCriticalInstructionFailureException extends InstructionException {
	private static final long serialVersionUID = 1L;

	public NonCriticalInstructionFailureException() {
	}
}
