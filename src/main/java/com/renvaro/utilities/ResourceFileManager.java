/*
 * Finds, lists and names versioned reference files kept in fixed subdirectories of the application
 * data directory. Each stored name carries an eight-character version segment before its
 * extension, as in icons.abcd1234.png for the logical name icons.png. Resource lookups go through
 * a lazily built, lock-guarded map from lower-cased unversioned name to the real on-disk name.
 * Database and launch-widget lookups instead list their directory with a wildcard pattern on each
 * call. Directory File objects are computed once and cached in static fields, and only
 * ensureDirectories creates directories on disk. Failed lookups raise FileNotFoundException with a
 * localized message, usually after an EventLog entry.
 */
package com.renvaro.utilities;

import org.joda.time.DateTime;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ReferenceUpdateFile;
import com.renvaro.services.referencedata.VersionedFileName;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A file manager that handles Databases, resources and work files.
 */
public final class ResourceFileManager
{
	private final static String _tag = "ResourceFileManager";

	private static File _databaseDirectory;
	private static final String _databaseDirectoryName = "Databases";

	private final static char _extensionDelimiter = '.';
	/**
	 * String.split takes a regular expression, where a bare dot matches any character, so the
	 * delimiter is escaped for isValidVersionedFileName.
	 */
	private final static String _extensionDelimiterRegEx = "\\" + _extensionDelimiter;

	private static File _launchWidgetDirectory;
	private static final String _launchWidgetDirectoryName = "LaunchWidget";

	private static File _launchWidgetRequestsDirectory;
	private static final String _requestsDirectoryName = "Requests";

	private static File _notificationQueuesDirectory;
	private static final String _notificationQueuesDirectoryName = "NotificationQueues";

	/**
	 * Guards building and replacing _resourceFileListCache; the directory getters and the launch
	 * widget map are not guarded by it.
	 */
	private static Object _lockObject = new Object();

	private static File _resourceDirectory;
	private static final String _resourceDirectoryName = "Resources";

	/**
	 * Maps each resource's lower-cased unversioned name to its actual versioned file name, e.g.
	 * icons.png to Icons.abcd1234.png; null until first used, then only replaced by
	 * updateResourceFileList.
	 */
	private static TreeMap<String, String> _resourceFileListCache;

	/**
	 * Length every version segment must have; it matches the eight ? wildcards in the lookup
	 * patterns.
	 */
	private final static int _versionLength = 8;

	private static File _workingDirectory;
	private static final String _workingDirectoryName = "Work";

	/**
	 * Caches one working directory File per launch widget name, filled on first request.
	 */
	private static Map<String, File> _launchWidgetWorkingDirectories = new HashMap<String, File>();

	/**
	 * Builds details straight from the given path without checking that it is a valid versioned
	 * name.
	 */
	public static ReferenceFileDetails getReferenceFileDetails(File fullFileName, FileType fileType)
	{
		return getRefFileDetails(fullFileName, fileType);
	}

	public static ReferenceFileDetails getReferenceFileDetails(String fileName, FileType type) throws FileNotFoundException
	{
		File referenceFile = null;
		// Resources resolve through the cache, databases through a directory scan, and any other
		// type, LaunchWidget included, through the launch widget directory; each path throws
		// FileNotFoundException when nothing matches.
		if (type == FileType.Resource)
			referenceFile = getResourceFileName(fileName);
		else if (type == FileType.Database)
			referenceFile = getDatabaseFileName(fileName);
		else
			referenceFile = getLaunchWidgetFileName(fileName);

		return getRefFileDetails(referenceFile, type);
	}

	public static List<ReferenceFileDetails> getReferenceFileDetails()
	{
		List<ReferenceFileDetails> referenceFileDetails = new ArrayList<ReferenceFileDetails>();

		// Results are appended in this order: resources, then databases, then launch widgets, each
		// in the order FileUtility.getFiles returns them.
		getReferenceFileDetails(referenceFileDetails, getResourceDirectory(), FileType.Resource);
		getReferenceFileDetails(referenceFileDetails, getDatabaseDirectory(), FileType.Database);
		getReferenceFileDetails(referenceFileDetails, getLaunchWidgetDirectory(), FileType.LaunchWidget);

		return referenceFileDetails;
	}

