package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.IOException;

/**
 * Deletes the existing file that a following move replaces.
 */
public class DeleteForReplaceInstruction extends Instruction {
	private static final String _instructionName = "deleteforreplace";

	public DeleteForReplaceInstruction(final String instructionText,
			                           final String arg1) throws InvalidInstructionException {
		super(instructionText, arg1);
	}

	/**
	 * A file that is already missing leaves nothing to replace. Unlike a plain delete, a failed
	 * delete is critical, because the replacement cannot take the file's place.
	 */
	@Override
	public void execute() throws InstructionFailedException {
		File file = getSourceFile();

		if (file.exists()) {
			try {
				EventLog.addLogEntry(LogSeverity.Information, "Deleting file for replacement " + file.getCanonicalPath());
			} catch (IOException e) {
				EventLog.addLogEntry(LogSeverity.Information, "Deleting file for replacement, couldn't determine path");
			}
			if (!file.delete()) {
				String message = String.format(
						ApplicationBase.getGlobalContext().getString(
								R.string.business_instruction_could_not_overwrite_file),
						file.getPath());

				throw new InstructionFailedException(message);
			}
		}
	}

	@Override
	public String getInstructionName() {
		return _instructionName;
	}
}
