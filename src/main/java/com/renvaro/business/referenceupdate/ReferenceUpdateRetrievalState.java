/*
 * Downloads the files listed in a reference-data manifest one after another and records, for each
 * finished download and each deletion, an action that is later written to an instruction file for
 * the deploying state. process() builds a download queue from the manifest, may bundle small files
 * into one archive request, drains the queue through getItem(), writes the instruction file and
 * then moves the ReferenceUpdate to its next state. Byte counters are kept for the whole run and
 * for the current file, fed by onDataDownloaded() callbacks, and are read by getDescription() and
 * updateProgressDetails(). If a retryable failure occurs, the same instance is passed on, and a
 * later process() call resumes from the queue and item already in progress.
 */
package com.renvaro.business.referenceupdate;

import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.MD5Hash;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ArchiveManifestItem;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.EventLog;

import java.beans.PropertyChangeEvent;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class ReferenceUpdateRetrievalState extends ReferenceUpdateState implements DataDownloadedEventListener, Closeable,
        INotifyPropertyChanged {
	@Override
    public String getDescription() {
        Context context = ApplicationBase.getGlobalContext();

        // With no current item the size is -1, so the 0% message is used.
        int currentDownloadItemSize = _currentItemToDownload == null ? -1 : _currentItemToDownload.getTransportSize();
        if (_totalDownloadBytes == 0) {
            return context.getString(R.string.business_downloading_complete);
        } else {
            if (currentDownloadItemSize <= 0) {
                return String.format(context.getString(R.string.business_downloading), 0);
            } else {
                // Widened to long before multiplying so large byte counts do not overflow int; for
                // example, 512 bytes of a 2,048-byte item gives 51,200 / 2,048 = 25 percent.
                long currentDownloadItemProgress = ((long) _bytesDownloadedThisFile * 100);
                return String.format(context.getString(R.string.business_downloading),
                        (long) currentDownloadItemProgress / currentDownloadItemSize);
            }
        }
    }

    @Override
    public void updateProgressDetails(ReferenceUpdateProgressDetails progressDetails) {
        progressDetails.setTotalByteCount(_totalDownloadBytes);
        progressDetails.setCompletedByteCount(_bytesDownloadedTotal);

        if (_currentItemToDownload != null) {
            progressDetails.setCurrentFilename(_currentItemToDownload.getFileName());
            progressDetails.setCurrentFileTotalByteCount(_currentItemToDownload.getFileSize());
            progressDetails.setCurrentFileCompletedByteCount(_bytesDownloadedThisFile);
        } else {
            // The current file's completed count is left as it was; only the name and total are
            // reset.
            progressDetails.setCurrentFilename(null);
            progressDetails.setCurrentFileTotalByteCount(-1);
        }
    }

    private NotifyPropertyChangedListenerSupport _eventSupport = new NotifyPropertyChangedListenerSupport();

    /**
     * Name given to the bundled request built from small files in processArchiveRequest().
     */
    protected static final String ARCHIVE_NAME = "archive.zip";
    /**
     * Files whose size is below 131,072 bytes are moved into the archive request.
     */
    private static final int REF_DATA_ARCHIVE_INCLUSION_THRESHOLD = (128 * 1024);
    /**
     * Static, so every instance shares the same instruction file location once it has been
     * resolved.
     */
    private static File _instructionFile = null;
    private static final String _tag = "ReferenceUpdate.RetrievalState";
    private static final String _debugTag = "1stTouch.ReferenceUpdate.RetrievalState";
    /**
     * Volatile so that a close() call from another thread is seen by the check at the start of
     * getItem().
     */
    private volatile boolean _closed = false;
    private int _bytesDownloadedThisFile;
    private int _bytesDownloadedTotal;
    private int _bytesRemainingThisFile;
    private int _bytesRemainingTotal;
    /**
     * Ordered list of instructions: deletions are added while the queue is built, and finished
     * downloads are added as they complete.
     */
    private ArrayList<FileAction> _actions = new ArrayList<FileAction>();
    private FileDownload _currentFileDownload;
    private ManifestItem _currentItemToDownload;
    /**
     * Null until the first download run; a non-null queue tells downloadUpdates() that this is a
     * resumed run.
     */
    private LinkedList<ManifestItem> _downloadQueue;
    private List<ManifestItem> _manifestItems;

    private ReferenceUpdate _refUpdate;
    private int _totalDownloadBytes;
    private MD5Hash _hashAlgorithm;

    /**
     * The MD5Hash is created on first use and then cached in a field, so later checks reuse it.
     */
    public boolean verifyHash(byte[] bytes, String manifestHash) throws NoSuchAlgorithmException {
        MD5Hash hash = _hashAlgorithm;
        if (hash == null) {
            hash = new MD5Hash();
        }
        _hashAlgorithm = hash;

        return hash.verifyHash(bytes, manifestHash);
    }

    public boolean verifyHash(FileInputStream stream, String manifestHash) throws NoSuchAlgorithmException {
        MD5Hash hash = _hashAlgorithm;
        if (hash == null) {
            hash = new MD5Hash();
        }
        _hashAlgorithm = hash;

        return hash.verifyHash(stream, manifestHash);
    }

    /**
     * The total is the sum of transport sizes, which can differ from the file sizes used for the
     * per-file counters; it is adjusted later if items are bundled into an archive or unbundled.
     */
    public ReferenceUpdateRetrievalState(List<ManifestItem> manifestItems) {
        _manifestItems = manifestItems;

        for (ManifestItem item : manifestItems) {
            _totalDownloadBytes += item.getTransportSize();
        }

        _bytesRemainingTotal = _totalDownloadBytes;
    }

    /**
     * Writes the instructions in the order they were collected and flushes after each one; actions
     * that are Closeable are closed once their instruction has been written, and the writer is
     * closed even if a write fails.
     */
    private void createInstructionFile() throws IOException {

        Writer fw = null;

        try {
            fw = new FileWriter(getInstructionFile());
            for (FileAction action : _actions) {
                action.writeInstruction(fw);
                fw.flush();

                if (action instanceof Closeable) {
                    ((Closeable) action).close();
                }
            }
        } finally {
            if (fw != null) {
                fw.close();
            }
        }
    }

    /**
     * On the first call the queue is built from the manifest; on a later call the interrupted item
     * is fetched again before the rest of the queue is drained.
     */
    private void downloadUpdates() throws DownloadCancelledException, DownloadFailedException, InvalidDataException,
            IOException, NoSuchAlgorithmException {
        if (_downloadQueue == null) {
            processManifestItems();
        } else {
            EventLog.addLogEntry(_debugTag, LogSeverity.Trace,
                    "Reference Update :: Continuing from a previously failed download");
            if (_currentItemToDownload != null) {
                getItem(_currentItemToDownload);
            }
        }

        // The scheduler is told that a batch is running for the whole loop, and the finally block
        // clears this flag even when a download throws.
        CommsScheduler.Instance.setBatchActivityInProgress(this, true);
        try {
            while (_downloadQueue.peek() != null) {
                _currentItemToDownload = _downloadQueue.poll();
                _bytesDownloadedThisFile = 0;
                // The per-file counters start again for each item taken from the queue.
                _bytesRemainingThisFile = _currentItemToDownload.getFileSize();

                getItem(_currentItemToDownload);
            }
        } finally {
            CommsScheduler.Instance.setBatchActivityInProgress(this, false);
        }
    }

    /**
     * The file is resolved lazily in the downloads directory and then reused on later calls.
     */
    public static File getInstructionFile() {
        if (_instructionFile == null) {
            _instructionFile = new File(ReferenceUpdate.getDownloadsDirectory(), "Instructions.txt");
        }

        return _instructionFile;
    }

    /**
     * Fetches one item through a FileDownload, with this object as its progress listener; a
     * successful download is recorded with the file manager, counted, and added as an action,
     * while a closed download ends the run with DownloadCancelledException.
     */
    private void getItem(ManifestItem item) throws DownloadCancelledException, DownloadFailedException,
            InvalidDataException, IOException, NoSuchAlgorithmException {
        if (_closed) {
            throw new DownloadCancelledException();
        }
        ReferenceUpdateProgressDetails progressDetails = _refUpdate.getProgressDetails();
        // The completed count starts as null, so the first item sets it to 0 and publishes that
        // value before any file finishes.
        if (progressDetails.getCompletedFileCount() == null) {
            progressDetails.setCompletedFileCount(0);
            _refUpdate.deliverProgressUpdate(progressDetails);
        }

        _refUpdate.getReferenceFileManager().fileDownloading(item, 0.0);

        _currentFileDownload = FileDownload.create(item, this);

        // This object is registered only while get() runs, and the finally block removes it again.
        _currentFileDownload.registerDataDownloadedListener(this);
        try {
            _currentFileDownload.get();
        } catch (ArchivesNotSupportedException e) {
            // The children are re-queued. Unless the download was closed, the method returns
            // without recording the archive as downloaded.
            onArchivesNotSupported();
            if (!_currentFileDownload.getIsClosed()) {
                return;
            }

        } finally {
            _currentFileDownload.unregisterDataDownloadedListener(this);
        }

        // A download closed through close() ends here as a cancellation instead of being recorded
        // as downloaded.
        if (_currentFileDownload.getIsClosed()) {
            // We got here because the download was aborted. Stop the
            // show NOW.
            throw new DownloadCancelledException();
        } else {
            _refUpdate.getReferenceFileManager().fileDownloaded(item);

            progressDetails = _refUpdate.getProgressDetails();
            progressDetails.setCompletedFileCount(progressDetails.getCompletedFileCount() + 1);
            _refUpdate.deliverProgressUpdate(progressDetails);

            // The finished download becomes a deployment action, and the current reference is
            // cleared so that failure handling in process() will not report it.
            _actions.add(_currentFileDownload);
            _currentFileDownload = null;
        }
    }

    /**
     * Turns off archive requests in the file manager, so later manifest processing does not bundle
     * again, and puts the archive's children back at the end of the queue. This assumes the
     * current download is an ArchiveFileDownload; any other type would make the cast throw.
     */
    private void onArchivesNotSupported() {
        _refUpdate.getReferenceFileManager().setArchiveRequestsAllowed(false);

        ArchiveFileDownload download = (ArchiveFileDownload) _currentFileDownload;
        ArchiveManifestItem manifestItem = download.getManifestItem();
        // Copy everything back to the download queue
        for (ManifestItem item : download.getManifestItem().getChildren()) {
            _downloadQueue.add(item);
        }

        ReferenceUpdateProgressDetails progressDetails = _refUpdate.getProgressDetails();
        progressDetails.handleAbortedArchiveAttempt(download);
        _refUpdate.deliverProgressUpdate(progressDetails);

        // Invalidate the progress counters
        _totalDownloadBytes -= manifestItem.getTransportSize();
        _totalDownloadBytes += manifestItem.getUnarchivedTransportSize();

        _bytesRemainingTotal -= manifestItem.getTransportSize();
        _bytesRemainingTotal += manifestItem.getUnarchivedTransportSize();
    }

    /**
     * Looks at the download queue to find any small files, and converts them to a single ArchiveManifestItem request, inserts this request at the start of the
     * queue. On success, it will the other small files will be downloaded from this archive.
     */
    private void processArchiveRequest() {
        // Take each item
        // if it's smaller than the CONSTANT, then bundle it into the archive method.
        // otherwise leave it the hell out of it.
        Iterator<ManifestItem> iterator = _downloadQueue.iterator();
        ArchiveManifestItem archiveManifest = new ArchiveManifestItem(ARCHIVE_NAME);
        while (iterator.hasNext()) {
            ManifestItem item = iterator.next();

            // Items that are already archives are skipped, so an archive is never nested inside
            // another.
            if (!(item instanceof ArchiveManifestItem) && item.getFileSize() < REF_DATA_ARCHIVE_INCLUSION_THRESHOLD) {
                archiveManifest.addChild(item);
                iterator.remove();
            }

        }
        if (archiveManifest.size() > 0) {
            // Put at the head of the queue so the archive is downloaded first.
            _downloadQueue.add(0, archiveManifest);
            try {
                FileDownload download = FileDownload.create(archiveManifest, this);
                ArchiveFileDownload archiveDownload = (ArchiveFileDownload) download;

                ManifestItem manifestItem = archiveDownload.getArchiveDetails();

                // The children's transport sizes are replaced by the archive's size; for example,
                // three 10,000-byte files in a 25,000-byte archive lower both totals by 5,000. If
                // creating the download throws, the error is logged, the totals stay as they were,
                // and the archive remains queued.
                for (ManifestItem removed : archiveManifest.getChildren()) {
                    _totalDownloadBytes -= removed.getTransportSize();
                }

                _totalDownloadBytes += manifestItem.getTransportSize();

                for (ManifestItem removed : archiveManifest.getChildren()) {
                    _bytesRemainingTotal -= removed.getTransportSize();
                }

                _bytesRemainingTotal += manifestItem.getTransportSize();

            } catch (Exception e) {
                EventLog.addLogEntry(LogSeverity.Error, e.getMessage());
            }
            EventLog.addLogEntry(_tag, LogSeverity.Information,
                    "Consolidated " + archiveManifest.size() + " requests into one archive request");
        }

        EventLog.addLogEntry(_tag, LogSeverity.Information,
                "Post-archive attempt, " + _downloadQueue.size() + " items remain");
    }

    /**
     * Add and Update items are queued for download. Delete items become FileDeletion actions at
     * once, so they come before any download action in the instruction list. Other actions are
     * ignored.
     */
    private void processManifestItems() {
        _downloadQueue = new LinkedList<ManifestItem>();

        // Convert this into a linked list, and work off that.
        // Put deletions off until last.
        for (ManifestItem item : _manifestItems) {
            switch (item.getAction()) {
                case Add:
                case Update:
                    _downloadQueue.add(item);
                    break;
                case Delete:
                    _actions.add(FileDeletion.create(item, this));
                    break;
                default:
                    break;
            }
        }

        if (_refUpdate.getReferenceFileManager().isArchiveRequestsAllowed()) {
            processArchiveRequest();
        }

        ReferenceUpdateProgressDetails progressDetails = _refUpdate.getProgressDetails();
        // Counted after any bundling, so an archive request counts as a single file.
        progressDetails.setTotalFileCount(_downloadQueue.size());
        _refUpdate.deliverProgressUpdate(progressDetails);
    }

    /**
     * Only the first call has an effect: it closes any active download, which makes getItem()
     * raise a cancellation.
     */
    @Override
    public void close() {
        if (!_closed) {
            if (_currentFileDownload != null) {
                _currentFileDownload.close();
            }
            _closed = true;
        }
    }

    @Override
    public void onDataDownloaded(DataEventObject<Integer> args) {
        int remainingTotal = _bytesRemainingTotal;

        _bytesRemainingThisFile -= args.getData();
        _bytesDownloadedThisFile += args.getData();
        _bytesDownloadedTotal += args.getData();
        _bytesRemainingTotal -= args.getData();

        _refUpdate.getReferenceFileManager().fileDownloading(_currentFileDownload.getManifestItem(),
                _currentFileDownload.getPercentDownloaded());

        if (_eventSupport.hasListeners()) {
            // The event carries the old and new remaining totals under the "Description" property,
            // so listeners can refresh getDescription().
            PropertyChangeEvent event = new PropertyChangeEvent(this, "Description", remainingTotal,
                    _bytesRemainingTotal);
            _eventSupport.fireEvent(event);
        }
    }

    @Override
    public boolean process(ReferenceUpdate update) {
        try {
            _refUpdate = update;
            downloadUpdates();

            createInstructionFile();

            // The deploying state receives the instruction file that was just written.
            update.setState(new ReferenceUpdateDeployingState(getInstructionFile()));
        } catch (DownloadFailedException e) {
            if (e.getCanRetry()) {
                // This instance is passed on, so a retry keeps its queue, actions and counters.
                update.setCommsErrorState(this);
            } else {
                // The current download is still set only when the failure happened while an item
                // was in flight.
                if (_currentFileDownload != null) {
                    _refUpdate.getReferenceFileManager().fileDownloadFailed(_currentFileDownload.getManifestItem());
                }

                String message = ApplicationBase.getGlobalContext().getString(R.string.business_failed_to_download_file);
                update.setState(new ReferenceUpdateFailedState(message, e, this));
            }
        } catch (DownloadCancelledException e) {
            EventLog.logException(_tag, LogSeverity.Error, e);
            _refUpdate.setState(new ReferenceUpdateCancelledState());
        } catch (Throwable e) {
            EventLog.logException(_tag, LogSeverity.Error, e);
            if (_currentFileDownload != null) {
                _refUpdate.getReferenceFileManager().fileDownloadFailed(_currentFileDownload.getManifestItem());
            }
            _refUpdate.setState(new ReferenceUpdateFailedState(R.string.business_error_retrieving_file, e, this));
        }

        return super.process(update);
    }

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener) {
        _eventSupport.registerListener(listener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
        _eventSupport.unregisterListener(listener);
    }
}
