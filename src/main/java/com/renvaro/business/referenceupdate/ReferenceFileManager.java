package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.config.ConfigSettingChangedEventObject;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.ConfigSettingsChangeListener;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionResult;
import com.renvaro.business.referenceupdate.updatefileprocessor.UpdateInstructionResult;
import com.renvaro.common.FileUtility;
import com.renvaro.common.Function1;
import com.renvaro.common.ListUtility;
import com.renvaro.common.ObservableCollection;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceUpdateFile;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ReferenceFileDetails;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ReferenceFileManager implements ConfigSettingsChangeListener {

    /**
     * Static, so every manager shares one flag. The instance setter writes it, and a change to
     * "LastDiscoveryService" turns it back on.
     */
    private static boolean archiveRequestsAllowed = true;
    private static final String _tag = "ReferenceUpdate.ReferenceFileManager";
    private static final String _debugTag = "1stTouch.ReferenceUpdate.ReferenceFileManager";
    private List<ReferenceUpdateFileFilter> fileFilters = new ArrayList<ReferenceUpdateFileFilter>();
    private ObservableCollection<ReferenceFile> _referenceFiles;
    private Collection<ReferenceFile> _readOnlyReferenceFiles;
    private boolean _filesLoaded;

    public ReferenceFileManager() {
        fileFilters.add(new DefaultRejectionFileFilter());
        // Registers this instance so that config changes reach onConfigSettingChanged from the
        // moment it is constructed.
        ConfigSettings.getInstance().registerConfigSettingsChangedListener(this);
    }
    
    /**
	 * Add a new reference file listed in an incoming update manifest to the collection 
     * of ReferenceFile objects maintained by the ReferenceFileManager.
	 * @param manifestItem
	 */
    private void addReferenceFile( ManifestItem manifestItem ) {
    	// The name and version must be filled in before the entry is built, because findFile and
    	// setItemState later match entries on these two values.
    	ensureRawFileName( manifestItem );
    	
    	//  Add a new item with a NULL last modified date since we obviously don't have 
    	// one of these for the new file as yet
		ReferenceFile newFile = new ReferenceFile( manifestItem.getName(), manifestItem.getVersion(), manifestItem.getFileType(), null );
    	// Missing is kept by the final pass of processUpdateManifest, which promotes only null or
    	// Unknown statuses to UpToDate.
    	newFile.setStatus( ReferenceFileUpdateStatus.Missing );
        _referenceFiles.add( newFile );
	}
	
    /**
	 * If blank, attempt to set the manifests item's name and version correctly.
	 * @param manifestItem
	 */
	private static void ensureRawFileName(ManifestItem manifestItem) {
		//	Try to fix up the name and version of the referenced file if not set
    	if( StringUtility.isNullOrEmpty(manifestItem.getName())) {
    		// Binary and Archive files get the full file name and an empty version. An empty
    		// version makes findFile(name, version) match on name alone.
    		if( manifestItem.getFileType() == FileType.Binary || manifestItem.getFileType() == FileType.Archive ) {
    			//	This file doesn't have a version, just a name
    			manifestItem.setName(manifestItem.getFileName());
    			manifestItem.setVersion("");
    		} else {
    			//	This file may or may not have a version
	    		manifestItem.setName(ResourceFileManager.getFileNameWithoutVersion(manifestItem.getFileName()));
	    		// Other types have their file name split into a base name and a version. The
	    		// version may come back empty when the name carries none.
	    		manifestItem.setVersion(ResourceFileManager.getVersionFromVersionedFileName(manifestItem.getFileName()));
    		}
    	}
	}

    public static boolean isArchiveRequestsAllowed() {
        return archiveRequestsAllowed;
    }
    
    
    /**
	 * Scan on-device resource files and retrieve version information from them.
	 */
    private void populateReferenceFiles() {        
    	List<ReferenceFileDetails> fileDetails = ResourceFileManager.getReferenceFileDetails();
    	
    	// Replaces the whole list, so statuses set on earlier entries are lost whenever this runs
    	// again.
    	_referenceFiles = new ObservableCollection<ReferenceFile>();
    	
    	for( ReferenceFileDetails details : fileDetails ) {
    		_referenceFiles.add(new ReferenceFile( details.getFileName(), details.getVersion(), details.getFileType(), details.getLastModifiedAt() ));
    	}
    	
    	// A read-only view over the live collection, so later adds and removes show through it. It
    	// must be rebuilt whenever _referenceFiles is replaced.
    	_readOnlyReferenceFiles = Collections.unmodifiableCollection( _referenceFiles ); 
    	
    	_filesLoaded = true;
	}
	
    /**
     * Lookup order is: exact name, then the base name and version split from a versioned name,
     * then the base name with any version. All comparisons ignore case. Returns the first match,
     * or null if none is found.
     */
    private ReferenceFile findFile( final String fileName ) {
    	//	First try and get a direct match on file name
    	ReferenceFile foundFile = ListUtility.firstOrDefault(_referenceFiles, new Function1<ReferenceFile, Boolean>() {
			@Override
			public Boolean execute(ReferenceFile file) {
				return file.getName().equalsIgnoreCase(fileName);
			}
    	});
    	    	
    	//	If this is a versioned file, try to break the version out and 
    	//	try a combination of file name / file version
    	if( foundFile == null ) {    	
	    	if( ResourceFileManager.isValidVersionedFileName(fileName) ) {
	    		final String fileVersion = ResourceFileManager.getVersionFromVersionedFileName(fileName);
	    		final String fileNameWithoutVersion = ResourceFileManager.getFileNameWithoutVersion(fileName);
	    		
	    		foundFile = findFile(fileNameWithoutVersion, fileVersion);
	    		
	    		if( foundFile == null ) {
	    			//	Finally, try with base name and no version 
	    			foundFile = ListUtility.firstOrDefault(_referenceFiles, new Function1<ReferenceFile, Boolean>() {
	    				@Override
	    				public Boolean execute(ReferenceFile file) {
	    					return file.getName().equalsIgnoreCase(fileNameWithoutVersion); 
	    				}
	    			});
	    		}
	    	}
    	}
    	   
    	return foundFile;
    }
    
    private ReferenceFile findFile( final String fileName, String fileVersion ) {
    	ReferenceFile foundFile = null;
    	
    	// An empty or null version matches the first entry with this name, whatever its version.
    	if( StringUtility.isNullOrEmpty(fileVersion) ) {
    		foundFile = ListUtility.firstOrDefault(_referenceFiles, new Function1<ReferenceFile, Boolean>() {
    			@Override
    			public Boolean execute(ReferenceFile file) {
    				return file.getName().equalsIgnoreCase(fileName); 
    			}
        	});
    	} else {
			final String fileVersionFinal = fileVersion;
			foundFile = ListUtility.firstOrDefault(_referenceFiles, new Function1<ReferenceFile, Boolean>() {
				@Override
				public Boolean execute(ReferenceFile file) {
					// Every entry compared here needs a non-null version, or the comparison
					// throws.
					return file.getName().equalsIgnoreCase(fileName) && file.getVersion().equalsIgnoreCase(fileVersionFinal); 
				}
			});    		
    	}
    	
    	return foundFile; 
    }
	
    /**
	 * Process any outstanding file commands recorded as pending.
	 * @param results
     * @throws FileNotFoundException 
	 */
    public void processInstructionResults(List<UpdateInstructionResult> results) throws FileNotFoundException {

    	ReferenceFile file;
    	for( UpdateInstructionResult result : results) {
    		// Results for files not in the list are skipped without notice.
    		file = findFile(result.getFileName());
    		if( file != null )
    			processInstruction(file, result);
    	}

	}
    
    /**
	 * Process the result of a file update command.  Marks the requested 
	 * files state based on the result of its instruction.
	 * @param file File to which the instruction applied
	 * @param instructionResult Result of applying the instruction
     * @throws FileNotFoundException 
	 */
    private void processInstruction(ReferenceFile file, UpdateInstructionResult instructionResult) throws FileNotFoundException {
    	// Only Downloaded and NotRequired entries react to results. Any other status, or any other
    	// instruction name, leaves the entry unchanged.
    	if( file.getStatus() == ReferenceFileUpdateStatus.Downloaded ) {
    		//	The file has been downloaded - 
	    	if( "deleteforreplace".equals(instructionResult.getInstructionName()) || "move".equals(instructionResult.getInstructionName()) ) {
	    		if( instructionResult.getResult() == InstructionResult.Succeeded ) {
	    			//	Record the file as up to date
	    			file.setStatus(ReferenceFileUpdateStatus.UpToDate); 
	    			// Once the replace has succeeded, the modified time and version are read back
	    			// from the file on disk.
	    			updateReferenceFileDetails(file);
	    		} else {
	    			//	Record the file as failed
	    			file.setStatus(ReferenceFileUpdateStatus.UpdateFailed);
	    		}
	    	}
    	} else if( file.getStatus() == ReferenceFileUpdateStatus.NotRequired) {
        	//	Process delete operation
	    	if( "delete".equals(instructionResult.getInstructionName()) ) {
	    		if( instructionResult.getResult() == InstructionResult.Succeeded ) {
	    			//	Remove the deleted file from the list
	    			_referenceFiles.remove(file);	    			
	    		} else {
	    			//	Flag the file as in use
	    			file.setStatus(ReferenceFileUpdateStatus.NotRequiredInUse);
	    		}
	    	}
    	}
	}
	
    /**
	 * For file with no version, set any file with matching name as out of date.  Otherwise mark a file
	 * with matching name and version number as out of date.  Files that are not required are ignored.
	 * @param manifestItem
	 */
    private void setFileAsOutOfDate( ManifestItem manifestItem ) {
    	// With no version, every entry with the base name is marked, except NotRequired ones. With
    	// a version, only the exact name and version match is marked, and NotRequiredInUse is
    	// skipped as well.
    	ReferenceFile foundFile = null;
    	
		if( StringUtility.isNullOrEmpty(manifestItem.getVersion()) ) {
	    	// This uses getFileName, not getName, so it does not depend on ensureRawFileName
	    	// having run.
	    	final String fileNameWithoutVersion = ResourceFileManager.getFileNameWithoutVersion(manifestItem.getFileName());
	    	for(ReferenceFile file : _referenceFiles) {
	    		if( file.getName().equalsIgnoreCase(fileNameWithoutVersion) ) {
		    		if( file.getStatus() != ReferenceFileUpdateStatus.NotRequired ) {
		    			file.setStatus(ReferenceFileUpdateStatus.AwaitingUpdate);
		    		}	    			
	    		}
	    	}
		} else {
			foundFile = findFile(manifestItem.getName(), manifestItem.getVersion());
			
			if( foundFile != null ) {
				if( foundFile.getStatus() != ReferenceFileUpdateStatus.NotRequired && foundFile.getStatus() != ReferenceFileUpdateStatus.NotRequiredInUse) {
					foundFile.setStatus(ReferenceFileUpdateStatus.AwaitingUpdate);
					return;
				}
			}
		}
	}

	/**
	 * Set the process state of a particular file that we've received an instruction for
	 * 
	 * @param manifestItem
	 * @param status
	 */
    private void setItemState( ManifestItem manifestItem, ReferenceFileUpdateStatus status ) {
    	// The name and version are filled in first so that the lookup below has values to match
    	// on.
    	ensureRawFileName( manifestItem );
    	
    	ReferenceFile fileToUpdate = findFile(manifestItem.getName(), manifestItem.getVersion());
    	// Falls back to a name-only match. If neither lookup finds an entry, the status change is
    	// dropped.
    	if( fileToUpdate == null ) {
    		//	Drop back to file name with no version
    		fileToUpdate = findFile(manifestItem.getName(), "");
    		
    		if( fileToUpdate != null ) {
    			fileToUpdate.setStatus(status);
    		}
    	} else {
    		fileToUpdate.setStatus(status);
    	}  
    }
    
	/**
	 * Update the last modified date and version all from the latest information we have from the file itself
	 */
	private void updateReferenceFileDetails(ReferenceFile file) throws FileNotFoundException {
		// details stays null for Binary files, and also when nothing is returned. In both cases
		// the entry keeps its old date and version.
		ReferenceFileDetails details = null;
		
		//	Binary files are not re-read
		if( file.getFileType() != FileType.Binary ) {
			details = ResourceFileManager.getReferenceFileDetails(file.getName(), file.getFileType() );
		}

        if( details != null ) {
            file.setLastModifiedAt(details.getLastModifiedAt());
            file.setVersion(details.getVersion());
        }
	}
    
    /**
     * Add a new filter to the list used to determine whether a file location available from the server is of a "known" type
     * @param fileFilter New filter to add
     */
	public void addReferenceUpdateFileFilter(ReferenceUpdateFileFilter fileFilter) {
		fileFilters.add(fileFilter);
	}
		
    /**
     * Record that we have completely failed all attempts to perform the download of a file
     * @param manifestItem File that failed download to the device
     */
	public void fileDownloadFailed( ManifestItem manifestItem ) {
    	setItemState(manifestItem, ReferenceFileUpdateStatus.UpdateFailed);
	}
	
    /**
     * Record that the file has been downloaded successfully to the device
     * @param manifestItem File that was downloaded to the device
     */
	public void fileDownloaded(ManifestItem manifestItem) {
    	setItemState(manifestItem, ReferenceFileUpdateStatus.Downloaded);
	}

    /**
     * Record that we have started the process of downloading a file to the device
     * @param manifestItem File being downloaded to the device
     */
	public void fileDownloading(ManifestItem manifestItem, double progressPercentage) {
		// progressPercentage is not used; only the status changes.
		setItemState(manifestItem, ReferenceFileUpdateStatus.Downloading);
	}

	/**
	 * Returns the live list, so changes made by the caller alter the filters this manager holds.
	 */
	public List<ReferenceUpdateFileFilter> getFileFilters() {
		return fileFilters;
	}

    /**
     * Generate a list of all reference files currently available on the device
     * @return List of all reference files we know about
     */
	public List<ReferenceUpdateFile> getFilesOnDevice() {
		List<ReferenceUpdateFile> resourceFiles = ResourceFileManager.getResourceFiles();
		List<ReferenceUpdateFile> databaseFiles = ResourceFileManager.getDatabaseFiles();
    	List<ReferenceUpdateFile> launchWidgetFiles = ResourceFileManager.getLaunchWidgetFiles();

    	// Trace entries are written only when the current level's value is greater than Trace's
    	// value.
    	if( EventLog.getCurrentLoggingLevel().value() > LogSeverity.Trace.value()) {
    		EventLog.addLogEntry(_debugTag, LogSeverity.Trace, ApplicationBase.getGlobalContext().getString(R.string.business_current_resource_files));
    		for(ReferenceUpdateFile file : resourceFiles) {
    			EventLog.addLogEntry(_debugTag, LogSeverity.Trace, ApplicationBase.getGlobalContext().getString(R.string.business_versioned_file_name, file.getFileName(), file.getVersion()));
    		}
    		
    		EventLog.addLogEntry(_debugTag, LogSeverity.Trace, ApplicationBase.getGlobalContext().getString(R.string.business_current_database_files));
    		for(ReferenceUpdateFile file : databaseFiles) {
    			EventLog.addLogEntry(_debugTag, LogSeverity.Trace, ApplicationBase.getGlobalContext().getString(R.string.business_versioned_file_name, file.getFileName(), file.getVersion()));
    		}

    		EventLog.addLogEntry(_debugTag, LogSeverity.Trace, ApplicationBase.getGlobalContext().getString(R.string.business_current_launch_widget_files));
    		for(ReferenceUpdateFile file : launchWidgetFiles) {
    			EventLog.addLogEntry(_debugTag, LogSeverity.Trace, ApplicationBase.getGlobalContext().getString(R.string.business_versioned_file_name, file.getFileName(), file.getVersion()));
    		}
    	}
		
		//Ensure the list returned is of the correct size
		int files = resourceFiles.size() + databaseFiles.size() + launchWidgetFiles.size();
		// The capacity is the sum of the three lists; for example 3 resource, 2 database and 1
		// widget files give 6. The order is resources, then databases, then launch widgets.
		List<ReferenceUpdateFile> combinedList = new ArrayList<ReferenceUpdateFile>(files);
		
		combinedList.addAll(resourceFiles);
		combinedList.addAll(databaseFiles);
		combinedList.addAll(launchWidgetFiles);
		
		return combinedList;

	}

    /**
     * Get all currently generated reference files known by the manager
	 * @return Current Reference Files 
	 */
	public Collection<ReferenceFile> getReferenceFiles() {
		// Loads from disk lazily on first use.
		if( !_filesLoaded )
			populateReferenceFiles();
		
		return _readOnlyReferenceFiles;
	}

    /**
     * Processes a config setting changed event.
     * @param changeEvent Event to process
     */
	@Override
	public void onConfigSettingChanged(ConfigSettingChangedEventObject changeEvent) {        
        // The setting name must be non-null, or this call throws.
        if( changeEvent.getSettingName().equals("LastDiscoveryService") )
        {
            setArchiveRequestsAllowed(true);
        }
	}

    public void processUpdateManifest( List<ManifestItem> manifest )
	{
		// The on-disk list must be loaded first, so that Update and Delete entries can find the
		// files they refer to.
		if( !_filesLoaded )
			populateReferenceFiles();
		
		for (ManifestItem manifestItem : manifest) {
			// A null action throws here. Actions other than Add, Update and Delete are ignored.
			switch (manifestItem.getAction()) {
				case Add:
					addReferenceFile(manifestItem);
					break;
	
				case Update:
					setFileAsOutOfDate(manifestItem);
					break;
	
				case Delete:
					setItemState(manifestItem, ReferenceFileUpdateStatus.NotRequired);
					break;
			}
		}
		
		//	Update any files we didn't know about to be up to date
		for(ReferenceFile file : _referenceFiles) {
			// Entries the manifest left with no status, or with Unknown, are treated as current.
			if( file.getStatus() == null || file.getStatus() == ReferenceFileUpdateStatus.Unknown )
				file.setStatus(ReferenceFileUpdateStatus.UpToDate);			
		}
	}
	
	/**
	 * Recreates the working directory and copies up-to-date resource files into it.
	 */
	public void refreshWorkingDirectory() throws IOException {
		EventLog.addLogEntry(_debugTag, LogSeverity.Trace, "Replacing working directory...");

		EventLog.addLogEntry(LogSeverity.Information, "Replacing working directory via delete & mkdir");
		
		if( ResourceFileManager.getWorkingDirectory().exists() ) {
			EventLog.addLogEntry(LogSeverity.Information, "Working directory exists, content as follows: ");
			
			File[] oldFiles = ResourceFileManager.getWorkingDirectory().listFiles();
			if( oldFiles != null ) {			
				for(File file : oldFiles) {
					EventLog.addLogEntry(LogSeverity.Information, "Working dir old file: " + file.getName());
				}
			} else {
				EventLog.addLogEntry(LogSeverity.Information, "Working directory content was null");				
			}
		} else {
			EventLog.addLogEntry(LogSeverity.Information, "Working directory does not exist!");			
		}
		
		// Deleting and recreating the directory only logs its outcome; a failure here does not
		// stop the copy loop below. mkdir creates only the last directory level.
		boolean deleteOk = FileUtility.delete(ResourceFileManager.getWorkingDirectory(), true);		
		boolean mkDirOk = ResourceFileManager.getWorkingDirectory().mkdir();		
		EventLog.addLogEntry(LogSeverity.Information, "Attempt to remake directory resulted in deletion: " + deleteOk + " and remake " + mkDirOk);
		
		// Only null is checked here, not _filesLoaded. After wipeRefDataForTestPurposes both are
		// cleared, so the list is reloaded.
		if(_referenceFiles == null) {
			populateReferenceFiles();
		}

		for (ReferenceFile referenceFile : _referenceFiles) {
			EventLog.addLogEntry(_debugTag, LogSeverity.Trace, String.format("Processing file %1$s (type=%2$s, status=%3$s)", 
					referenceFile.getName(),
					referenceFile.getFileType() == null ? "" : referenceFile.getFileType().name(),
					referenceFile.getStatus() == null ? "" : referenceFile.getStatus().name()));
			
			//	Only up-to-date resource files are copied
			if (referenceFile.getStatus() == ReferenceFileUpdateStatus.UpToDate && referenceFile.getFileType() == FileType.Resource ) {
				File inputFile = ResourceFileManager.getResourceFileName(referenceFile.getName());
				File outputFile = new File(ResourceFileManager.getWorkingDirectory(), referenceFile.getName());
				
				EventLog.addLogEntry(LogSeverity.Trace, "Copying file " + inputFile + " to " + outputFile);
				// An IOException from the copy propagates and leaves the directory partly filled.
				FileUtility.copy(inputFile, outputFile);
				EventLog.addLogEntry(_debugTag, LogSeverity.Trace, "File copied");
			} else {
				EventLog.addLogEntry(LogSeverity.Trace, "Ignoring file " + referenceFile.getName() + " because status is " + referenceFile.getStatus() + " or type is " + referenceFile.getFileType());				
				EventLog.addLogEntry(_debugTag, LogSeverity.Trace, "Ignoring file");				
			}
		}

		if( ResourceFileManager.getWorkingDirectory().exists() ) {
			EventLog.addLogEntry(LogSeverity.Information, "Post-update working directory exists, content as follows: ");
			
			File[] oldFiles = ResourceFileManager.getWorkingDirectory().listFiles();
			if( oldFiles != null) {
				for(File file : oldFiles) {
					EventLog.addLogEntry(LogSeverity.Information, "Working dir new file: " + file.getName());
				}
			} else {
				EventLog.addLogEntry(LogSeverity.Information, "Post-update working directory content was null");				
			}
		} else {
			EventLog.addLogEntry(LogSeverity.Information, "Post-update working directory does not exist!");			
		}
	}
	
    /**
     * Remove an existing filter from the list used to determine whether a file location available from the server is <br/> 
     * of a "known" type
     * @param fileFilter Filter to remove
     */
	public void removeReferenceUpdateFileFilter(ReferenceUpdateFileFilter fileFilter) {
		fileFilters.remove(fileFilter);
	}

    public void setArchiveRequestsAllowed(boolean value)
    {
        archiveRequestsAllowed = value;
    }

    /**
     * <span style="background-color:#f90;color:#fff;">NB FOR TEST PURPOSES ONLY</span>
     * <br/> 
     * Wipes all reference data files currently in use on the device
     */
	public void wipeRefDataForTestPurposes() {
		//	clear up reference files on file system
		if( ResourceFileManager.getResourceDirectory().exists() ) {
			File[] files = ResourceFileManager.getResourceDirectory().listFiles();
			
			for( File file : files ) {
				file.delete();
			}				
		}

		if( ResourceFileManager.getDatabaseDirectory().exists() ) {
			File[] files = ResourceFileManager.getDatabaseDirectory().listFiles();
			
			for( File file : files ) {
				file.delete();
			}			
		}

		if( ResourceFileManager.getWorkingDirectory().exists() ) {
			File[] files = ResourceFileManager.getWorkingDirectory().listFiles();
			
			for( File file : files ) {
				file.delete();
			}			
		}
		
		//	Reset the file list
		_filesLoaded = false;
		// Clearing both fields forces the next getReferenceFiles or processUpdateManifest call to
		// rescan the disk.
		_referenceFiles = null;
		_readOnlyReferenceFiles = null;
	}    

	/** 
	 * Default filter that rejects .sdf database files, .dll files and .formula files.
	 */
	public class DefaultRejectionFileFilter extends ReferenceUpdateFileFilter {

		/**
		 * The constructor is private and the class is an inner class, so only ReferenceFileManager
		 * can create it.
		 */
		private DefaultRejectionFileFilter() {}

		@Override
		public boolean acceptsType(FileType fileType, String fileName) {
			// This filter is reject-only (isAcceptFilter returns false), so rejectsType decides
			// its outcome.
			return true;  
		}

		@Override
		public boolean isAcceptFilter() {
			return false;
		}

		@Override
		public boolean isRejectFilter() {
			return true;
		}

		@Override
		public boolean rejectsType(FileType fileType, String fileName) {
			//	Reject database files with an .sdf extension
			if( fileType == FileType.Database && fileName.equalsIgnoreCase(".sdf")) {
				return true;
			}
			
			if(fileName.equalsIgnoreCase(".dll" ) ) {
				return true;
			}
			
			if(fileName.equalsIgnoreCase(".formula" ) ) {
				return true;
			}
			
			return false;  
		}
	}
}