	public static List<VersionedFileName> getReferenceUpdateFiles()
	{
		List<VersionedFileName> referenceFiles = new ArrayList<VersionedFileName>();

		// Launch widget files are not included here, unlike in getReferenceFileDetails().
		getVersionedFileNames(referenceFiles, getResourceDirectory());
		getVersionedFileNames(referenceFiles, getDatabaseDirectory());

		return referenceFiles;
	}

	public static File getResourceFileName(ReferenceUpdateFile referenceUpdateFile) throws FileNotFoundException
	{
		File resourceFileName = null;
		String fileName = referenceUpdateFile.getFileName();
		// The directory comes from the update file but the versioned name comes from the
		// resource-directory cache, so the file must also be listed in the resource directory for
		// this lookup to succeed.
		if (resourceExists(fileName))
			resourceFileName = new File(referenceUpdateFile.getParentDir(), getResourceFileList().get(fileName.toLowerCase(Locale.getDefault())));

		// resourceFileName stays null only when the cache has no entry for the name.
		if (resourceFileName == null)
		{
			EventLog.addLogEntry(_tag, LogSeverity.Error, _tag + ": Unable to find requested file " + fileName);
			throw new FileNotFoundException(ApplicationBase.getGlobalContext()
					.getString(R.string.utilities_resource_file_could_not_be_found, fileName));

		}

		return resourceFileName;
	}

	public static File getResourceFileName(String fileName) throws FileNotFoundException
	{
		File resourceFileName = null;
		// Both steps read the cache, so a file added to the resource directory after the cache was
		// built is not found until refreshResourceFileList runs.
		if (resourceExists(fileName))
			resourceFileName = new File(getResourceDirectory(), getResourceFileList().get(fileName.toLowerCase(Locale.getDefault())));

		if (resourceFileName == null)
		{
			EventLog.addLogEntry(_tag, LogSeverity.Error, _tag + ": Unable to find requested file " + fileName);
			throw new FileNotFoundException(ApplicationBase.getGlobalContext()
					.getString(R.string.utilities_resource_file_could_not_be_found, fileName));

		}

		return resourceFileName;
	}

	public static String getResourceFileVersion(String fileName) throws FileNotFoundException
	{
		return getResourceFileVersion(fileName, getResourceDirectory());
	}

	public static boolean isValidVersionedFileName(File filename)
	{
		return isValidVersionedFileName(filename.getName());
	}

	/**
	 * Creates one level only with mkdir, so the parent must already exist; an existing directory
	 * is left as is, and a failed mkdir is logged and thrown.
	 */
	private static void createDirectory(File directory) throws CouldNotCreateDirectoryStructureException
	{
		if (!directory.exists())
			if (!directory.mkdir())
			{
				EventLog.addLogEntry(_tag, LogSeverity.Error, _tag + ": Unable to create directory " + directory.getPath());
				throw new CouldNotCreateDirectoryStructureException(ApplicationBase.getGlobalContext()
						.getString(R.string.utilities_couldNotCreateDirectory, directory.getPath()));
			}
	}

	public static boolean databaseExists(String fileName)
	{
		// Any file fitting the wildcard pattern built in exists counts, without a further version
		// check.
		return exists(fileName, getDatabaseDirectory());
	}

	public static File getDatabaseFileName(String fileName) throws FileNotFoundException
	{
		File databaseFileName = null;
		// getResourceFile throws by itself when zero or several versioned matches exist, so the
		// null check below is reached only when the existence test fails.
		if (databaseExists(fileName))
			databaseFileName = getResourceFile(fileName, getDatabaseDirectory());

		if (databaseFileName == null)
		{
			EventLog.addLogEntry(_tag, LogSeverity.Error, _tag + ": Unable to find requested database " + fileName);
			throw new FileNotFoundException(ApplicationBase.getGlobalContext()
					.getString(R.string.utilities_database_file_could_not_be_found, fileName));

		}

		return databaseFileName;
	}

