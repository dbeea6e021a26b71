/*
 * Describes how a downloaded resource file is installed. The download sits in ReferenceUpdate's
 * downloads directory and its target in the resource directory. Adding a file writes a move
 * instruction; updating writes a deleteforreplace of the existing file followed by the same move.
 * Download and target paths pass through requireInside, which rejects manifest names that
 * canonicalise outside their directory. The existing-file lookup, file name and version all use
 * the manifest name with its version stripped by ResourceFileManager.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

public class ResourceFileDownload extends FileDownload {
    public ResourceFileDownload(ManifestItem item, ReferenceUpdateRetrievalState updateState) {
        super(item, updateState);
    }

    @Override
    public File getDownloadFile() {
        return requireInside(new File(ReferenceUpdate.getDownloadsDirectory(), getManifestItem().getFileName()),
                new File(ReferenceUpdate.getDownloadsDirectory(), "."));
    }

    @Override
    public File getExistingFilePath() throws FileNotFoundException {
        // Uses the unversioned name, whereas the download and target paths keep the full manifest
        // name.
        return ResourceFileManager.getResourceFileName(ResourceFileManager.getFileNameWithoutVersion(getManifestItem().getFileName()));
    }

    @Override
    public String getFileName() {
        return ResourceFileManager.getFileNameWithoutVersion(getManifestItem().getFileName());
    }

    @Override
    public File getTargetFilePath() {
        return requireInside(new File(ResourceFileManager.getResourceDirectory(), getManifestItem().getFileName()),
                new File(ResourceFileManager.getResourceDirectory(), "."));
    }

    /**
     * Compares canonical paths against the directory plus a trailing separator. Traversal through
     * .. or a symbolic link throws IllegalArgumentException, and so does a path that cannot be
     * resolved, with the IOException as its cause.
     */
    private static File requireInside(File file, File directory) {
        try {
            String basePath = directory.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

            if (!file.getCanonicalPath().startsWith(prefix)) {
                throw new IllegalArgumentException("File name is outside its directory: " + file.getPath());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not resolve file path: " + file.getPath(), e);
        }

        return file;
    }

    @Override
    public String getVersion() throws FileNotFoundException {
        return ResourceFileManager.getResourceFileVersion(getFileName());
    }

    @Override
    public void writeAddInstruction(Writer writer) throws IOException {
        // A move line is parsed into a MoveInstruction, whose constructor requires the downloaded
        // file to exist when the line is read.
        String addInstruction = createBinaryInstruction("move", getDownloadFile(), getTargetFilePath());

        writer.write(addInstruction);
    }

    @Override
    public void writeUpdateInstruction(Writer writer) throws IOException {
        // The deleteforreplace line is written first, so it comes before the move in the
        // instruction output.
        String deleteInstruction = createUnaryInstruction("deleteforreplace", getExistingFilePath());

        writer.write(deleteInstruction);

        writeAddInstruction(writer);
    }
}
