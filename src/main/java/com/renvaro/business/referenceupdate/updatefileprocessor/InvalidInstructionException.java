package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * Thrown when a line of the update file is not a valid instruction.
 */
public class InvalidInstructionException extends InstructionException {
	private static final long serialVersionUID = 1L;

	public InvalidInstructionException(String message) {
		super(message);
	}
}
