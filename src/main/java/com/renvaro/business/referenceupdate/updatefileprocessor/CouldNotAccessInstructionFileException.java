package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * Thrown when the instruction file cannot be opened.
 */
public class CouldNotAccessInstructionFileException extends InstructionException {
	private static final long serialVersionUID = 1L;

	public CouldNotAccessInstructionFileException(String message) {
		super(message);
	}
}
