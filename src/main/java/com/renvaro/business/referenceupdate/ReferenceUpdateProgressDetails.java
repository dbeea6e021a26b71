/*
 * Holds a mutable snapshot of reference-update progress: a status message, whole-update file and
 * byte counts, the current transfer's bytes and filename, and a running download total. Counts are
 * boxed so that null can mean not yet known. The setters always store a value, while the
 * constructor leaves the counts null and clearFileCount resets the file counts to null. clone
 * gives a separate copy, and handleAbortedArchiveAttempt rewrites the totals when an archive
 * download is replaced by its individual items.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ArchiveManifestItem;

public class ReferenceUpdateProgressDetails {
    private Long completedUpdateByteCount;
    private Integer completedUpdateFileCount;
    private Long currentTransferCompletedByteCount;
    private Long currentTransferTotalByteCount;
    private Long totalUpdateByteCount;
    private Integer totalUpdateFileCount;
    private String currentFilename = null;
    private String message;
    private Long totalBytesDownloaded;

    public ReferenceUpdateProgressDetails(String message) {
        this.message = message;
    }
    
    /**
     * Resets only the two file counts to null; byte counts, the filename and the message are kept.
     */
    public void clearFileCount(){
    	this.completedUpdateFileCount = null;
    	this.totalUpdateFileCount = null;
    }
    
    /**
     * Copies each field into a new instance. The boxed values and strings are immutable, so later
     * setter calls on either object do not affect the other.
     */
    @Override
    public ReferenceUpdateProgressDetails clone(){
    	ReferenceUpdateProgressDetails clone = new ReferenceUpdateProgressDetails(this.message);
    	
    	clone.completedUpdateByteCount = this.completedUpdateByteCount;
    	clone.completedUpdateFileCount = this.completedUpdateFileCount;
    	clone.currentTransferCompletedByteCount = this.currentTransferCompletedByteCount;
    	clone.currentTransferTotalByteCount = this.currentTransferTotalByteCount;
    	clone.totalUpdateByteCount = this.totalUpdateByteCount;
    	clone.totalUpdateFileCount = this.totalUpdateFileCount;
    	clone.currentFilename = this.currentFilename;
    	clone.totalBytesDownloaded = this.totalBytesDownloaded;

    	return clone;
    }

    public Integer getCompletedFileCount() {
        return this.completedUpdateFileCount;
    }

    public Long getCompletedUpdateByteCount() {
        return this.completedUpdateByteCount;
    }

    public String getCurrentFilename() {
        return this.currentFilename;
    }

    public String getMessage() {
        return this.message;
    }
    
    public Long getTotalByteCount() {
        return this.totalUpdateByteCount;
    }
    
    public Long getTotalBytesDownloaded() {
        return this.totalBytesDownloaded;
    }

    public Integer getTotalFileCount() {
        return this.totalUpdateFileCount;
    }
    
    public void handleAbortedArchiveAttempt(ArchiveFileDownload abortedDownload) {
    	// Example: take an archive with transport size 1000, unarchived transport size 1200 and 3
    	// children, against totals of 5 files and 5000 bytes with 2 files and 3000 bytes done.
    	// Afterwards there is 1 completed and 7 total files, 5200 total bytes and 3200 completed
    	// bytes.
    	ArchiveManifestItem manifestItem = abortedDownload.getManifestItem();
    	
    	/* Replace the archive in the counts with its embedded items */
	    if (this.completedUpdateFileCount != null) this.completedUpdateFileCount -= 1;
	    // Each adjustment is skipped when its field is null, so an unknown count stays unknown
	    // rather than becoming a number.
	    if (this.totalUpdateFileCount != null) this.totalUpdateFileCount -= 1;
	    
	    if (this.totalUpdateFileCount != null) this.totalUpdateFileCount += manifestItem.getChildren().size();
	    
	    if (this.totalUpdateByteCount != null) this.totalUpdateByteCount -= manifestItem.getTransportSize();
	    if (this.totalUpdateByteCount != null) this.totalUpdateByteCount += manifestItem.getUnarchivedTransportSize();
	    
	    if (this.completedUpdateByteCount != null) this.completedUpdateByteCount -= manifestItem.getTransportSize();
	    if (this.completedUpdateByteCount != null) this.completedUpdateByteCount += manifestItem.getUnarchivedTransportSize();
    }

    public void setCompletedByteCount(long byteCount) {
        this.completedUpdateByteCount = byteCount;
    }

    public void setCompletedFileCount(int fileCount) {
        this.completedUpdateFileCount = fileCount;
    }

    public void setCurrentFileCompletedByteCount(long byteCount) {
        this.currentTransferCompletedByteCount = byteCount;
    }

    public void setCurrentFileTotalByteCount(long byteCount) {
        this.currentTransferTotalByteCount = byteCount;
    }

    public void setCurrentFilename(String filename) {
        this.currentFilename = filename;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTotalByteCount(long byteCount) {
        this.totalUpdateByteCount = byteCount;
    }
    
    public void setTotalBytesDownloaded(long bytesDownloaded) {
        this.totalBytesDownloaded = bytesDownloaded;
    }

    public void setTotalFileCount(int fileCount) {
        this.totalUpdateFileCount = fileCount;
    }
}
