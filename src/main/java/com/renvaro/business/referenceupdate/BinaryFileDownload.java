/*
 * Handles binary reference data items by skipping them: get only logs a warning naming the file,
 * and both instruction writers write nothing.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.Writer;

public class BinaryFileDownload extends FileDownload {
    public BinaryFileDownload(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
        super(manifestItem, retrievalState);
    }

    @Override
    public void get() {
        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Warning, "Ignoring binary reference data item: " + getManifestItem().getFileName());
    }

    /**
     * Null is returned for the name, the version and each path, since no file is ever fetched for
     * these items.
     */
    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public File getDownloadFile() {
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public File getExistingFilePath() {
        return null;
    }

    @Override
    public File getTargetFilePath() {
        return null;
    }

    @Override
    public void writeAddInstruction(Writer instructionFileStream) {

    }

    @Override
    public void writeUpdateInstruction(Writer instructionFileStream) {

    }
}