	public static File getDatabaseFilePath(String fileName)
	{
		// Joins the name as given onto the directory; no version is added and existence is not
		// checked.
		return new File(getDatabaseDirectory(), fileName);
	}

	public static String getDatabaseFileVersion(String fileName) throws FileNotFoundException
	{
		return getResourceFileVersion(fileName, getDatabaseDirectory());
	}

	public static List<ReferenceUpdateFile> getDatabaseFiles()
	{
		// Unsorted, unlike getLaunchWidgetFiles; files whose names fail the version check are
		// skipped.
		Collection<File> dbFiles = FileUtility.getFiles(getDatabaseDirectory());
		List<ReferenceUpdateFile> databaseResources = new ArrayList<ReferenceUpdateFile>(dbFiles.size());
		for (File f : dbFiles)
			if (isValidVersionedFileName(f))
				databaseResources.add(getReferenceUpdateFile(f, FileType.Database));

		return databaseResources;
	}

	public static final File getDatabaseDirectory()
	{

		// Built once from ApplicationBase.getDataDirectory() and reused; the directory itself is
		// not created here.
		if (_databaseDirectory == null)
			_databaseDirectory = new File(ApplicationBase.getDataDirectory(), _databaseDirectoryName);

		return _databaseDirectory;
	}

	public static void ensureDirectories() throws CouldNotCreateDirectoryStructureException
	{
		// Only these three are created; the launch widget and notification queue directories are
		// not.
		createDirectory(getDatabaseDirectory());
		createDirectory(getResourceDirectory());
		createDirectory(getWorkingDirectory());
	}

	/**
	 * Only includes versioned file names
	 * Strips the file version from the file name returned.
	 */
	public static String getFileNameWithoutVersion(String versionedFileName)
	{
		// For example icons.abcd1234.png becomes icons.png, while icons.png itself is rejected
		// because it has no version segment.
		if (!isValidVersionedFileName(versionedFileName))
			throw new IllegalArgumentException(String.format("%1$s is not a valid versioned file name", versionedFileName));

		String extension = FileUtility.getExtension(versionedFileName);
		String filename = StringUtility.substringBeforeLast(FileUtility.getNameWithoutExtension(versionedFileName), _extensionDelimiter);
		return StringUtility.concat(filename, extension);
	}

	private static boolean exists(String fileNameEx, File location)
	{
		String fileName = FileUtility.getNameWithoutExtension(fileNameEx);
		String extension = FileUtility.getExtension(fileNameEx);

		// The eight ? wildcards stand for the version, so a request for icons.png matches
		// icons.abcd1234.png; listFiles returns null when the location cannot be listed, which
		// counts as not found.
		File[] matches = location.listFiles(new WildcardFileFilter(String.format("%1$s.????????%2$s", fileName, extension)));
		return matches != null && matches.length > 0;
	}

	private static File getResourceFile(String fileNameEx, File location) throws FileNotFoundException
	{
		String fileName = FileUtility.getNameWithoutExtension(fileNameEx);
		String extension = FileUtility.getExtension(fileNameEx);

		File[] matches = location.listFiles(new WildcardFileFilter(String.format("%1$s.????????%2$s", fileName, extension)));

		// Wildcard matches are re-checked with isValidVersionedFileName and counted, keeping the
		// last valid one seen.
		int filesFound = 0;
		File fileFound = null;
		// Make sure it's a versioned file name.
		for (File f : matches)
			if (isValidVersionedFileName(f))
			{
				filesFound++;
				fileFound = f;
			}

		// Zero and several valid matches both end here with the same multiple-versions message, so
		// callers never have to choose between versions.
		if (filesFound != 1)
			throw new FileNotFoundException(ApplicationBase.getGlobalContext()
					.getString(R.string.utilities_multiple_versions_of_file_exist, fileNameEx));

		return fileFound;
	}

