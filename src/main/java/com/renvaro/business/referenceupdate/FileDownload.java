package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.DownloadReferenceDataItemCommsRequest;
import com.renvaro.business.comms.DownloadReferenceDataItemPartCommsRequest;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.GZip;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ArchiveManifestItem;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

/**
 * Base class for file downloads
 *
 */
abstract class FileDownload extends FileAction implements Closeable, DataDownloadedEventListener {
	protected static final String _debugTag = "1stTouch.ReferenceUpdate.FileDownload";
	/**
	 * 131,072 bytes. Items whose transport size is above this are fetched in resumable blocks;
	 * items at or below it come in one request.
	 */
	private static final int _maxDownloadBlockSize = 128 * 1024;
	protected static final String _tag = "ReferenceUpdate.FileDownload";
	/**
	 * Counts transport bytes, not file bytes, so progress is measured against getTransportSize.
	 */
	private int _bytesDownloaded;
	private boolean _closed = false;
	private FileUpdater _fileUpdater;
	private boolean _itemDeleted;
	private DataDownloadedEventListenerSupport _listenerSupport = new DataDownloadedEventListenerSupport();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDataDownloaded(DataEventObject<Integer> eventArgs) {
		// Lets this object listen to another progress source and add those bytes to its own total.
		onDataDownloaded(eventArgs.getData());
	}

	/**
	 * Called when data has been downloaded and used to update bytes downloaded and data listeners
	 *
	 * @param downloadedBytes
	 */
	public void onDataDownloaded(int downloadedBytes) {
		// The event carries only this increment, not the running total. The event object is built
		// only when a listener is registered.
		_bytesDownloaded += downloadedBytes;
		if (_listenerSupport.hasListeners()) {
			DataEventObject<Integer> eventArgs = new DataEventObject<Integer>(this, downloadedBytes);
			_listenerSupport.fireEvent(eventArgs);
		}
	}

	/**
	 * Creates a new FileDownload
	 *
	 * @param manifestItem The manifest item to download
	 * @param retrievalState The retrieval state
	 */
    public FileDownload(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
		super(manifestItem, retrievalState);
	}

	/**
	 * Creates a class that inherits from FileDownload
	 *
	 * @param manifestItem The item to download
	 * @param retrievalState The retrieval state
	 * @return The created file download object
	 */
	public static FileDownload create(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
		if (manifestItem.getFileType() == FileType.Binary)
			throw new IllegalArgumentException("Cannot create FileDownload: Binary FileType is not supported");

		if (manifestItem.getFileType() == FileType.Resource)
			return new ResourceFileDownload(manifestItem, retrievalState);
		else if (manifestItem.getFileType() == FileType.Database)
			return new DatabaseFileDownload(manifestItem, retrievalState);
		else if (manifestItem.getFileType() == FileType.LaunchWidget)
			return new LaunchWidgetFileDownload(manifestItem, retrievalState);
		else if (manifestItem.getFileType() == FileType.Archive) {
            // An Archive item must be an ArchiveManifestItem instance, or this cast throws
            // ClassCastException.
            ArchiveManifestItem archiveManifestItem = (ArchiveManifestItem)manifestItem;
            return new ArchiveFileDownload(archiveManifestItem, retrievalState);
		}

		else throw new IllegalArgumentException(
				String.format("Cannot create FileDownload: unknown FileType '%s'", manifestItem.getFileType()));
	}

	/**
	 * Downloads a block of data from the server
	 *
	 * @param request a partial download request
	 * @return the downloaded bytes
	 * @throws DownloadCancelledException
	 * @throws DownloadFailedException
	 * @throws UnknownReferenceDataItemException
	 */
	private byte[] downloadBlock(DownloadReferenceDataItemPartCommsRequest request) throws DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException {
		CommsScheduler.Instance.send(request);
		// Cancellation is checked before success, so a cancelled request never returns data.
		if (request.getCancelled())
			throw new DownloadCancelledException();

		if (request.getSucceeded()) {
			// Progress is credited with the requested block size.
			onDataDownloaded(request.getNumberOfBytes());
			return request.getFileContent();
		}

		Throwable error = request.getException();
		if (error != null && error instanceof ServiceFaultException) {
			ServiceFaultException serviceFaultException = (ServiceFaultException) error;
			// These two fault codes are treated as the item no longer existing on the server.
			// Every other failure is logged and rethrown with the request's retry flag.
			if (serviceFaultException.getFault().getErrorCode() == 56004
					|| serviceFaultException.getFault().getErrorCode() == 56000)
				throw new UnknownReferenceDataItemException();
		}

		String message = String.format(
				ApplicationBase.getGlobalContext().getString(R.string.business_download_failed_exception_message),
				getManifestItem().getFileName());
		EventLog.logException(_tag, LogSeverity.Error, error, message);
		throw new DownloadFailedException(message, error, request.getCanRetry());
	}

