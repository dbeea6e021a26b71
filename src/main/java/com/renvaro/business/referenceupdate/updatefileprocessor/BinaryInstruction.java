/*
 * Adds a target file to Instruction. The constructor throws InvalidInstructionException for an
 * empty second argument and for a source file that does not exist at construction time.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.business.R;
import com.renvaro.common.StringUtility;

import java.io.File;

/**
 * Instruction that uses source and destination files
 *
 */
public abstract class BinaryInstruction extends Instruction {
	private File _targetFile;

	public BinaryInstruction(final String instructionText,
			final String arg1,
			final String arg2) throws InvalidInstructionException {
		super(instructionText, arg1);

		if (StringUtility.isNullOrEmpty(arg2)) {
			throwInvalidInstructionException(R.string.business_missing_target_file, instructionText);
		}

		_targetFile = new File(arg2);

		// This existence check runs when the line is parsed, not in execute, so a copy or move
		// whose source is already missing is rejected as invalid.
		if (!getSourceFile().exists()) {
			throwInvalidInstructionException(R.string.business_missing_source_file, instructionText);
		}
	}

	public File getTargetFile() {
		return _targetFile;
	}
}
