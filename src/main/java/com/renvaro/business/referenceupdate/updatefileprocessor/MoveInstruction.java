/*
 * Moves the source file onto the target path with File.renameTo. It first creates the target's
 * parent directory and deletes any existing target file.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.IOException;

/**
 * Moves a file
 *
 */
public class MoveInstruction extends BinaryInstruction {
	private static final String _instructionName = "move";

	public MoveInstruction(final String instructionText, final String arg1,
			final String arg2) throws InvalidInstructionException {
		super(instructionText, arg1, arg2);
	}

	@Override
	public void execute() throws InstructionFailedException {
		File targetFile = getTargetFile();
		File sourceFile = getSourceFile();

		ensureTargetDirectoryExists(targetFile.getParentFile());

		// Rechecks the source, because the file can disappear between parsing, where the
		// constructor checked it, and execution.
		if (!sourceFile.exists()) {
			String message = String.format(
					ApplicationBase.getGlobalContext().getString(
							R.string.business_instruction_could_not_source_file),
					targetFile.getPath());

			throw new InstructionFailedException(message);
		}

		// An existing target is removed before the rename. The delete's own result is not checked,
		// so success is decided only by renameTo below.
		if (targetFile.exists()) {
			try {
				EventLog.addLogEntry(LogSeverity.Information, "As part of move instruction for " + sourceFile.getName() + ", deleting file " + targetFile.getCanonicalPath());
			} catch (IOException e) {
				EventLog.addLogEntry(LogSeverity.Information, "As part of move instruction for " + sourceFile.getName() + ", deleting file, couldn't determine path");
			}
			targetFile.delete();
		}

		// renameTo reports failure by returning false rather than throwing, and that false becomes
		// an InstructionFailedException naming the target path.
		if (!sourceFile.renameTo(targetFile)) {
			String message = String.format(
					ApplicationBase.getGlobalContext().getString(
							R.string.business_instruction_could_not_overwrite_file),
					targetFile.getPath());

			throw new InstructionFailedException(message);
		}
	}

	@Override
	public String getInstructionName() {
		return _instructionName;
	}
}