	private static String getResourceFileVersion(String fileName, File location) throws FileNotFoundException
	{
		String baseName = FileUtility.getNameWithoutExtension(fileName);
		String extension = FileUtility.getExtension(fileName);
		File[] matches = location.listFiles(new WildcardFileFilter(String.format("%1$s.????????%2$s", baseName, extension)));

		// Unlike getResourceFile, matches are not re-checked for validity; exactly one wildcard
		// match is required, otherwise the lookup is logged and fails.
		if (matches == null || matches.length != 1)
		{
			EventLog.addLogEntry(_tag, LogSeverity.Error, _tag + ": Unable to find requested file " + fileName);
			throw new FileNotFoundException(ApplicationBase.getGlobalContext()
					.getString(R.string.utilities_resource_file_could_not_be_found, fileName));
		}

		File file = matches[0];
		return getVersionFromVersionedFileName(file.getName());
	}

	public static boolean isValidVersionedFileName(String fileName)
	{
		boolean valid = false;
		// Needs at least two dots: icons.abcd1234.png splits into three parts, while icons.png
		// gives two and is rejected before the length check.
		String[] splitName = fileName.split(_extensionDelimiterRegEx);

		if (splitName.length >= 3)
			valid = validateVersionOfFileName(fileName);

		return valid;
	}

	/**
	 * Splits e.g. icons.abcd1234.png into file name icons.png and version abcd1234;
	 * File.lastModified gives 0 for a missing file, which becomes the epoch here.
	 */
	private static ReferenceFileDetails getRefFileDetails(File fullFileName, FileType fileType)
	{
		String extension = FileUtility.getExtension(fullFileName);
		String baseName = FileUtility.getNameWithoutExtension(fullFileName);
		String version = StringUtility.substringAfterLast(baseName, _extensionDelimiter);
		String fileName = StringUtility.concat(StringUtility.substringBeforeLast(baseName, _extensionDelimiter), extension);

		ReferenceFileDetails refFileDetails = new ReferenceFileDetails();

		refFileDetails.setFileName(fileName);
		refFileDetails.setVersion(version);
		refFileDetails.setFileType(fileType);
		refFileDetails.setLastModifiedAt(new DateTime(fullFileName.lastModified()));

		return refFileDetails;
	}

	private static void getReferenceFileDetails(List<ReferenceFileDetails> referenceFiles, File fileLocation, FileType fileType)
	{
		for (File f : FileUtility.getFiles(fileLocation))
			if (isValidVersionedFileName(f))
				referenceFiles.add(getRefFileDetails(f, fileType));
	}

	/**
	 * Same split as getRefFileDetails, but records the parent directory instead of the
	 * modification time so the file can be located again.
	 */
	private static ReferenceUpdateFile getReferenceUpdateFile(File fullFileName, FileType fileType)
	{
		String lastPart = fullFileName.getName();
		String extension = FileUtility.getExtension(lastPart);
		String baseName = FileUtility.getNameWithoutExtension(lastPart);
		String version = StringUtility.substringAfterLast(baseName, _extensionDelimiter);
		String fileName = StringUtility.concat(StringUtility.substringBeforeLast(baseName, _extensionDelimiter), extension);

		ReferenceUpdateFile refFile = new ReferenceUpdateFile();
		refFile.setFileName(fileName);
		refFile.setVersion(version);
		refFile.setFileType(fileType);
		refFile.setParentDir(fullFileName.getParentFile());

		return refFile;
	}

	/**
	 * Keeps only the unversioned name and the version of each valid file.
	 */
	private static void getVersionedFileNames(List<VersionedFileName> referenceFiles, File fileLocation)
	{
		for (File f : FileUtility.getFiles(fileLocation))
			if (isValidVersionedFileName(f))
				referenceFiles.add(getVersionedFileName(f.getName()));
	}

