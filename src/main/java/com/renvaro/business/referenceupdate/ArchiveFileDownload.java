/*
 * Downloads a group of reference data items as one ZIP archive, checks it and turns its contents
 * into file-move instructions. get runs downloadFile, which first asks the server to describe the
 * archive and stores the reply in serverProvidedManifest. It then fetches the archive in one
 * request or, above 131072 bytes, in resumable blocks appended to a partial file.
 * handleArchiveData verifies the checksum, unpacks the ZIP, checks each child file, copies the
 * files into the downloads directory and rebuilds pendingInstructions. writeInstruction later
 * emits those instructions and clears them. getArchiveDetails must run before the data methods,
 * because they all read serverProvidedManifest.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.RequestReferenceUpdatesArchiveCommsRequest;
import com.renvaro.business.comms.RequestReferenceUpdatesArchiveManifestCommsRequest;
import com.renvaro.business.comms.RequestReferenceUpdatesArchivePartCommsRequest;
import com.renvaro.common.FileUtility;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ArchiveManifestItem;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestAction;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveFileDownload extends FileDownload {
    /**
     * Serves two purposes: the size above which the archive is fetched in blocks, and the largest
     * size of a single block, 128 * 1024 = 131072 bytes.
     */
    private static final int _maxDownloadBlockSize = 128 * 1024;

    private static File getVerifiedFilesTargetDirectory() {
        return ReferenceUpdate.getDownloadsDirectory();
    }

    private static File getArchiveExtractionDir() {
        return ReferenceUpdate.getArchiveUnpackDirectory();
    }

    /**
     * The whole, checksum-verified archive is written here before extraction, and deleted once its
     * files have been copied out.
     */
    private static File getArchiveStorageFile() {
        return new File(ReferenceUpdate.getArchiveDownloadDirectory(), "archive.zip");
    }

    /**
     * Blocks are appended here across runs so an interrupted block download can resume; the file
     * sits beside archive.zip in the same directory.
     */
    private static File getArchivePartialStorageFile() {
        return new File(ReferenceUpdate.getArchiveDownloadDirectory(), "archive.part");
    }

    /**
     * Built by prepareInstructions and drained by writeInstruction; the order matters because an
     * update's delete entry must come before its move.
     */
    private List<String> pendingInstructions = new ArrayList<String>();
    /**
     * Set by getArchiveDetails. Its transport size picks the download path, and its checksum
     * verifies the archive and identifies it in part requests.
     */
    private ManifestItem serverProvidedManifest = null;

    @Override
    public ArchiveManifestItem getManifestItem() {
        return (ArchiveManifestItem)super.getManifestItem();
    }

    public ArchiveFileDownload(ArchiveManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
        super(manifestItem, retrievalState);
    }

    /**
     * Computes the MD5 digest of the whole archive and compares it with the manifest's hex
     * checksum as unsigned numbers, so letter case and leading zeros in the hex text don't matter.
     * A checksum that isn't valid hex makes the BigInteger constructor throw
     * NumberFormatException. A platform without MD5 gives false, which the caller reports as
     * invalid data.
     */
    private boolean verifyArchiveHash(ManifestItem archiveItem, byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(data);
            BigInteger bigInt = new BigInteger(1, digest);
            System.out.println(bigInt);

            BigInteger expectedHash = new BigInteger(archiveItem.getChecksum(), 16);
            return bigInt.equals(expectedHash);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    @Override
    public void get() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException {
        EventLog.addLogEntry("1stTouch.ReferenceUpdate.FileDownload", LogSeverity.Trace, String.format("Reference Update :: *** Getting archive item"));

        // postDownload runs only after downloadFile returns, including when the server did not
        // know the items and nothing was fetched.
        downloadFile();
        postDownload();
    }

    /**
     * Asks the server to describe the archive built from the item's children, then copies its
     * transport size, file size and checksum onto this item. Fault codes 56004 and 56000 become
     * UnknownReferenceDataItemException, and 50012 becomes ArchivesNotSupportedException. Every
     * other failure is logged and rethrown as DownloadFailedException carrying the request's retry
     * flag. The request is closed on every exit path.
     */
    public ManifestItem getArchiveDetails() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException {
        RequestReferenceUpdatesArchiveManifestCommsRequest request = null;
        try {
            EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Requesting archive of " + getManifestItem().getChildren().size() + " items");
            request = new RequestReferenceUpdatesArchiveManifestCommsRequest(getManifestItem().getChildren());
            CommsScheduler.Instance.send(request);
            // Cancellation is checked before success, so a cancelled request never reaches the
            // failure mapping.
            if (request.getCancelled()) {
                throw new DownloadCancelledException();
            }

            if (!request.getSucceeded()) {
                Throwable error = request.getException();
                if (error != null && error instanceof ServiceFaultException) {
                    ServiceFaultException sfe = (ServiceFaultException)error;
                    if (sfe.getFault().getErrorCode() == 56004 ||
                            sfe.getFault().getErrorCode() == 56000) {
                        throw new UnknownReferenceDataItemException();
                    }
                    if (sfe.getFault().getErrorCode() == 50012) {
                        throw new ArchivesNotSupportedException("Ref data as an archive not supported by the server");
                    }
                }

                String message = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_download_failed_exception_message), getManifestItem().getFileName());
                EventLog.logException("ReferenceUpdate.FileDownload", LogSeverity.Error, error, message);
                throw new DownloadFailedException(message, error, request.getCanRetry());
            }

            EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive manifest successfully retrieved");
            // Later steps depend on this field; without it getArchiveData cannot pick a path and
            // handleArchiveData cannot verify the data.
            serverProvidedManifest = request.getManifestResponse();
            getManifestItem().setTransportSize(serverProvidedManifest.getTransportSize());
            getManifestItem().setFileSize(serverProvidedManifest.getFileSize());
            getManifestItem().setChecksum(serverProvidedManifest.getChecksum());
            return serverProvidedManifest;

        } finally {
            if (request != null) {
                request.close();
            }
        }
    }

    private void downloadFile() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException {
        try {
            // getArchiveDetails must come first because getArchiveData reads the manifest it
            // stores.
            getArchiveDetails();
            getArchiveData();
        } catch (UnknownReferenceDataItemException e) {
            // The server does not know the requested items, so there is nothing to download
        }
    }

    private void getArchiveData() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, InvalidDataException, IOException, NoSuchAlgorithmException {
        // The test is strictly greater, so an archive of exactly 131072 bytes is still fetched in
        // a single request.
        if (serverProvidedManifest.getTransportSize() > _maxDownloadBlockSize) {
            downloadFileInBlocks();
        } else {
            downloadWholeFile();
        }
    }

    /**
     * Fetches the whole archive in one request and hands it to handleArchiveData, using the same
     * failure mapping as getArchiveDetails; the request is closed whether or not handling
     * succeeds.
     */
    private void downloadWholeFile() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, InvalidDataException, IOException, NoSuchAlgorithmException {
        RequestReferenceUpdatesArchiveCommsRequest request = null;
        try {
            request = new RequestReferenceUpdatesArchiveCommsRequest(getManifestItem().getChildren());
            CommsScheduler.Instance.send(request);
            if (request.getCancelled()) {
                throw new DownloadCancelledException();
            }

            if (!request.getSucceeded()) {
                Throwable error = request.getException();
                if (error != null && error instanceof ServiceFaultException) {
                    ServiceFaultException sfe = (ServiceFaultException) error;
                    if (sfe.getFault().getErrorCode() == 56004 ||
                            sfe.getFault().getErrorCode() == 56000) {
                        throw new UnknownReferenceDataItemException();
                    }
                    if (sfe.getFault().getErrorCode() == 50012) {
                        throw new ArchivesNotSupportedException("Ref data as an archive not supported by the server");
                    }
                }

                String message = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_download_failed_exception_message), getManifestItem().getFileName());
                EventLog.logException("ReferenceUpdate.FileDownload", LogSeverity.Error, error, message);
                throw new DownloadFailedException(message, error, request.getCanRetry());
            }

            // handleArchiveData runs inside the try, so the request stays open until the archive
            // has been unpacked and verified.
            handleArchiveData(request.getArchiveData());
        } finally {
            if (request != null) {
                request.close();
            }
        }
    }

    /**
     * Takes the complete archive bytes, not a single block, and relies on serverProvidedManifest
     * having been set by getArchiveDetails for the checksum. Any failed check throws
     * InvalidDataException and skips every later step, so nothing reaches the downloads directory
     * or the instructions until all child files pass.
     */
    public void handleArchiveData(byte[] data) throws InvalidDataException, IOException, NoSuchAlgorithmException {
        ManifestItem archiveItem = getManifestItem();
        File archiveStorageFile = getArchiveStorageFile();

        EventLog.addLogEntry("1stTouch.ReferenceUpdate.FileDownload", LogSeverity.Information, "Reference Update :: Verifying downloaded archive checksum");
        // Checking before the write keeps a corrupt download out of archive.zip.
        if (!verifyArchiveHash(serverProvidedManifest, data)) {
            throw new InvalidDataException(String.format(ApplicationBase.getGlobalContext().getString(R.string.business_downloaded_invalid_file_content), archiveItem.getFileName()));
        }

        if (!archiveStorageFile.exists()) {
            if (!archiveStorageFile.getParentFile().exists()) {
                archiveStorageFile.getParentFile().mkdirs();
            }
            archiveStorageFile.createNewFile();
        }

        FileOutputStream outStream = null;
        try {
            // FileOutputStream truncates, so an archive left by an earlier run is overwritten
            // rather than appended to.
            outStream = new FileOutputStream(archiveStorageFile);
            outStream.write(data);
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Local archive written successfully");

        File unpackDir = getArchiveExtractionDir();
        // Emptying the directory first means the later listing and copy see only files from this
        // archive.
        if (!unpackDir.exists()) {
            unpackDir.mkdirs();
        } else {
            // There shouldn't be anything in here, but let's just be sure
            for (File aFile : unpackDir.listFiles()) {
                aFile.delete();
            }
        }

        // A false result covers any I/O error, including an entry rejected for its path; files
        // extracted before the error stay in unpackDir.
        if (!extractZipFile(archiveStorageFile, unpackDir)) {
            throw new InvalidDataException("Couldn't extract ZIP file");
        }

        for (File aFile : unpackDir.listFiles()) {
            EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Extracted file from archive: " + aFile.getName());
        }

        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Local archive extracted successfully");

        // Each child must be present under its manifest file name, match its manifest file size
        // exactly, and pass the retrieval state's hash check against its own checksum. The size
        // test runs first, so a file already known to be wrong is never hashed.
        for(ManifestItem subItem : getManifestItem().getChildren()) {
            File aFile = getExtractionFilename(subItem);
            if (aFile == null || !aFile.exists()) {
                EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Error, "Failed to find expected file in archive: " + subItem.getFileName());
                throw new InvalidDataException("Archive is missing file " + subItem.getFileName());
            }
            if (aFile.length() != subItem.getFileSize()) {
                throw new InvalidDataException("Archive contains file " + aFile.getName() + " but is unexpected size");
            }
            // The stream is closed in finally so a failed hash check does not leave the file open.
            FileInputStream fs = new FileInputStream(aFile);
            try {
                if (!getRetrievalState().verifyHash(fs, subItem.getChecksum())) {
                    throw new InvalidDataException();
                }
            } finally {
                fs.close();
            }
        }

        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive's extracted files verified successfully");

        // Finally, copy everything to the downloads directory
        File targetDir = getVerifiedFilesTargetDirectory();
        // Every extracted file is copied, including any the manifest does not list, and each is
        // removed from unpackDir after its copy; the instructions built next take their source
        // paths from the downloads directory.
        for (File aFile : unpackDir.listFiles()) {
            FileUtility.copy(aFile, new File(targetDir, aFile.getName()));
            aFile.delete();
        }

        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive's extracted files copied to download dir successfully");

        // Now they've been copied, we can rebuild the instructions
        prepareInstructions();
        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive-derived instructions written OK");

        // The archive is removed only after every step above has succeeded; an exception earlier
        // leaves archive.zip on disk.
        archiveStorageFile.delete();
        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Local archive deleted");
    }

    /**
     * Streams each ZIP entry into targetDirectory under its entry name, 1 KB at a time, and
     * returns false instead of throwing on any IOException.
     */
    private static boolean extractZipFile(File archive, File targetDirectory) {
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)))) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();

                // Need to create directories if not exists
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdirs();
                }

                // Canonical paths resolve ".." segments, so an entry named ../x resolves outside
                // targetDirectory and fails the prefix test. The appended separator stops a
                // sibling folder whose name merely begins with the same text from passing.
                File outFile = new File(targetDirectory, filename);
                // Reject entries that would be written outside the target directory
                if (!outFile.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid ZIP entry: " + filename);
                }

                try (FileOutputStream fout = new FileOutputStream(outFile)) {
                    // reading and writing
                    while ((count = zis.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                    }
                }
                zis.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Gives the expected location of a child after extraction, using the manifest file name as the
     * archive entry name.
     */
    private File getExtractionFilename(ManifestItem item) {
        File unpackDir = getArchiveExtractionDir();
        return new File(unpackDir, item.getFileName());
    }

    /**
     * Downloads the archive block by block into archive.part, resuming from whatever is already
     * there, then verifies and unpacks it through handleArchiveData.
     */
    private void downloadFileInBlocks() throws DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException {
        EventLog.addLogEntry("1stTouch.ReferenceUpdate.FileDownload", LogSeverity.Information, String.format("Reference Update :: Downloading archive in blocks"));
        // The partial file survives failures other than unknown items and invalid data, so a later
        // run can resume from it.
        File partialFile = getArchivePartialStorageFile();

        int totalBytes = serverProvidedManifest.getTransportSize();
        int blockSize = _maxDownloadBlockSize;
        // Splits the transport size into near-equal blocks of at most 131072 bytes. For example,
        // 262145 bytes gives 2 whole blocks with a remainder of 1, so numBlocks becomes 3,
        // blockSize becomes 262145 / 3 = 87381 and lastBlockSize becomes 262145 - 2 * 87381 =
        // 87383. An exact multiple such as 262144 keeps 2 blocks of 131072 bytes each.
        int numBlocks = totalBytes / _maxDownloadBlockSize;
        int lastBlockSize = _maxDownloadBlockSize;
        if (totalBytes % _maxDownloadBlockSize > 0)
        {
            // we will get one additional (smaller) block
            numBlocks += 1;
            // Integer division rounds down, so the last block takes the leftover bytes and can be
            // up to numBlocks - 1 bytes larger than the others.
            blockSize = totalBytes / numBlocks;
            lastBlockSize = totalBytes - ((numBlocks - 1) * blockSize);
        }

        try {
            if (!partialFile.exists()) {
                File parentDir = partialFile.getParentFile();
                if (!parentDir.exists()) {
                    partialFile.getParentFile().mkdirs();
                }
                partialFile.createNewFile();
            }

            // A partial file already at full size skips the network entirely and goes straight to
            // verification.
            if (partialFile.length() < serverProvidedManifest.getTransportSize()) {
                downloadRemainingData(partialFile, numBlocks, blockSize, lastBlockSize);
            }

            byte[] data = FileUtility.readAllBytes(partialFile);
            try {
                handleArchiveData(data);
            } catch (InvalidDataException e) {
                // Bad data would otherwise be resumed from next time, so it is discarded and the
                // next run fetches the whole archive again.
                partialFile.delete();
                throw e;
            }

            if (partialFile.exists()) {
                partialFile.delete();
            }
        } catch (UnknownReferenceDataItemException e) {
            if (partialFile.exists()) {
                partialFile.delete();
            }
        }
    }

    /**
     * Appends the missing blocks to targetFile, starting with the block that follows its current
     * contents, and reuses one part request with a new offset and size for each block.
     */
    private void downloadRemainingData(File targetFile, int numBlocks, int blockSize, int lastBlockSize) throws DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, IOException {
        // Make sure the existing data ends on a block boundary
        int existingBytes = (int)targetFile.length();
        int currentBlock = 0;
        // Resuming only works when the existing data is a whole number of blocks. For example,
        // with blockSize 100000, 200000 bytes resumes at block 2, offset 200000, while 150000
        // bytes is discarded and the download restarts at block 0.
        if (existingBytes > 0 && existingBytes % blockSize > 0) {

            // Something wrong here, chuck the downloaded data and start again
            EventLog.addLogEntry("1stTouch.ReferenceUpdate.FileDownload", LogSeverity.Information, String.format("Reference Update :: Downloaded archive data (%d bytes) is not a multiple of the block length (%d) so discarding data", existingBytes, blockSize));
            targetFile.delete();
            targetFile.createNewFile();
        } else {
            currentBlock = (int)targetFile.length() / blockSize;
        }

        RequestReferenceUpdatesArchivePartCommsRequest request = null;
        FileOutputStream stream = null;
        try {
            // Append mode keeps the blocks already on disk; after a discard the file has just been
            // recreated empty, so appending starts at byte 0.
            stream = new FileOutputStream(targetFile, true);
            request = new RequestReferenceUpdatesArchivePartCommsRequest(serverProvidedManifest.getChecksum(), getManifestItem().getChildren());
            while (true) {
                // Only the last block is requested with lastBlockSize, so the requested sizes add
                // up to the transport size.
                boolean lastBlock = currentBlock == numBlocks - 1;
                int offset = currentBlock * blockSize;

                request.setFileOffset(offset);
                request.setNumberOfBytes(lastBlock ? lastBlockSize : blockSize);

                EventLog.addLogEntry("1stTouch.ReferenceUpdate.FileDownload", LogSeverity.Trace, String.format("Reference Update :: downloading archive block %1$d of %2$d (%3$d bytes) at offset %4$d", currentBlock + 1, numBlocks, request.getNumberOfBytes(), request.getFileOffset()));
                byte[] data = downloadBlock(request);
                // Each block is written as it arrives, so a failure later on still leaves whole
                // blocks on disk for the next resume.
                stream.write(data);

                if (lastBlock) {
                    break;
                }

                currentBlock++;
            }
        } finally {
            if (request != null) {
                request.close();
            }
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Sends one part request; on success it passes the requested byte count to onDataDownloaded
     * and returns the received bytes. Only codes 56004 and 56000 are mapped here, to
     * UnknownReferenceDataItemException; other failures become DownloadFailedException with the
     * request's retry flag.
     */
    private byte[] downloadBlock(RequestReferenceUpdatesArchivePartCommsRequest request) throws DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException {
        CommsScheduler.Instance.send(request);
        if (request.getCancelled()) {
            throw new DownloadCancelledException();
        }

        if (request.getSucceeded()) {
            onDataDownloaded(request.getNumberOfBytes());
            return request.getArchiveData();
        } else {
            Throwable error = request.getException();
            if (error != null && error instanceof ServiceFaultException) {
                ServiceFaultException sfe = (ServiceFaultException)error;
                if (sfe.getFault().getErrorCode() == 56004 ||
                    sfe.getFault().getErrorCode() == 56000) {
                    throw new UnknownReferenceDataItemException();
                }
            }

            String message = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_download_failed_exception_message), getManifestItem().getFileName());
            EventLog.logException("ReferenceUpdate.FileDownload", LogSeverity.Error, error, message);
            throw new DownloadFailedException(message, error, request.getCanRetry());
        }
    }

    /**
     * Rebuilds pendingInstructions from the children, taking each source file from the downloads
     * directory and placing each target in the directory for its file type. Add gives one move.
     * Update first deletes the existing file, found from the name without its version, then moves
     * the new one. Any other action adds nothing. A child whose type is not Resource, Database or
     * LaunchWidget throws IllegalStateException, leaving the entries added so far in the list.
     */
    public void prepareInstructions() throws FileNotFoundException {
        // First, clear out the instructions
        pendingInstructions.clear();
        File unpackDir = getVerifiedFilesTargetDirectory();
        File drawableDir = ResourceFileManager.getResourceDirectory();
        File databaseDir = ResourceFileManager.getDatabaseDirectory();
        File launchWidgetsDir = ResourceFileManager.getLaunchWidgetDirectory();

        for(ManifestItem subItem : getManifestItem().getChildren()) {
            File aFile = new File(unpackDir, subItem.getFileName());

            File replacementForFile = null;
            // replacementForFile stays null for Add items and is only read in the Update case.
            if (subItem.getAction() == ManifestAction.Update) {
                if (subItem.getFileType() == FileType.Resource) {
                    replacementForFile = ResourceFileManager.getResourceFileName(ResourceFileManager.getFileNameWithoutVersion(subItem.getFileName()));
                } else if (subItem.getFileType() == FileType.Database) {
                    replacementForFile = ResourceFileManager.getDatabaseFileName(ResourceFileManager.getFileNameWithoutVersion(subItem.getFileName()));
                } else if (subItem.getFileType() == FileType.LaunchWidget) {
                    replacementForFile = ResourceFileManager.getLaunchWidgetFileName(ResourceFileManager.getFileNameWithoutVersion(subItem.getFileName()));
                }
            }

            File targetDir = null;
            if (subItem.getFileType() == FileType.Resource) {
                targetDir = drawableDir;
            } else if (subItem.getFileType() == FileType.Database) {
                targetDir = databaseDir;
            } else if (subItem.getFileType() == FileType.LaunchWidget) {
                targetDir = launchWidgetsDir;
            } else {
                throw new IllegalStateException("Unexpected file type in archive: " + subItem.getFileType() + " with name " + subItem.getFileName());
            }

            File targetFile = new File(targetDir, subItem.getFileName());
            switch (subItem.getAction()) {
                case Add:
                    pendingInstructions.add(createBinaryInstruction("move", aFile, targetFile));
                    break;
                case Update:
                    pendingInstructions.add(createUnaryInstruction("deleteforreplace", replacementForFile));
                    pendingInstructions.add(createBinaryInstruction("move", aFile, targetFile));
                    break;
            }
        }
    }

    @Override
    public boolean isItemDownloaded() {
        return false;
    }

    /**
     * Single-file accessors and the per-action writers have no meaning for a multi-file archive,
     * so each of them throws UnsupportedOperationException.
     */
    @Override
    public String getFileName() {
        throw new UnsupportedOperationException("Not supported on this class");
    }

    @Override
    public File getDownloadFile() {
        throw new UnsupportedOperationException("Not supported on this class");
    }

    @Override
    public String getVersion() {
        throw new UnsupportedOperationException("Not supported on this class");
    }

    @Override
    public File getExistingFilePath() {
        throw new UnsupportedOperationException("Not supported on this class");
    }

    @Override
    public File getTargetFilePath() {
        throw new UnsupportedOperationException("Not supported on this class");
    }

    @Override
    public void writeAddInstruction(Writer instructionFileStream) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    @Override
    public void writeUpdateInstruction(Writer instructionFileStream) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    /**
     * Writes every pending instruction followed by \n\r, then empties the list, so a second call
     * writes nothing until prepareInstructions runs again.
     */
    @Override
    public void writeInstruction(Writer instructionFileStream) throws IOException {
        for(String instruction : pendingInstructions) {
            instructionFileStream.write(instruction);
            instructionFileStream.write("\n\r");
        }

        pendingInstructions.clear();
    }
}
