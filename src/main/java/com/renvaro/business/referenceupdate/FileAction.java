package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Base class for downloads and deletions
 */
abstract class FileAction {
	/**
	 * Instruction lines are tab-separated and end in a newline, e.g. "move\t<source>\t<target>\n".
	 * A path containing a tab or newline would add fields or lines.
	 */
	private static final String _binaryInstructionFormat = "%1$s\t%2$s\t%3$s\n";
	private static final String _unaryInstructionFormat = "%1$s\t%2$s\n";
	private ManifestItem _manifestItem;
	private ReferenceUpdateRetrievalState _retrievalState;

	/**
	 * Creates a new FileAction
	 *
	 * @param manifestItem The manifest item
	 * @param retrievalState The retrieval state
	 */
    public FileAction(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
		_manifestItem = manifestItem;
		_retrievalState = retrievalState;
	}

	/**
	 * Creates a binary instruction using the provided source and destination paths
	 *
	 * @param instruction The instruction
	 * @param sourceFile The source file
	 * @param destinationFile The destination file
	 * @return The binary instruction
	 */
	public String createBinaryInstruction(String instruction, File sourceFile, File destinationFile) {
		return String.format(_binaryInstructionFormat, instruction, sourceFile.getPath(), destinationFile.getPath());
	}

	/**
	 * Creates a new unary instruction using the provided path
	 *
	 * @param instruction The instruction
	 * @param file The file
	 * @return The unary instruction
	 */
	public String createUnaryInstruction(String instruction, File file) {
		return String.format(_unaryInstructionFormat, instruction, file.getPath());
	}

	/**
	 * Gets the manifest item
	 *
	 * @return The manifest item this action relates to
	 */
	public ManifestItem getManifestItem() {
		return _manifestItem;
	}

	/**
	 * Gets the retrieval state
	 *
	 * @return the retrieval state
	 */
    public ReferenceUpdateRetrievalState getRetrievalState() {
		return _retrievalState;
	}

	/**
	 * Write the instruction for this file action into the specified writer
	 *
	 * @param writer the writer to write the instruction to
	 * @throws IOException
	 */
	public abstract void writeInstruction(Writer writer) throws IOException;

	/**
	 * Instruction codes used to perform specific actions on a target file
	 */
	public static class Instructions {
		/**
		 * Written verbatim as the first field of each instruction line, so changing a value
		 * changes the written format.
		 */
		public static final String Copy = "copy";
		public static final String Delete = "delete";
		public static final String DeleteForReplace = "deleteforreplace";
		public static final String Move = "move";
	}
}
