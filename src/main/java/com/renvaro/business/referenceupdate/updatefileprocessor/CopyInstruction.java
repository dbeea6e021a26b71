/*
 * Copies the source file to the target after making sure the target's parent directory exists. An
 * IOException from the copy becomes an InstructionFailedException carrying a localised
 * could-not-overwrite message with the target path.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.FileUtility;

import java.io.IOException;

public class CopyInstruction extends BinaryInstruction {
	private static final String _instructionName = "copy";

	public CopyInstruction(final String instructionText, 
			               final String arg1,
			               final String arg2) throws InvalidInstructionException {
		super(instructionText, arg1, arg2);
	}

	@Override
	public void execute() throws InstructionFailedException {
		// ensureTargetDirectoryExists creates only one directory level, so the parent's own parent
		// must already exist.
		ensureTargetDirectoryExists(getTargetFile().getParentFile());
		
		try {
            FileUtility.copy(getSourceFile(), getTargetFile());
		} catch (IOException e) {
			String message = String.format(
					ApplicationBase.getGlobalContext().getString(
							R.string.business_instruction_could_not_overwrite_file),
					getTargetFile().getPath());

			throw new InstructionFailedException(message);
		}
	}

	@Override
	public String getInstructionName() {
		return _instructionName;
	}
}
