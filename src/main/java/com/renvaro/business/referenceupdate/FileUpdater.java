package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.DownloadItemUpdateDataCommsRequest;
import com.renvaro.business.comms.DownloadUpdateInstructionsCommsRequest;
import com.renvaro.common.BlockingWait;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.FileUtility;
import com.renvaro.common.GZip;
import com.renvaro.common.IWaitStrategy;
import com.renvaro.common.SteppedRetryStrategy;
import com.renvaro.common.StreamUtility;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.FileUpdate;
import com.renvaro.services.referencedata.FileUpdateCommand;
import com.renvaro.services.referencedata.FileUpdateInstruction;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

public class FileUpdater implements Closeable {
	/**
	 * Wait strategy whose delay depends on the updater's current state. In CommsRetry it uses the
	 * stepped backoff. In any other state it waits a fixed 20000, in the stepped strategy's time
	 * unit.
	 */
	public class RetryStrategy implements IWaitStrategy {
		private static final int _signatureWaitTime = 20000;
		private SteppedRetryStrategy _commsErrorStrategy;
		private FileUpdater _updater;
		
		public RetryStrategy (FileUpdater updater) {
			_updater = updater;
			_commsErrorStrategy = new SteppedRetryStrategy ();
		}
		
		@Override
		public int getLastWaitTime() {
			return (_updater._state == State.CommsRetry) ? _commsErrorStrategy.getLastWaitTime() : _signatureWaitTime;
		}

		@Override
		public int getNextWaitTime() {
			return (_updater._state == State.CommsRetry) ? _commsErrorStrategy.getNextWaitTime() : _signatureWaitTime;
		}

		@Override
		public int getWaitTime() {
			return (_updater._state == State.CommsRetry) ? _commsErrorStrategy.getWaitTime() : _signatureWaitTime;
		}

		@Override
		public TimeUnit getWaitTimeUnit() {
			return _commsErrorStrategy.getWaitTimeUnit();
		}

		@Override
		public void reset() {
			// In AwaitingRetry the fixed wait applies, so the stepped backoff keeps its current
			// step.
			if (_updater._state != State.AwaitingRetry) {
				_commsErrorStrategy.reset();
			}
		}
	}
	
	public enum State {
		CopyingFile,
		GettingInstructions,
		AwaitingRetry,
		GettingData,
		CreatingDataFile,
		ProcessingInstructions,
		TooMuchData,
		CommsRetry,
		Cancelled,
		Complete
	};

	public enum UpdateResult {
		Succeeded,
		Cancelled,
		DownloadDataSizeExceeded
	};

	DataDownloadedEventListenerSupport _listenerSupport = new DataDownloadedEventListenerSupport();
	private static final String _dataFileExtension = ".dat";
	private static final String _downloadFileExtension = "._dat";
	private static final int _maxDownloadBlockSize = 32768;
	private static final int _maxInitialDataSize = 1024;
	private static final String _tag = "ReferenceUpdate.FileUpater";
	/**
	 * Static, so every FileUpdater shares one update directory, and completing any update deletes
	 * it.
	 */
	private static File _updateDirectory;
	private static final String _updateDirectoryName = "Update";
	private static final String _updateFileExtension = ".upd";
	private File _dataFile;
	private File _downloadFile;
	private File _existingFile;
	private String _fileName;
	private FileUpdate _fileUpdate;
	private int _fileTansportSize;
	private String _version;
	private File _targetFile;
	private File _updateFile;

	// Keep track of the current state, the state to return to after a comms
	// error and whether it's currently OK to do another download.
	private State _state;
	/**
	 * State to resume once a CommsRetry wait finishes: GettingInstructions or GettingData.
	 */
	private State _commsErroredState;
	/**
	 * Set after any successful request. The next retry wait then restarts the backoff instead of
	 * escalating it.
	 */
	private boolean _commsSucceeded;

	// Declare a variable to store whether the operation has been cancelled.
	private volatile boolean _cancelled;
	
	// Declare a variable to store whether we're closed.
	private boolean _closed = false;

