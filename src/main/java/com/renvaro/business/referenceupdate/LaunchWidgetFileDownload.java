/*
 * Downloads a launch widget file into the shared downloads directory and installs it under the
 * launch widget directory. After a download, the manifest checksum is saved beside the file in a
 * ".checksum" file. A later check skips re-downloading while that saved checksum still matches the
 * manifest, and deletes both files when it does not. An add writes only a move into place; an
 * update first writes a delete-for-replace of the old file.
 */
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

public class LaunchWidgetFileDownload extends FileDownload {
	private File _downloadFile;
	private File _checksumFile;
	
	public LaunchWidgetFileDownload (ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
		super (manifestItem, retrievalState);
		// Both working files sit directly in the downloads directory: for a manifest name "a.bin",
		// they are "a.bin" and "a.bin.checksum".
		_downloadFile = new File(ReferenceUpdate.getDownloadsDirectory(), 
									getManifestItem().getFileName());
		_checksumFile = new File(ReferenceUpdate.getDownloadsDirectory(),
								 StringUtility.concat(getManifestItem().getFileName(), 
								 ".checksum"));
	}

	@Override
	public File getDownloadFile() {
		return _downloadFile;
	}
	
	@Override
	public File getExistingFilePath() throws FileNotFoundException {
		// The existing copy is found by the name with its version stripped, whereas
		// getTargetFilePath keeps the full manifest name.
		String fileName = ResourceFileManager.getFileNameWithoutVersion(getManifestItem().getFileName());
		return ResourceFileManager.getLaunchWidgetFileName(fileName);
	}

	@Override
	public String getFileName() {
		return ResourceFileManager.getFileNameWithoutVersion(getManifestItem().getFileName());
	}

	@Override
	public File getTargetFilePath() {
		return new File (ResourceFileManager.getLaunchWidgetDirectory(), getManifestItem().getFileName());
	}

	@Override
	public String getVersion() throws FileNotFoundException {
		return ResourceFileManager.getLaunchWidgetFileVersion(getFileName());
	}
	
	@Override
	public boolean isItemDownloaded() throws IOException, NoSuchAlgorithmException {
		// When a checksum file is present, the base class download check is never consulted.
		if (_checksumFile.exists()) {
			String checksum = FileUtility.readAllText(_checksumFile);
			
			// A match still reports the item's whole transport size as downloaded, so progress
			// totals include it.
			if (checksum.equals(getManifestItem().getChecksum())) {
				// Report the data downloaded.
				onDataDownloaded(getManifestItem().getTransportSize());
				
				// Return that the item is downloaded.
				return true;
			} else {
				// Delete both the checksum and the file - the stored checksum
				// doesn't match.
				_checksumFile.delete();
				_downloadFile.delete();
				return false;
			}
		} else {
			return super.isItemDownloaded();
		}
	}
	
	@Override
	public void postDownload() throws IOException {
		// An existing checksum file is left as it is rather than overwritten.
		if (!_checksumFile.exists()) {
			FileUtility.writeAllText(_checksumFile, getManifestItem().getChecksum());
		}
	}

	@Override
	public void writeAddInstruction(Writer output) throws IOException  {
		output.write(createBinaryInstruction("move", _downloadFile, getTargetFilePath()));
	}
	
	@Override
	public void writeUpdateInstruction(Writer output) throws IOException {
		// The old file's delete-for-replace is written before the move that installs the new one.
		output.write(createUnaryInstruction("deleteforreplace", getExistingFilePath()));
		writeAddInstruction(output);
	}
}
