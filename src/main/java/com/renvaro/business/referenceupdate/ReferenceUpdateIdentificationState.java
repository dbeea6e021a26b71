/*
 * Runs the identification step of a reference-data update: it clears any old manifest from the
 * downloads directory, sends the device's current reference files as an update request, filters
 * the returned manifest items against the file manager's filters, and moves the ReferenceUpdate to
 * its next state. When items remain, they are written to an XML manifest file before the retrieval
 * state takes over. An empty result goes straight to the deployed state. Cancellation, retryable
 * comms errors and other failures each set their own state instead.
 */
package com.renvaro.business.referenceupdate;

import android.util.Xml;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.RequestReferenceUpdatesCommsRequest;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceUpdateFile;
import com.renvaro.utilities.EventLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

final class ReferenceUpdateIdentificationState extends ReferenceUpdateState {
    static final String ActionAttributeName = "action";
    static final String ChecksumAttributeName = "checksum";
    static final String CompressedAttributeName = "compressed";
    static final String FileNameAttributeName = "fileName";
    static final String FileSizeAttributeName = "fileSize";
    static final String FileTypeAttributeName = "fileType";
    static final String ManifestElementName = "Manifest";
    static final String ManifestItemElementName = "ManifestItem";
    static final String TransportSizeAttributeName = "transportSize";
    /**
     * Filled by getManifestFile; it is static, so every instance shares the same path once it has
     * been resolved.
     */
    private static File _manifestFile;
    private static final String _manifestFileName = "Manifest.xml";
    /**
     * Platform name sent with every update request built by getUpdates.
     */
    private static String _platform = "Android";
    private static final String _tag = "ReferenceUpdate.IdentificationState";
    /**
     * Filled lazily from a string resource by getDescription; a null or empty value triggers the
     * lookup again.
     */
    private String _description;

    public ReferenceUpdateIdentificationState() {
    }