	// Declare a variable for waiting strategy.
	private BlockingWait _wait;

	public FileUpdater(String existingFile, String targetFile, String fileName,
			String version, int transportSize) throws IOException,
			XmlPullParserException {
		// Initialise all the state.
		_existingFile = new File(existingFile);
		_targetFile = new File(targetFile);
		_fileName = fileName;
		// The working files sit in a subfolder named after the file name without its extension.
		// Each working file is named by its extension alone.
		File folder = new File(getUpdateDirectory(),
				FileUtility.getNameWithoutExtension(fileName));
		_updateFile = new File(folder, _updateFileExtension);
		_dataFile = new File(folder, _dataFileExtension);
		_downloadFile = new File(folder, _downloadFileExtension);
		_version = version;
		_fileTansportSize = transportSize;
		setInitialState();
	}

	/**
	 * The copy's presence in the update directory tells setInitialState, on a later run, that this
	 * step is already done.
	 */
	private void copyExistingFile() throws IOException {
		// Create a new file
		File newFile = new File(getUpdateDirectory(), _fileName);

		// Copy the existing file into it.
		FileUtility.copy(_existingFile, newFile);

		// Move to getting instructions.
		setState(State.GettingInstructions);
	}

	private void createDataFile() throws IOException {
		// Either way the download file is consumed. Once the data file exists, a resumed run goes
		// straight to ProcessingInstructions.
		if (_fileUpdate.getIsDataCompressed()) {
			GZip.decompressToFile(_downloadFile, _dataFile);
			_downloadFile.delete();
		} else {
			_downloadFile.renameTo(_dataFile);
		}

		setState(State.ProcessingInstructions);
	}

	private void deleteUpdateDirectory() {
		FileUtility.delete(_updateDirectory, true);
	}

	private byte[] downloadBlock(DownloadItemUpdateDataCommsRequest request)
			throws DownloadCancelledException, DownloadFailedException,
			UnknownReferenceDataItemException {
		// Send the request using the comms scheduler
		CommsScheduler.Instance.send(request);

		// Cancellation is checked before success, so a cancelled request never counts as progress.
		if (request.getCancelled()) {
			throw new DownloadCancelledException();
		} else if (request.getSucceeded()) {
			_commsSucceeded = true;
			onDataDownloaded(request.getNumberOfBytes());
			return request.getFileContent();
		} else {
			Throwable e = request.getException();
			if (e != null && e instanceof ServiceFaultException) {
				ServiceFaultException sfe = (ServiceFaultException) e;
				// Either fault code raises UnknownReferenceDataItemException, never a retryable
				// failure.
				if (sfe.getFault().getErrorCode() == 56004
						|| sfe.getFault().getErrorCode() == 56000) {
					throw new UnknownReferenceDataItemException();
				}
			}

			String message = String.format(ApplicationBase.getGlobalContext()
					.getString(R.string.business_download_data_failed),
					_fileName);
			EventLog.logException(_tag, LogSeverity.Error, e, message);
			throw new DownloadFailedException(message, e,
					request.getCanRetry());
		}
	}

	private void downloadData() throws DownloadCancelledException,
			DownloadFailedException, UnknownReferenceDataItemException,
			IOException {
		// Download the update data to the '_downloadFile'.
		try {
			downloadUpdateData();

			// Move to creating the file.
			setState(State.CreatingDataFile);
		} catch (DownloadFailedException ex) {
			// A retryable failure waits in CommsRetry and then returns to GettingData. Any other
			// failure propagates.
			if (ex.getCanRetry()) {
				setCommsRetryState();
			} else {
				throw ex;
			}
		}
	}