	/**
	 * Downloads a file from the server
	 *
	 * @throws DownloadCancelledException
	 * @throws DownloadFailedException
	 * @throws UnknownReferenceDataItemException
	 * @throws InvalidDataException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	private void downloadCompleteFile() throws DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, InvalidDataException, IOException, NoSuchAlgorithmException {
		ManifestItem manifestItem = getManifestItem();
		EventLog.addLogEntry(_debugTag, LogSeverity.Information, String.format("Reference Update :: Downloading complete file '%s'", manifestItem.getFileName()));

		// try-with-resources closes the request on every exit, including the exceptions thrown
		// below.
		try (DownloadReferenceDataItemCommsRequest request = new DownloadReferenceDataItemCommsRequest(getFileName())) {
			CommsScheduler.Instance.send(request);
			if (request.getCancelled())
				throw new DownloadCancelledException();

			if (!request.getSucceeded()) {
				Throwable error = request.getException();
				if (error != null && error instanceof ServiceFaultException) {
					ServiceFaultException serviceFaultException = (ServiceFaultException)error;
					if (serviceFaultException.getFault().getErrorCode() == 56004
							|| serviceFaultException.getFault().getErrorCode() == 56000) {
						throw new UnknownReferenceDataItemException();
					}
				}

				String message = String.format(
						ApplicationBase.getGlobalContext().getString(R.string.business_download_failed_exception_message),
						getManifestItem().getFileName());
				EventLog.logException(_tag, LogSeverity.Error, error, message);
				throw new DownloadFailedException(message, error, request.getCanRetry());
			}

			EventLog.addLogEntry(_debugTag, LogSeverity.Information, String.format("Reference Update :: Successfully downloaded file '%s'", manifestItem.getFileName()));
			createDownloadFile(request.getFileContent());
			// Progress is credited only after the content has passed its checksum and been
			// written.
			onDataDownloaded(manifestItem.getTransportSize());
		}
	}

	/**
	 * Downloads a file from the server
	 *
	 * @throws DownloadCancelledException The download was cancelled by the user
	 * @throws DownloadFailedException The download failed due to a server error
	 * @throws InvalidDataException The downloaded data file failed the checksum check
	 * @throws IOException The target directory does not exist
	 * @throws NoSuchAlgorithmException The checksum algorithm is not supported
	 */
	private void downloadFile() throws DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException {
		ManifestItem manifestItem = getManifestItem();
		try {
			// A transport size equal to the limit still takes the single-request path.
			if (manifestItem.getTransportSize() > _maxDownloadBlockSize)
				downloadFileInBlocks();
			else downloadCompleteFile();
		} catch (UnknownReferenceDataItemException exception) {
			_itemDeleted = true;
			EventLog.addLogEntry(_debugTag, LogSeverity.Information,
					String.format("Reference Update :: file '%1$s' no longer exists", manifestItem.getFileName()));
		}
	}

