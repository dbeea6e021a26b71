/*
 * Deletes the source file if it exists and logs its canonical path first. A missing file counts as
 * success. A failed delete throws NonCriticalInstructionFailureException rather than
 * InstructionFailedException.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.IOException;

public class DeleteInstruction extends Instruction {
	private static final String _instructionName = "delete";

	public DeleteInstruction(final String instructionText, 
			                 final String arg1) throws InvalidInstructionException {
		super(instructionText, arg1);
	}

	@Override
	public void execute() throws NonCriticalInstructionFailureException {
		File file = getSourceFile();

		if (file.exists()) {
			try {
				// The path is resolved only for the log message; if resolving it fails, the delete
				// still goes ahead.
				EventLog.addLogEntry(LogSeverity.Information, "Deleting file " + file.getCanonicalPath());
			} catch (IOException e) {
				EventLog.addLogEntry(LogSeverity.Information, "Deleting file, couldn't determine path");
			}
			if (!file.delete()) {
				throw new NonCriticalInstructionFailureException();
			}
		}
	}

	@Override
	public String getInstructionName() {
		return _instructionName;
	}
}