	private void downloadRemainingData(int offset, int numberOfBlocks,
			int maxBlockSize, int finalBlockSize)
			throws DownloadCancelledException, DownloadFailedException,
			UnknownReferenceDataItemException, IOException {
		// Make sure the download file exists
		if (!_downloadFile.exists()) {
			_downloadFile.createNewFile();
		}

		// Declare some variables.
		FileOutputStream output = null;
		DownloadItemUpdateDataCommsRequest request = null;

		try {
			// Open the file for writing so we can append to it
			output = new FileOutputStream(_downloadFile, true);

			EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdater: download - %1$d blocks of %2$d bytes (%3$d bytes in final block) starting at offset %4$d", numberOfBlocks, maxBlockSize, finalBlockSize, offset));

			try {
				// Create a new comms request
				request = new DownloadItemUpdateDataCommsRequest(
				_fileUpdate.getFileUpdateDataId());
				request.setFileOffset(offset);

				// Each block is written before the next is requested, so a failure part way leaves
				// every completed block on disk.
				for (int i = 0; i < numberOfBlocks; i++) {
					// Work out how much data to request
					boolean isFinalBlock = (i == numberOfBlocks - 1);
					request.setNumberOfBytes(isFinalBlock ? finalBlockSize
							: maxBlockSize);
											
					EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdater: downloading block %1$d of %2$d: %3$d bytes at offset %4$d", i + 1, numberOfBlocks, request.getNumberOfBytes(), request.getFileOffset()));

					// Downlaod the block and write it to the file.
					output.write(downloadBlock(request));

					// Increase the offset
					request.setFileOffset(request.getFileOffset()
							+ request.getNumberOfBytes());
				}

				EventLog.addLogEntry(_tag, LogSeverity.Information, String.format("Reference Update: downloaded update data for '%s'", _fileName));
			} finally {
				if (request != null) {
					request.close();
				}
			}
		} finally {
			if (output != null) {
				output.close();
			}
		}
	}

	private void downloadUpdateData() throws DownloadCancelledException,
			DownloadFailedException, UnknownReferenceDataItemException,
			IOException {
		// How much data do we have
		int bytesNeeded = _fileUpdate.getDataTransportSize()
				- (int) _downloadFile.length();

		// Have we got all the data?
		if (bytesNeeded > 0) {
			EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdater: %1$d more bytes required", bytesNeeded));

			// Do we need to break the download into blocks?
			int bytesPerBlock = _maxDownloadBlockSize;
			// Splits the remainder into near-equal blocks of at most 32768. For example, 70000
			// bytes gives 3 blocks of 23333 with a final block of 23334. An exact 65536 gives 2
			// blocks of 32768.
			int numberOfBlocks = bytesNeeded / bytesPerBlock;
			int finalBlockSize;
			if (bytesNeeded % bytesPerBlock > 0) {
				// Recalculate the block size.
				numberOfBlocks++;
				bytesPerBlock = bytesNeeded / numberOfBlocks;
				finalBlockSize = bytesNeeded - (numberOfBlocks - 1) * bytesPerBlock;
			} else {
				// Final block size is as normal.
				finalBlockSize = _maxDownloadBlockSize;
			}
			
			// Download the data.
			downloadRemainingData((int)_downloadFile.length(), numberOfBlocks, bytesPerBlock, finalBlockSize);
		}
	}

	/**
	 * Builds the target by applying the instructions in order. Offsets are skipped relative to the
	 * current read position in the existing file, never from its start.
	 */
	private void generateUpdatedFile() throws DownloadFailedException,
			IOException {
		FileOutputStream update = null;
		FileInputStream existingFile = null;
		FileInputStream dataFile = null;

		try {
			// The data file is opened only when the update carries data.
			dataFile = _fileUpdate.getTotalDataBytes() > 0 ? new FileInputStream(
					_dataFile) : null;
			existingFile = null;
			existingFile = new FileInputStream(_existingFile);

			// Create a new file for the update
			update = new FileOutputStream(_targetFile);

			// Work through the instructions and perform the update.
			for (FileUpdateInstruction instruction : this._fileUpdate
					.getInstructions()) {
				// Copy takes bytes from the existing file. Write skips the replaced bytes in the
				// existing file, then takes bytes from the data file.
				if (instruction.getCommand() == FileUpdateCommand.Copy) {
					// Move the existing file pointer
					for (int skipCount = instruction.getOffset(); skipCount > 0; skipCount = (int) (skipCount - existingFile.skip(skipCount))) ;

					// Copy to the target file.
					StreamUtility.copy(existingFile, update,
							instruction.getDataLength());
				} else if (instruction.getCommand() == FileUpdateCommand.Write) {
					// A Write with no data cannot be satisfied, so this failure is never
					// retryable.
					if (dataFile == null) {
						throw new DownloadFailedException(
								R.string.business_cannot_process_write_instruction,
								false);
					}

					// Move the existing file pointer
					for (int skipCount = instruction.getOffset(); skipCount > 0; skipCount = (int) (skipCount - existingFile.skip(skipCount))) ;

					// Copy to the target file.
					StreamUtility.copy(dataFile, update,
							instruction.getDataLength());
				}
			}
		} finally {
			if (update != null) {
				update.close();
			}
			if (existingFile != null) {
				existingFile.close();
			}
			if (dataFile != null) {
				dataFile.close();
			}
		}
	}

