package com.renvaro.business.referenceupdate;

import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

/**
 * An update item that identifies a Database file
 */
public class DatabaseFileDownload extends FileDownload {
	private File _downloadFile;
	/**
	 * Marker written by postDownload that holds the manifest checksum. Its presence means the
	 * download finished for that checksum.
	 */
	private File _checksumFile;

	/**
	 * Create a download item instance for the supplied manifest item in the supplied retrieval state
	 *
	 * @param manifestItem the manifest item
	 * @param retrievalState the retrieval state
	 */
	public DatabaseFileDownload(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
		super(manifestItem, retrievalState);
		_downloadFile = new File(ReferenceUpdate.getDownloadsDirectory(), getManifestItem().getFileName());
		// Both files sit in the downloads directory, e.g. "ref.db" and "ref.db.checksum".
		_checksumFile = new File(ReferenceUpdate.getDownloadsDirectory(),
				StringUtility.concat(getManifestItem().getFileName(), ".checksum"));
	}

	@Override
	public File getDownloadFile() {
		return _downloadFile;
	}

	/**
	 * Gets the file path of the existing item
	 *
	 * @return the file path of the existing item
	 * @throws FileNotFoundException
	 */
	@Override
	public File getExistingFilePath() throws FileNotFoundException {
		// Looked up by the name without its version, so the lookup does not depend on the version
		// in the manifest.
		return ResourceFileManager.getDatabaseFileName(
				ResourceFileManager.getFileNameWithoutVersion(getManifestItem().getFileName()));
	}

	@Override
	public String getFileName() {
		return ResourceFileManager.getFileNameWithoutVersion(getManifestItem().getFileName());
	}

	@Override
	public File getTargetFilePath() {
		// The target keeps the versioned manifest name, unlike getFileName, which strips the
		// version.
		return new File(ResourceFileManager.getDatabaseDirectory(), getManifestItem().getFileName());
	}

	/**
	 * Gets the file version
	 *
	 * @return the file version
	 * @throws FileNotFoundException
	 */
	@Override
	public String getVersion() throws FileNotFoundException {
		return ResourceFileManager.getDatabaseFileVersion(getFileName());
	}

	/**
	 * Gets a value indicating whether this item has already been downloaded
	 *
	 * @return true if the item has already been downloaded; otherwise false
	 */
	@Override
	public boolean isItemDownloaded() throws IOException, NoSuchAlgorithmException {

		// A matching marker is trusted without rehashing the download file. A marker with another
		// checksum deletes both files, so the item is fetched again.
		if (_checksumFile.exists()) {
			// If the checksum file exists this acts as a partial download indicator; if the checksum of the
			// checksum file and the manifest item match then we can assume this download has completed.
			if (FileUtility.readAllText(_checksumFile).equals(getManifestItem().getChecksum())) {
				onDataDownloaded(getManifestItem().getTransportSize());
				return true;
			}

			// The downloaded checksum and requested checksum do not match on disk so a different version must be
			// downloaded.
			_checksumFile.delete();
			_downloadFile.delete();
			return false;
		}

		return super.isItemDownloaded();
	}

	@Override
	public void postDownload() throws IOException {
		// An existing marker is not overwritten; isItemDownloaded has already deleted any marker
		// whose checksum differed.
		if (!_checksumFile.exists())
			FileUtility.writeAllText(_checksumFile, getManifestItem().getChecksum());
	}

	/**
	 * Writes the action to add this item to the pending update file
	 *
	 * @param writer The writer for the file
	 */
	@Override
	public void writeAddInstruction(Writer writer) throws IOException {
		writer.write(createBinaryInstruction(Instructions.Move, _downloadFile, getTargetFilePath()));
	}

	/**
	 * Writes the action to update this item in the pending update file
	 *
	 * @param writer The writer for the file
	 */
	@Override
	public void writeUpdateInstruction(Writer writer) throws IOException {
		// An update is two lines: delete-for-replace on the current file, then the same move an
		// add would write.
		writer.write(createUnaryInstruction(Instructions.DeleteForReplace, getExistingFilePath()));
		writeAddInstruction(writer);
	}
}
