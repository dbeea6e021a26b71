package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Deletes the database file found from the full manifest file name, version included.
 * DatabaseFileDownload strips the version before it looks up the existing file.
 */
public class DatabaseFileDeletion extends FileDeletion {

	/**
	 * Create a deletion item instance for the supplied manifest item in the supplied retrieval state
	 *
	 * @param manifestItem the manifest item
	 * @param retrievalState the retrieval state
	 */
	public DatabaseFileDeletion(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
		super(manifestItem, retrievalState);
	}

	/**
	 * Gets the file path of the existing item
	 *
	 * @return the database file path of the existing item
	 */
	private File getExistingFilePath() {
		return ResourceFileManager.getDatabaseFilePath(getManifestItem().getFileName());
	}

	@Override
	public void writeDeleteInstruction(Writer writer) throws IOException {
		writer.write(createUnaryInstruction(Instructions.Delete, getExistingFilePath()));
	}
}
