package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestItem;

import java.io.IOException;
import java.io.Writer;

/**
 * Base class for file deletions
 *
 */
public abstract class FileDeletion extends FileAction {
	public FileDeletion(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
		super(manifestItem, retrievalState);
	}

	/**
	 * Maps the manifest file type to a concrete deletion. Binary is rejected explicitly. Any other
	 * unmatched type, Archive included, falls through to the unknown-type exception.
	 */
	public static FileDeletion create(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
		if (manifestItem.getFileType() == FileType.Binary)
			throw new IllegalArgumentException("Cannot create FileDeletion: Binary FileType is not supported");

		if (manifestItem.getFileType() == FileType.Database)
			return new DatabaseFileDeletion(manifestItem, retrievalState);
		else if (manifestItem.getFileType() == FileType.Resource)
			return new ResourceFileDeletion(manifestItem, retrievalState);
		else if (manifestItem.getFileType() == FileType.LaunchWidget)
			return new LaunchWidgetFileDeletion(manifestItem, retrievalState);

		throw new IllegalArgumentException(
				String.format("Cannot create FileDeletion: unknown FileType '%s'", manifestItem.getFileType().name()));
	}

	/**
	 * Writes the instruction to delete the file
	 *
	 * @param writer
	 * @throws IOException
	 */
	public abstract void writeDeleteInstruction(Writer writer) throws IOException;

	/**
	 * Write the instruction for this file deletion into the specified writer
	 *
	 * @param writer the writer to write the instruction to
	 * @throws IOException
	 */
	@Override
	public void writeInstruction(Writer writer) throws IOException {
		// A deletion always writes its delete line, whatever the manifest action.
		writeDeleteInstruction(writer);
	}
}