    /**
     * Serializes the whole manifest into memory first and only then opens the file, so an
     * exception while building the XML leaves no manifest on disk (process has already deleted any
     * earlier one). Both streams are closed in the finally block even when writing fails.
     */
    @SuppressWarnings("resource")
    private void createManifestFile(List<ManifestItem> manifestItems) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        FileOutputStream fileOutputStream = null;
        try
        {
            XmlSerializer xmlSerializer = createWriter(byteArrayOutputStream);
            xmlSerializer.startTag(null, ManifestElementName);
            for (ManifestItem manifestItem : manifestItems) {
                createManifestItemElement(xmlSerializer, manifestItem);
            }
            xmlSerializer.endTag(null, ManifestElementName);
            xmlSerializer.flush();
            fileOutputStream = new FileOutputStream(getManifestFile());
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
        } finally {
            byteArrayOutputStream.close();

            if (fileOutputStream != null)
            {
                fileOutputStream.close();
            }
        }
    }

    /**
     * Writes one ManifestItem element. An item with fileSize 2048 and compressed true gets
     * fileSize="2048" and compressed="true", while fileType and action carry their enum constant
     * names, so both must be non-null. Each item is also logged at trace level.
     */
    private void createManifestItemElement(XmlSerializer xmlSerializer, ManifestItem manifestItem) throws IOException {
        xmlSerializer.startTag(null, ManifestItemElementName);
        xmlSerializer.attribute(null, FileNameAttributeName, manifestItem.getFileName());
        xmlSerializer.attribute(null, FileSizeAttributeName, Integer.toString(manifestItem.getFileSize()));
        xmlSerializer.attribute(null, TransportSizeAttributeName, Integer.toString(manifestItem.getTransportSize()));
        xmlSerializer.attribute(null, FileTypeAttributeName, manifestItem.getFileType().name());
        xmlSerializer.attribute(null, ActionAttributeName, manifestItem.getAction().name());
        xmlSerializer.attribute(null, CompressedAttributeName, Boolean.toString(manifestItem.getIsCompressed()));
        xmlSerializer.attribute(null, ChecksumAttributeName, manifestItem.getChecksum());
        xmlSerializer.endTag(null, ManifestItemElementName);

        String text = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_manifest_item), manifestItem.getAction(), manifestItem.getFileType(), manifestItem.getFileName());
        EventLog.addLogEntry(_tag, LogSeverity.Trace, text);
    }

    /**
     * Returns a serializer already past the UTF-8 XML declaration, with standalone set to no.
     * Callers add the root element and must flush before reading the stream.
     */
    private XmlSerializer createWriter(OutputStream outputStream) throws IOException {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(outputStream, "UTF-8");
        xmlSerializer.startDocument("UTF-8", Boolean.valueOf(false));
        return xmlSerializer;
    }

    /**
     * Resolves the path from the downloads directory on the first call and returns the same File
     * afterwards, so a later change of that directory is not picked up.
     */
    private static File getManifestFile() {
        if (_manifestFile == null) {
            _manifestFile = new File(ReferenceUpdate.getDownloadsDirectory(), _manifestFileName);
        }
        return _manifestFile;
    }

    /**
     * Sends the request through the scheduler and then reads its outcome flags in a fixed order:
     * cancelled wins over succeeded. A failed request goes to the comms error state when it can be
     * retried, and otherwise to the failed state. The request is closed on every path, including
     * exceptions from send or from manifest processing.
     */
    private void getUpdates(ReferenceUpdate referenceUpdate) throws IOException {
        List<ReferenceUpdateFile> filesOnDevice = referenceUpdate.getReferenceFileManager().getFilesOnDevice();
        RequestReferenceUpdatesCommsRequest requestUpdatesRequest = new RequestReferenceUpdatesCommsRequest(_platform, filesOnDevice);
        try
        {
            CommsScheduler.Instance.send(requestUpdatesRequest);
            if (requestUpdatesRequest.getCancelled())
            {
                referenceUpdate.setState(new ReferenceUpdateCancelledState());
                return;
            }

            if (requestUpdatesRequest.getSucceeded())
            {
                List<ReferenceUpdateFileFilter> fileFilters = referenceUpdate.getFileManager().getFileFilters();
                // Copied into a new list so excluded items can be removed through the iterator
                // without touching the request's own list.
                List<ManifestItem> manifestItems = new ArrayList<>(requestUpdatesRequest.getUpdates());
                for (Iterator<ManifestItem> it = manifestItems.iterator(); it.hasNext();)
                {
                    ManifestItem manifestItem = it.next();
                    String extension = FileUtility.getExtension(manifestItem.getFileName());
                    boolean excludeFile = false;

                    // An item survives only if every accept filter accepts its type and extension
                    // and no reject filter rejects them; the first filter that fails it excludes
                    // it. With no filters, every item is kept.
                    if (fileFilters.size() > 0)
                    {
                        for (ReferenceUpdateFileFilter filter : fileFilters)
                        {
                            if ((filter.isAcceptFilter()) && (!filter.acceptsType(manifestItem.getFileType(), extension)))
                            {
                                excludeFile = true;
                                break;
                            }
                            if ((filter.isRejectFilter()) && (filter.rejectsType(manifestItem.getFileType(), extension)))
                            {
                                excludeFile = true;
                                break;
                            }
                        }
                    }
                    if (excludeFile) {
                        it.remove();
                    }
                }

                processManifestItems(referenceUpdate, manifestItems);
                return;
            } if (requestUpdatesRequest.getCanRetry())
            {
                // No return here; the method ends once the finally block has closed the request.
                referenceUpdate.setCommsErrorState(this);
            }
            else {
                referenceUpdate.setState(new ReferenceUpdateFailedState(R.string.business_error_identifying_reference_update_files, requestUpdatesRequest.getException(), this));
                return;
            }
        } finally {
            requestUpdatesRequest.close();
        }
    }

    /**
     * A null or empty list means nothing needs downloading, so the update goes straight to the
     * deployed state. Otherwise the manifest file is written before the file manager processes the
     * items, and the retrieval state receives the same filtered list.
     */
    private void processManifestItems(ReferenceUpdate referenceUpdate, List<ManifestItem> manifestItems) throws IOException {
        if ((manifestItems != null) && (manifestItems.size() > 0)) {
            createManifestFile(manifestItems);
            referenceUpdate.getReferenceFileManager().processUpdateManifest(manifestItems);
            referenceUpdate.setState(new ReferenceUpdateRetrievalState(manifestItems));
        }
        else {
            referenceUpdate.setState(new ReferenceUpdateDeployedState());
        }
    }

    @Override
    public String getDescription()
    {
        if (StringUtility.isNullOrEmpty(_description))
        {
            _description = ApplicationBase.getGlobalContext().getString(R.string.business_identifying_updates);
        }

        return _description;
    }

    @Override
    public boolean process(ReferenceUpdate referenceUpdate)
    {
        try
        {
            // Makes sure the downloads directory exists and that no manifest from an earlier run
            // remains before new updates are requested.
            if (ReferenceUpdate.getDownloadsDirectory().exists()) {
                if (getManifestFile().exists()) {
                    getManifestFile().delete();
                }
            }
            else
            {
                ReferenceUpdate.getDownloadsDirectory().mkdir();
            }

            if (ReferenceDataIntegrityUtils.isDirectoryRefreshRequired())
            {
                ReferenceDataIntegrityUtils.refreshWorkingDirectory();
            }
            getUpdates(referenceUpdate);
        }
        catch (Throwable ex) {
            referenceUpdate.setState(new ReferenceUpdateFailedState(R.string.business_error_identifying_reference_update_files, ex, this));
        }

        // The base class process runs whichever state was set above.
        return super.process(referenceUpdate);
    }
}