	/**
	 * Asks for the instructions plus up to 1024 bytes of initial data. It then chooses the next
	 * state from the result.
	 */
	private void getInstructions() throws DownloadCancelledException,
			DownloadFailedException, UnknownReferenceDataItemException,
			IOException {
		DownloadUpdateInstructionsCommsRequest request = null;

		try {
			// Create the request.
			request = new DownloadUpdateInstructionsCommsRequest(_fileName,
					_version, _maxInitialDataSize);

			// Send the request using the comms scheduler
			CommsScheduler.Instance.send(request);

			if (request.getCancelled()) {
				throw new DownloadCancelledException();
			} else if (request.getSucceeded()) {
				_commsSucceeded = true;
				_fileUpdate = request.getFileUpdate();
				
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "FileUpdater: result = " + _fileUpdate.getResult());

				switch (_fileUpdate.getResult()) {
				case InstructionsMoreData:
					// Patching goes ahead only when its data is smaller than the item's full
					// transport size. Otherwise the result is DownloadDataSizeExceeded.
					if (_fileUpdate.getDataTransportSize() < _fileTansportSize) {
						saveFileUpdate();
						
						// Report inital download size.
						int downloadSize = _fileUpdate.getDataTransportSize()
								- _fileUpdate.getData().length;
						// Counts everything except the bytes still to fetch as downloaded. For
						// example, transport size 10000 with 4000 of data, 1024 of it already
						// received, reports 7024.
						onDataDownloaded(_fileTansportSize - downloadSize);

						// Move to getting data.
						setState(State.GettingData);
					} else {
						setState(State.TooMuchData);
					}
					break;
				case InstructionsNoMoreData:
					saveFileUpdate();

					if (_fileUpdate.getTotalDataBytes() > 0) {
						// Process the downloaded data
						setState(State.CreatingDataFile);
					} else {
						setState(State.ProcessingInstructions);
					}
					break;
				default:
					throw new IllegalStateException(
							"FileUpdater: State not supported: "
									+ _fileUpdate.getResult().name());
				}
			} else {
				Throwable e = request.getException();
				if (e instanceof ServiceFaultException) {
					ServiceFaultException sfe = (ServiceFaultException) e;
					if (sfe.getFault().getErrorCode() == 56004
							|| sfe.getFault().getErrorCode() == 56000) {
						throw new UnknownReferenceDataItemException();
					}
				}
				
				// Check whether we're retrying
				if (!request.getCanRetry()) {
					String message = String.format(ApplicationBase.getGlobalContext()
							.getString(R.string.business_download_failed_exception_message),
							_fileName);
					EventLog.logException(_tag, LogSeverity.Error, e, message);

					throw new DownloadFailedException(message, e,
							request.getCanRetry());
				} else {
					// A retryable failure waits in CommsRetry, then asks for the instructions
					// again.
					setCommsRetryState();
				}
			}
		} finally {
			if (request != null) {
				request.close();
			}
		}
	}

	/**
	 * Created on first use and then kept for every instance.
	 */
	private File getUpdateDirectory() {
		if (_updateDirectory == null) {
			_updateDirectory = new File(
					ReferenceUpdate.getDownloadsDirectory(),
					_updateDirectoryName);
		}

		return _updateDirectory;
	}

	private void loadFileUpdate() throws IOException, XmlPullParserException {
		// Load the update file.
		_fileUpdate = new FileUpdate();
		_fileUpdate.deserialize(_updateFile);
	}

	private void onDataDownloaded(int dataDownloaded) {
		// Create the event arguments.
		if (_listenerSupport.hasListeners()) {
			DataEventObject<Integer> e = new DataEventObject<Integer>(this,
					dataDownloaded);
			_listenerSupport.fireEvent(e);
		}
	}

	/**
	 * Strips the data so the update file holds only the instructions. The data becomes the start
	 * of the download file.
	 */
	private void saveFileUpdate() throws IOException {
		// Get the data from the object - and null it there.
		byte[] instructionData = _fileUpdate.getData();
		_fileUpdate.setData(null);

		EventLog.addLogEntry(
				_tag, LogSeverity.Trace, 
				String.format(
						"FileUpdate has %1$d instructions. Got %2$d out of %3$d bytes (%4$d uncompressed)", 
						_fileUpdate.getInstructions().size(), 
						_fileUpdate.getData() != null ? _fileUpdate.getData().length : 0,
						_fileUpdate.getDataTransportSize(),
						_fileUpdate.getTotalDataBytes()));
		FileOutputStream outputStream = null;

		try {
			// Serialize the object.
			_fileUpdate.serialize(_updateFile);

			// Put the data back.
			_fileUpdate.setData(instructionData);

			// Save the instruction data.
			if (_fileUpdate.getTotalDataBytes() > 0) {
				if (!_downloadFile.exists()) {
					_downloadFile.createNewFile();
				}
				// Overwrites rather than appends, so a repeated instructions request restarts the
				// download from this data.
				outputStream = new FileOutputStream(_downloadFile);
				outputStream.write(instructionData);
			}
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Must record the current state before the switch, because CommsRetry returns to it.
	 */
	private void setCommsRetryState() {
		_commsErroredState = _state;
		setState(State.CommsRetry);
	}

	/**
	 * Resumes from whatever the update directory and this item's working subfolder hold. Any file
	 * matching none of the expected names, other than that subfolder, is deleted.
	 */
	private void setInitialState() throws IOException, XmlPullParserException {
		File updateDirectory = getUpdateDirectory();

		// If it doesn't exist, create it
		if (!updateDirectory.exists()) {
			updateDirectory.mkdir();
			_state = State.CopyingFile;
		} else {
			// Get the files in the folder and work out what state we're in.
			// Anything unexpected should be deleted.
			boolean fileExists = false;
			boolean updateFileExists = false;
			boolean dataFileExists = false;
			boolean downloadFileExists = false;
			File folder = _updateFile.getParentFile();
			List<File> files = new ArrayList<File>(Arrays.asList(updateDirectory.listFiles()));
			if (folder.isDirectory()) {
				files.addAll(Arrays.asList(folder.listFiles()));
			}
			for (File file : files) {
				// Check for matches.
				if (file.getName().equals(_fileName)) {
					fileExists = true;
				} else if (file.getPath().equals(_updateFile.getPath())) {
					updateFileExists = true;
				} else if (file.getPath().equals(_downloadFile.getPath())) {
					downloadFileExists = true;
				} else if (file.getPath().equals(_dataFile.getPath())) {
					dataFileExists = true;
				} else if (!file.getPath().equals(folder.getPath())) {
					EventLog.addLogEntry(LogSeverity.Information,
							"File exists in update directory but is no match, so deleting "
									+ file.getName());
					file.delete();
				}
			}

			// Work out the current state.
			if (fileExists) {
				if (updateFileExists) {
					loadFileUpdate();

					// With no data, or with the data file already built, only the instructions
					// remain to apply.
					if (_fileUpdate.getTotalDataBytes() == 0) {
						// There's no data - so process the instructions.
						_state = State.ProcessingInstructions;
					} else if (dataFileExists) {
						// The file exists, so go straight to processing the
						// instructions.
						_state = State.ProcessingInstructions;
					} else {
						// How much update data do we need?
						int remainingUpdateData = _fileUpdate
								.getDataTransportSize();

						// Bytes already in the download file count towards the transport size. If
						// the file holds all of it, downloading is skipped.
						if (downloadFileExists) {
							remainingUpdateData -= (int)_downloadFile.length();
						}

						// If we've already got the data, then create the data
						// file
						if (remainingUpdateData > 0) {
							// Go back to downlaoding the data.
							_state = State.GettingData;
						} else {
							// Go straight to creating the data file.
							_state = State.CreatingDataFile;
						}
					}
				} else {
					// There's no update file, so we need to get the
					// instructions.
					_state = State.GettingInstructions;
				}
			} else {
				_state = State.CopyingFile;
			}
		}
			
		EventLog.addLogEntry(_tag, LogSeverity.Trace, "FileUpdater initial state = " + _state.name());
	}

	private void setState(State state) {
		EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdater state %1$s -> %2$s", _state, state));
		// Once cancelled, every transition lands on Cancelled, so process stops after the current
		// step.
		_state = _cancelled ? State.Cancelled : state;
	}

	private void waitBeforeRetry() {
		// Create the wait strategy if it's not already been created.
		if (_wait == null) {
			_wait = new BlockingWait(new RetryStrategy(this));
		}

		// Reset the wait strategy if we've made any progress.
		if (_commsSucceeded) {
			// Progress since the last wait restarts the backoff. Consecutive failures keep
			// escalating it.
			_wait.getStrategy().reset();
			_commsSucceeded = false;
		}
		
		EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdater waiting for %1$dms", _wait.getStrategy().getNextWaitTime()));
		
		_wait.doWait();
	}

	/**
	 * Wakes any blocked retry wait. A step already running finishes before its next transition
	 * becomes Cancelled.
	 */
	public void cancel() {
		// Set cancelled.
		_cancelled = true;

		// Cancel the wait if we're waiting.
		BlockingWait wait = _wait;
		if (wait != null) {
			wait.cancel();
		}

		EventLog.addLogEntry(_tag, LogSeverity.Information, ApplicationBase.getGlobalContext().getString(R.string.business_file_update_cancelled));
	}

	@Override
	public void close() {
		// Repeated calls do nothing.
		if (!_closed) {
			BlockingWait wait = _wait;
			if (wait != null) {
				wait.close();
			}
			_closed = true;
		}
	}

	/**
	 * Runs steps until Complete or Cancelled. An exception leaves the working files in place for a
	 * later run to resume.
	 */
	public UpdateResult process() throws DownloadCancelledException,
			DownloadFailedException, UnknownReferenceDataItemException,
			IOException {
		UpdateResult result = UpdateResult.Succeeded;

		boolean complete = false;
		while (!complete) {
			switch (_state) {
			case CopyingFile:
				copyExistingFile();
				break;
			case GettingInstructions:
				getInstructions();
				break;
			case AwaitingRetry:
				waitBeforeRetry();
				setState(State.GettingInstructions);
				break;
			case GettingData:
				downloadData();
				break;
			case CreatingDataFile:
				this.createDataFile();
				break;
			case ProcessingInstructions:
				generateUpdatedFile();
				setState(State.Complete);
				break;
			case CommsRetry:
				waitBeforeRetry();
				// Retries the step that failed.
				setState(_commsErroredState);
				break;
			case TooMuchData:
				result = UpdateResult.DownloadDataSizeExceeded;
				setState(State.Complete);
				break;
			// The update directory is kept, so a later run can resume.
			case Cancelled:
				result = UpdateResult.Cancelled;
				complete = true;
				break;
			case Complete:
				complete = true;
				// Removes the shared update directory, including the working files of every item.
				deleteUpdateDirectory();
				break;
			}
		}

		return result;
	}

	public void registerDataDownloadedListener(DataDownloadedEventListener listener) {
		_listenerSupport.registerListener(listener);
	}

	public void unregisterDataDownloadedListener(DataDownloadedEventListener listener) {
		_listenerSupport.unregisterListener(listener);
	}
}