	public static final File getLaunchWidgetDirectory()
	{

		if (_launchWidgetDirectory == null)
			_launchWidgetDirectory = new File(ApplicationBase.getDataDirectory(), _launchWidgetDirectoryName);

		return _launchWidgetDirectory;
	}

	/**
	 * Requests lives inside the launch widget directory; neither is created here.
	 */
	public static final File getLaunchWidgetRequestsDirectory()
	{
		if (_launchWidgetRequestsDirectory == null)
			_launchWidgetRequestsDirectory = new File(getLaunchWidgetDirectory(), _requestsDirectoryName);

		return _launchWidgetRequestsDirectory;
	}
	/**
	 * A sibling of the other data subdirectories, computed lazily and not created by
	 * ensureDirectories.
	 */
	public static final File getNotificationQueuesDirectory()
	{
		if (_notificationQueuesDirectory == null)
			_notificationQueuesDirectory = new File(ApplicationBase.getDataDirectory(), _notificationQueuesDirectoryName);

		return _notificationQueuesDirectory;
	}

	public static final File getLaunchWidgetWorkingDirectory(String launchWidgetName)
	{

		// For a widget named w the directory is Work_w under the launch widget directory; a
		// repeated name returns the cached File.
		if (_launchWidgetWorkingDirectories.get(launchWidgetName) == null)
			_launchWidgetWorkingDirectories.put(launchWidgetName, new File(getLaunchWidgetDirectory(), _workingDirectoryName + "_"
					+ launchWidgetName));

		return _launchWidgetWorkingDirectories.get(launchWidgetName);
	}

	public static File getLaunchWidgetFileName(String fileName) throws FileNotFoundException
	{
		File launchWidgetFileName = null;
		// As with databases, the null check below is reached only when the existence test fails;
		// getResourceFile throws its own exception for zero or several versioned matches.
		if (launchWidgetExists(fileName))
			launchWidgetFileName = getResourceFile(fileName, getLaunchWidgetDirectory());

		if (launchWidgetFileName == null)
		{
			EventLog.addLogEntry(_tag, LogSeverity.Error, _tag + ": Unable to find requested launch widget " + fileName);

			throw new FileNotFoundException(ApplicationBase.getGlobalContext()
					.getString(R.string.utilities_launch_widget_file_could_not_be_found, fileName));
		}

		return launchWidgetFileName;
	}

	public static File getLaunchWidgetFilePath(String fileName)
	{
		return new File(getLaunchWidgetDirectory(), fileName);
	}

	public static String getLaunchWidgetFileVersion(String fileName) throws FileNotFoundException
	{
		return getResourceFileVersion(fileName, getLaunchWidgetDirectory());
	}

	public static List<ReferenceUpdateFile> getLaunchWidgetFiles()
	{
		Collection<File> dbFiles = FileUtility.getFiles(getLaunchWidgetDirectory());
		List<ReferenceUpdateFile> launchWidgets = new ArrayList<ReferenceUpdateFile>(dbFiles.size());
		for (File f : dbFiles)
			if (isValidVersionedFileName(f))
				launchWidgets.add(getReferenceUpdateFile(f, FileType.LaunchWidget));

		// Sorted case-insensitively by unversioned file name through compareFileNames, so versions
		// play no part in the order.
		Collections.sort(launchWidgets, ResourceFileManager::compareFileNames);

		return launchWidgets;
	}

	public static boolean launchWidgetExists(String fileName)
	{
		return exists(fileName, getLaunchWidgetDirectory());
	}

	public static boolean imageExists(String fileName)
	{
		boolean imageExists = false;

		// A name with an extension is looked up directly; otherwise png, gif, jpg and bmp are
		// tried in that order and the first resource found wins.
		if (FileUtility.hasExtension(fileName))
			imageExists = resourceExists(fileName);

		else
		{
			for (int i = 0; i < _supportedImageTypes.length; i++)
			{
				String findFileName = FileUtility.changeExtension(fileName, _supportedImageTypes[i]);

				imageExists = resourceExists(findFileName);
				if (imageExists)
					break;
			}
		}

		return imageExists;
	}

