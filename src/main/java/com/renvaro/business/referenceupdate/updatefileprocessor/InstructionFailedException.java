package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * Thrown when an instruction could not be carried out.
 */
public class InstructionFailedException extends InstructionException {
	private static final long serialVersionUID = 1L;

	public InstructionFailedException(String message) {
		super(message);
	}
}
