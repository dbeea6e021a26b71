/*
 * Parses one tab-separated instruction line into a CopyInstruction, MoveInstruction,
 * DeleteForReplaceInstruction or DeleteInstruction, and holds the source file and original text
 * they share. createInstruction checks the field count and command name, and each constructor
 * checks its own arguments. Both report problems through throwInvalidInstructionException, which
 * builds a localised message from the global application context. Subclasses provide execute and
 * getInstructionName.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.StringUtility;

import java.io.File;

public abstract class Instruction {
	private final String _instruction;
	private File _sourceFile;
	private String _instructionText;

	public Instruction(final String instruction,
			final String arg0) throws InvalidInstructionException {
		_instruction = instruction;
		// Both fields start with the same text: toString returns _instruction and
		// getInstructionText returns _instructionText.
		_instructionText = instruction;

		if (StringUtility.isNullOrEmpty(arg0)) {
			throwInvalidInstructionException(R.string.business_missing_source_file, instruction);
		}

		_sourceFile = new File(arg0);
	}

	public static Instruction createInstruction(final String instruction)
			throws InvalidInstructionException {
	if (StringUtility.isNullOrEmpty(instruction)) {
			throw new InvalidInstructionException(ApplicationBase
					.getGlobalContext().getString(R.string.business_missing_instruction));
		}
		
		String[] args = instruction.split("\t");

		// A line must split into 2 or 3 fields. For example, move\ta\tb gives three and delete\ta
		// gives two. A line with no tab gives one field and is rejected. Because split drops
		// trailing empty strings, copy\ta\t also gives only two fields.
		if (args.length < 2 || args.length > 3) {
			throwInvalidInstructionException(R.string.business_wrong_number_of_arguments, instruction);			
		}

		// The command is matched after lowercasing, so MOVE and move parse the same way.
		String instructionName = args[0].toLowerCase();

		if (StringUtility.isNullOrEmpty(instructionName)) {
			throwInvalidInstructionException(R.string.business_missing_command, instruction);
		}

		if (instructionName.equals("copy")) {
			if (args.length != 3) {
				throwInvalidInstructionException(R.string.business_missing_target_file, instruction);
			}

			return new CopyInstruction(instruction, args[1], args[2]);
		} else if (instructionName.equals("move")) {
			if (args.length != 3) {
				throwInvalidInstructionException(R.string.business_missing_target_file, instruction);
			}

			return new MoveInstruction(instruction, args[1], args[2]);
		} else if (instructionName.equals("deleteforreplace")) {
			return new DeleteForReplaceInstruction(instruction, args[1]);
		} else if (instructionName.equals("delete")) {
			return new DeleteInstruction(instruction, args[1]);
		} else {
			throwInvalidInstructionException(R.string.business_invalid_instruction_type, instruction);

			// Never reached, because the call above always throws; Java still needs a return on
			// this path.
			return null;
		}
	}

	/**
	 * Creates at most one missing directory with mkdir and does not check the result. Callers pass
	 * the parent directory of a target file.
	 */
	public static void ensureTargetDirectoryExists(File targetFile) {
		if (!targetFile.exists()) {
			// Create the directory if it doesn't exist
			targetFile.mkdir();
		}
	}

	public static void throwInvalidInstructionException(int codeID, String extraInfo) throws InvalidInstructionException {
		Context context = ApplicationBase.getGlobalContext();

		String errorMessage = context.getString(codeID);
		String templateMessage = context.getString(R.string.business_invalid_instruction);
		// The template gets the offending instruction text first and the specific error second.
		// For example, a one-field line yields the invalid-instruction template filled with that
		// line and the wrong-number-of-arguments message.
		String finalMessage = String.format(templateMessage, extraInfo, errorMessage);

		throw new InvalidInstructionException(finalMessage);
	}

	public abstract void execute() throws InstructionFailedException, NonCriticalInstructionFailureException;

	public abstract String getInstructionName();

	public String getInstructionText() {
		return _instructionText;
	}

	public File getSourceFile() {
		return _sourceFile;
	}

	@Override
	public String toString() { return _instruction; }
}