	/**
	 * Without an extension, tries each supported image type in turn.
	 */
	public static File getImageResourceFileName(String fileName) throws FileNotFoundException
	{
		// Stays null until a candidate is found in the cache; the result points at the versioned
		// file name in the resource directory.
		File foundFileName = null;

		if (!FileUtility.hasExtension(fileName))
		{
			// Order follows _supportedImageTypes, so when both a png and a jpg of the same name
			// exist the png is returned.
			for (int i = 0; i < _supportedImageTypes.length; i++)
			{
				String findFileName = FileUtility.changeExtension(fileName, _supportedImageTypes[i]);

				if (resourceExists(findFileName))
				{
					foundFileName = new File(getResourceDirectory(), getResourceFileList().get(findFileName.toLowerCase(Locale.getDefault())));
					break;
				}
			}
		}
		else
		{
			if (resourceExists(fileName))
				foundFileName = new File(getResourceDirectory(), getResourceFileList().get(fileName.toLowerCase(Locale.getDefault())));
		}

		if (foundFileName == null)
		{
			EventLog.addLogEntry(_tag, LogSeverity.Error, _tag + ": Unable to find requested file " + fileName);

			throw new FileNotFoundException(ApplicationBase.getGlobalContext()
					.getString(R.string.utilities_resource_file_could_not_be_found, fileName));
		}

		return foundFileName;
	}

	private static int compareFileNames(ReferenceUpdateFile left, ReferenceUpdateFile right)
	{
		// Compares unversioned names only, so two versions of the same file compare equal.
		return left.getFileName()
				.compareToIgnoreCase(right.getFileName());
	}

	/**
	 * Inspect the specified versioned file name and return true if its version suffix matches our
	 * spec.
	 */
	private static boolean validateVersionOfFileName(String fileName)
	{
		String baseName = FileUtility.getNameWithoutExtension(fileName);
		String version = StringUtility.substringAfterLast(baseName, _extensionDelimiter);
		// Only the length is checked, so any eight characters, letters included, count as a
		// version: icons.abcd1234.png passes and icons.v2.png fails.
		return version.length() == _versionLength;
	}

	private static VersionedFileName getVersionedFileName(String lastPart)
	{
		// Example: maps.abcd1234.db gives file name maps.db and version abcd1234.
		String extension = FileUtility.getExtension(lastPart);
		String baseName = FileUtility.getNameWithoutExtension(lastPart);
		String version = StringUtility.substringAfterLast(baseName, _extensionDelimiter);
		String fileName = StringUtility.concat(StringUtility.substringBeforeLast(baseName, _extensionDelimiter), extension);

		VersionedFileName refFile = new VersionedFileName();
		refFile.setFileName(fileName);
		refFile.setVersion(version);

		return refFile;
	}

	/**
	 * Given a versioned file name, extract and return its version portion only (i.e. strip off the
	 * extension and any leading text then return remaining string).
	 */
	public static String getVersionFromVersionedFileName(String fileName)
	{
		String baseName = FileUtility.getNameWithoutExtension(fileName);
		// No validation happens here; getResourceFileVersion only passes names already matched by
		// the version wildcard.
		return StringUtility.substringAfterLast(baseName, _extensionDelimiter);
	}

	/**
	 * Given a file name and its version number, returns a versioned file name.
	 */
	public static String getVersionedFilename(String unversionedFilename, String version)
	{
		// A name that already carries a valid version is refused, but report.v2.pdf is accepted
		// because v2 is not eight characters long, giving report.v2.abcd1234.pdf.
		if (isValidVersionedFileName(unversionedFilename))
			throw new IllegalArgumentException(String.format("%1$s is already a valid versioned file name", unversionedFilename));

		String extension = FileUtility.getExtension(unversionedFilename);
		return StringUtility.concat(FileUtility.getNameWithoutExtension(unversionedFilename), Character.toString(_extensionDelimiter), version,
				extension);
	}