	/**
	 * Downloads a file from the server in blocks; this allows partial data to be resumed on a later attempt
	 *
	 * @throws DownloadCancelledException The download was cancelled by the user
	 * @throws DownloadFailedException The download failed due to a server error
	 * @throws InvalidDataException The downloaded data file failed the checksum check
	 * @throws IOException The target directory does not exist
	 * @throws NoSuchAlgorithmException The checksum algorithm is not supported
	 */
	private void downloadFileInBlocks() throws DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException {
		ManifestItem manifestItem = getManifestItem();
		EventLog.addLogEntry(_debugTag, LogSeverity.Information, String.format("Reference Update :: Downloading file '%1$s' in blocks", manifestItem.getFileName()));
		File partialDownloadPath = getPartialDownloadPath();

		int blockSize = _maxDownloadBlockSize;
		int numberOfBlocks = manifestItem.getTransportSize() / _maxDownloadBlockSize;
		int finalBlockSize = _maxDownloadBlockSize;

		// Example: a transport size of 300,000 gives 2 whole blocks with 37,856 left over, so 3
		// blocks of 100,000 are used. For 300,001 the blocks are 100,000 and the last is 100,001,
		// because integer division pushes the remainder into the final block. An exact multiple
		// such as 262,144 keeps 2 blocks of 131,072.
		if (manifestItem.getTransportSize() % _maxDownloadBlockSize > 0) {
			// Readjust block sizes so the file is downloaded in equally sized chunks
			numberOfBlocks += 1;
			blockSize = manifestItem.getTransportSize() / numberOfBlocks;
			finalBlockSize = manifestItem.getTransportSize() - ((numberOfBlocks - 1) * blockSize);
		}

		try {
			if (!partialDownloadPath.exists())
				partialDownloadPath.createNewFile();

			// A partial file already at full transport size skips straight to decompression or
			// rename.
			if (partialDownloadPath.length() < manifestItem.getTransportSize())
				downloadRemainingData(partialDownloadPath, numberOfBlocks, blockSize, finalBlockSize);

			if (manifestItem.getIsCompressed()) {
				// Decompressed into the final download file; the partial file is removed
				// afterwards, even when decompression fails.
				try {
					GZip.decompressToFile(partialDownloadPath, getDownloadFile());
				} finally {
					partialDownloadPath.delete();
				}
			} else {
				partialDownloadPath.renameTo(getDownloadFile());
			}

			// Runs on the final file after decompression, so the length is compared with the
			// uncompressed file size.
			validateChecksum();
		} catch (UnknownReferenceDataItemException exception) {
			_itemDeleted = true;
			EventLog.addLogEntry(_debugTag, LogSeverity.Information, String.format("Reference Update :: file '%s' no longer exists", manifestItem.getFileName()));
		}
	}

	/**
	 * Downloads and then appends the remaining file data to the temporary download file
	 *
	 * @param partialDownloadPath The temporary file to append the data to
	 * @param numberOfBlocks The total number of blocks to download
	 * @param blockSize The size of each block
	 * @param finalBlockSize The size of the final block
	 * @throws DownloadCancelledException The download has been cancelled
	 * @throws DownloadFailedException The download has failed due to a service error
	 * @throws UnknownReferenceDataItemException The manifest item doesn't exist on the server
	 * @throws IOException The target file could not be written
	 */
	private void downloadRemainingData(File partialDownloadPath, int numberOfBlocks, int blockSize, int finalBlockSize) throws DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, IOException {

		// Holds a byte count at first; both branches below turn it into a block index.
		int blockNumber = (int)partialDownloadPath.length();
		// blockSize is derived only from the transport size, so a resume lines up with earlier
		// blocks only while that size is unchanged.
		if (blockNumber > 0 && blockNumber % blockSize > 0) {
			// If part of a block is downloaded delete the part downloaded block and start again
			EventLog.addLogEntry(_debugTag, LogSeverity.Information, String.format("Reference Update :: Downloaded data (%d bytes) is not a multiple of the block length (%d) so discarding data", blockNumber, blockSize));
			partialDownloadPath.delete();
			partialDownloadPath.createNewFile();
			blockNumber = 0;
		} else {
			// If the retrieval is performed from a previous incarnation of the file, then some of the file may
			// have already been downloaded and thus blocks can be skipped
			blockNumber = (((int)partialDownloadPath.length() / blockSize));
		}

		FileOutputStream fileOutputStream = null;

		try {
			// Opened in append mode so new blocks follow the bytes already kept.
			fileOutputStream = new FileOutputStream(partialDownloadPath, true);

			try (DownloadReferenceDataItemPartCommsRequest request = new DownloadReferenceDataItemPartCommsRequest(getFileName())) {
				boolean finalBlock = false;
				while (!finalBlock) {
					// Evaluated before the index advances, so the block about to be requested
					// decides whether the loop ends.
					finalBlock = blockNumber == numberOfBlocks - 1;
					request.setFileOffset(blockNumber * blockSize);
					request.setNumberOfBytes(finalBlock ? finalBlockSize : blockSize);
					// The ++blockNumber inside this log call is the loop's only increment.
					// Removing this line stops the index advancing and the loop never ends.
					EventLog.addLogEntry(_debugTag, LogSeverity.Trace, String.format("Reference Update :: downloading block %1$d of %2$d (%3$d bytes) at offset %4$d", ++blockNumber, numberOfBlocks, request.getNumberOfBytes(), request.getFileOffset()));
					// A block that fails to download throws before anything is appended.
					fileOutputStream.write(downloadBlock(request));
				}
			}
		} finally {
			if (fileOutputStream != null)
				fileOutputStream.close();
		}
	}

