package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * Outcome of executing one instruction.
 */
public enum InstructionResult {
	Succeeded,
	NonCriticalFailure,
	Failure
}
