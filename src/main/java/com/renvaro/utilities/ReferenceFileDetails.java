/*
 * Plain holder for one versioned reference file as ResourceFileManager reports it: the file name
 * with its version segment removed, the version on its own, which directory kind it came from, and
 * the file's last-modified time.
 */
package com.renvaro.utilities;

import org.joda.time.DateTime;

import com.renvaro.services.referencedata.FileType;

public class ReferenceFileDetails
{
	public ReferenceFileDetails()
	{
	}

	private String _fileName;
	private FileType _fileType;
	private DateTime _lastModifiedAt;
	private String _version;

	public String getFileName()
	{
		return _fileName;
	}

	public FileType getFileType()
	{
		return _fileType;
	}

	public DateTime getLastModifiedAt()
	{
		return _lastModifiedAt;
	}

	public String getVersion()
	{
		return _version;
	}

	public void setFileName(String fileName)
	{
		_fileName = fileName;
	}

	public void setFileType(FileType fileType)
	{
		_fileType = fileType;
	}

	public void setLastModifiedAt(DateTime lastModifiedAt)
	{
		_lastModifiedAt = lastModifiedAt;
	}

	public void setVersion(String version)
	{
		_version = version;
	}

}