	/**
	 * Returns the file path used to download the file in blocks
	 *
	 * @return the path to the temporary file
	 */
	private File getPartialDownloadPath() {
		File file = getDownloadFile();
		// Same directory with a '_' prefix, e.g. "ref.db" becomes "_ref.db", so the final name
		// never holds partial data.
		return new File(file.getParentFile(), '_' + file.getName());
	}

	/**
	 * Validates the length and checksum of the downloaded file, deleting it if invalid
	 *
	 * @throws IOException The file doesn't exist or an error occurred opening the file
	 * @throws InvalidDataException The downloaded data is invalid
	 * @throws NoSuchAlgorithmException The checksum algorithm is not supported
	 */
	@SuppressWarnings("resource")
	private void validateChecksum() throws InvalidDataException, IOException, NoSuchAlgorithmException {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(getDownloadFile());

			File file = getDownloadFile();
			ManifestItem manifestItem = getManifestItem();
			ReferenceUpdateRetrievalState retrievalState = getRetrievalState();

			// The stream is closed before the file is deleted. The second close in finally has no
			// effect on an already closed FileInputStream.
			if (file.length() != manifestItem.getFileSize()) {
				fileInputStream.close();
				file.delete();
				throw new InvalidDataException(String.format(ApplicationBase.getGlobalContext().getString(R.string.business_downloaded_file_length_mismatch), manifestItem.getFileName()));
			}

			if (!retrievalState.verifyHash(fileInputStream, manifestItem.getChecksum())) {
				fileInputStream.close();
				file.delete();
				throw new InvalidDataException();
			}
		} finally {
			if (fileInputStream != null)
				fileInputStream.close();
		}
	}

	/**
	 * Closes this object, cancelling and closing any file updater. If the object is already
	 * closed then invoking this method has no effect.
	 */
	@Override
	public void close() {
		// Repeated calls do nothing. The updater is cancelled before it is closed.
		if (!_closed) {
			if (_fileUpdater != null) {
				_fileUpdater.cancel();
				_fileUpdater.close();
			}

			_closed = true;
		}
	}

	/**
	 * Creates a file from the downloaded data
	 *
	 * @param downloadData The data to write into the file
	 * @throws InvalidDataException
	 * @throws IOException The target file could not be written
	 * @throws NoSuchAlgorithmException The checksum algorithm is not supported
	 */
	@SuppressWarnings("resource")
	public void createDownloadFile(byte[] downloadData) throws InvalidDataException, IOException, NoSuchAlgorithmException {
		ManifestItem manifestItem = getManifestItem();
		File file = getDownloadFile();

		byte[] decompressedData = downloadData;
		if (manifestItem.getIsCompressed()) {
			EventLog.addLogEntry(_debugTag, LogSeverity.Information, String.format("Reference Update :: Decompressing file '%s'", file.getPath()));
			decompressedData = GZip.decompress(decompressedData);
		}

		EventLog.addLogEntry(_debugTag, LogSeverity.Information, "Reference Update :: Verifying downloaded file checksum");
		// The checksum is checked on the decompressed bytes before anything is written, so a bad
		// payload leaves any existing download file untouched.
		if (!getRetrievalState().verifyHash(decompressedData, manifestItem.getChecksum()))
			throw new InvalidDataException(String.format(ApplicationBase.getGlobalContext().getString(R.string.business_downloaded_invalid_file_content), manifestItem.getFileName()));

		if (!file.exists())
			file.createNewFile();

		FileOutputStream fileOutputStream = null;

		try {
			// Opened without append, so any previous contents are replaced.
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(decompressedData);
		} finally {
			if (fileOutputStream != null)
				fileOutputStream.close();
		}
	}

	/**
	 * Downloads the item
	 *
	 * @throws ArchivesNotSupportedException
	 * @throws DownloadCancelledException
	 * @throws DownloadFailedException
	 * @throws InvalidDataException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public void get() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException {
		ManifestItem manifestItem = getManifestItem();
		EventLog.addLogEntry(_debugTag, LogSeverity.Trace, String.format("Reference Update :: *** Getting %1$s item %2$s, file size = %3$d, transport size = %4$d ***", manifestItem.getFileType(), manifestItem.getFileName(), manifestItem.getFileSize(), manifestItem.getTransportSize()));
		// A file already present and valid is not fetched again.
		if (isItemDownloaded())
			EventLog.addLogEntry(_debugTag, LogSeverity.Trace, "Reference Update :: Item already exists");
		else downloadFile();
		// Runs after both the skip path and the download path.
		postDownload();
	}

	/**
	 * Gets the amount of data that has been downloaded
	 *
	 * @return The bytes downloaded
	 */
	public int getBytesDownloaded() {
		return _bytesDownloaded;
	}

	/**
	 * Gets the download file that will be created for this item
	 *
	 * @return the download file
	 */
	public abstract File getDownloadFile();

	/**
	 * Gets the path to the existing version of this item
	 *
	 * @return the file path
	 * @throws FileNotFoundException
	 */
	public abstract File getExistingFilePath() throws FileNotFoundException;

	/**
	 * Gets the item file name
	 *
	 * @return the name of the file
	 */
	public abstract String getFileName();

	/**
	 * Gets a bool indicating whether this {@link FileDownload} is closed or not
	 *
	 * @return a bool indicating whether this {@link FileDownload} is closed or not
	 */
	public boolean getIsClosed() {
		return _closed;
	}

	/**
	 * Gets the percentage of data downloaded
	 *
	 * @return the downloaded percent
	 */
	public float getPercentDownloaded() {
		// Example: 65,536 of 262,144 bytes gives 25.0. A zero transport size gives infinity or
		// NaN, because this is float division.
		return getBytesDownloaded() * 100.0F / getManifestItem().getTransportSize();
	}

	/**
	 * Gets the path to the target file for this item
	 *
	 * @return the file path
	 */
	public abstract File getTargetFilePath();

	/**
	 * Gets the item version
	 *
	 * @return the version
	 * @throws FileNotFoundException
	 */
	public abstract String getVersion() throws FileNotFoundException;

	/**
	 * Gets a value indicating whether this item has already been downloaded
	 *
	 * @return true if the item has already been downloaded; otherwise false
	 */
	public boolean isItemDownloaded() throws IOException, NoSuchAlgorithmException {
		File downloadFile = getDownloadFile();
		ManifestItem manifestItem = getManifestItem();
		ReferenceUpdateRetrievalState retrievalState = getRetrievalState();

		// An existing file that fails the size or hash check is deleted and the progress total
		// reset, so the item is downloaded from scratch. The size is checked first, so a
		// wrong-length file is never hashed.
		if (downloadFile.exists()) {
			if (downloadFile.length() == manifestItem.getFileSize()) {
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(downloadFile);
					if (retrievalState.verifyHash(fileInputStream, manifestItem.getChecksum())) {
						// Fire progress changed for skipped item
						onDataDownloaded(manifestItem.getTransportSize());
						return true;
					}
				} finally {
					if (fileInputStream != null)
						fileInputStream.close();
				}
			}

			// Something appears to have gone wrong or the file makes up part of an obsolete part download
			// delete existing file ready for download
			_bytesDownloaded = 0;
			EventLog.addLogEntry(LogSeverity.Information, "Download invalid so deleting " + downloadFile.getName());
			downloadFile.delete();
		}

		return false;
	}

	/**
	 * Executed when the file has been downloaded
	 */
	public void postDownload() throws IOException {}

	/**
	 * Registers a listener for data downloaded events
	 *
	 * @param listener the listener
	 */
	public void registerDataDownloadedListener(DataDownloadedEventListener listener) {
		_listenerSupport.registerListener(listener);
	}

	/**
	 * Unregisters a listener for data downloaded events
	 *
	 * @param listener the listener
	 */
	public void unregisterDataDownloadedListener(DataDownloadedEventListener listener) {
		_listenerSupport.unregisterListener(listener);
	}

	/**
	 * Writes the action to add this item to the pending update file
	 *
	 * @param writer The writer for the file
	 */
	public abstract void writeAddInstruction(Writer writer) throws IOException;

	/**
	 * Write the instruction for this file download into the specified writer
	 *
	 * @param writer the writer to write the instruction to
	 */
	@Override
	public void writeInstruction(Writer writer) throws IOException {
		// Nothing is written for an item the server no longer has, nor for actions other than Add
		// and Update.
		if (!_itemDeleted) {
			switch (getManifestItem().getAction()) {
			case Add:
				writeAddInstruction(writer);
				break;
			case Update:
				writeUpdateInstruction(writer);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes the action to update this item to the pending update file
	 *
	 * @param writer The writer for the file
	 */
	public abstract void writeUpdateInstruction(Writer writer) throws IOException;
}