	public static final File getResourceDirectory()
	{
		if (_resourceDirectory == null)
			_resourceDirectory = new File(ApplicationBase.getDataDirectory(), _resourceDirectoryName);

		return _resourceDirectory;
	}

	public static File getResourceFilePath(String fileName)
	{
		// Plain join with no version added and no existence check.
		return new File(getResourceDirectory(), fileName);
	}

	public static List<ReferenceUpdateFile> getResourceFiles()
	{
		Collection<File> dbFiles = FileUtility.getFiles(getResourceDirectory());
		// Unsorted; only names that pass the version check are returned.
		List<ReferenceUpdateFile> databaseResources = new ArrayList<ReferenceUpdateFile>(dbFiles.size());
		for (File f : dbFiles)
			if (isValidVersionedFileName(f))
				databaseResources.add(getReferenceUpdateFile(f, FileType.Resource));
		return databaseResources;
	}

	public static final File getWorkingDirectory()
	{
		if (_workingDirectory == null)
			_workingDirectory = new File(ApplicationBase.getDataDirectory(), _workingDirectoryName);

		return _workingDirectory;
	}

	/**
	 * Gets the specified working resource file, which is expected to exist on the file system.
	 */
	public static File getWorkingResourceFileName(String fileName) throws FileNotFoundException
	{
		// Working files are looked up by their plain name, with no version segment involved.
		File workingResourceFileName = new File(getWorkingDirectory(), fileName);
		if (!workingResourceFileName.exists())
		{
			EventLog.addLogEntry(LogSeverity.Error, "Asked for working resource file " + fileName + " from dir " + getWorkingDirectory()
					+ " but it does not exist");
			throw new FileNotFoundException(ApplicationBase.getGlobalContext()
					.getString(R.string.utilities_working_file_does_not_exist, fileName));
		}

		return workingResourceFileName;
	}

	public static boolean resourceExists(String fileName)
	{
		// Lookup is case-insensitive because keys and the probe are both lower-cased with the
		// default locale; the first call builds the cache.
		return (getResourceFileList().containsKey(fileName.toLowerCase(Locale.getDefault())));
	}

	private static TreeMap<String, String> getResourceFileList()
	{
		// Builds the cache on first use; the map itself is returned and read by callers after the
		// lock is released.
		synchronized (_lockObject)
		{
			if (_resourceFileListCache == null)
				updateResourceFileList();

			return _resourceFileListCache;
		}
	}

	/**
	 * Tried in this order by imageExists and getImageResourceFileName when a name has no
	 * extension.
	 */
	private static final String[] _supportedImageTypes = { "png", "gif", "jpg", "bmp" };

	/**
	 * Updates the in-memory TreeMap resource file list cache.
	 */
	public static void refreshResourceFileList()
	{
		synchronized (_lockObject)
		{
			// Discards the cache and rescans the resource directory, so files added or removed
			// since the last scan become visible.
			updateResourceFileList();
		}

	}

	private static void updateResourceFileList()
	{
		// The empty map is set before listing, so if listFiles returns null the cache stays empty
		// rather than null and is not rebuilt until the next refresh.
		_resourceFileListCache = new TreeMap<String, String>();
		File[] foundFiles = getResourceDirectory().listFiles();
		if (foundFiles == null)
			return;

		for (File f : foundFiles)
		{
			// Make sure it's a versioned file name.
			if (isValidVersionedFileName(f))
			{
				// Need to replace the version in the filename because otherwise it causes lookups to
				// break.
				String baseName = FileUtility.getNameWithoutExtension(f.getName());
				String extension = FileUtility.getExtension(f.getName());

				String fileNameWithoutVersion = StringUtility.concat(StringUtility.substringBeforeLast(baseName, _extensionDelimiter), extension);

				// When two versions of one resource exist they share this key and the one listed
				// later replaces the earlier; listFiles guarantees no order.
				String resourceFile = fileNameWithoutVersion.toLowerCase(Locale.getDefault());
				_resourceFileListCache.put(resourceFile, f.getName());

			}
		}
	}
}
