/*
 * Describes one file held on the device (file name, file type and version) as a SOAP object whose
 * three string properties are read and written by index 0 to 2 in the data-contract namespace. The
 * file type crosses the wire as its enum constant name and is parsed back with FileType.valueOf.
 * The parent directory is local only: it is not one of the indexed properties, so it is never sent
 * or received.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObject;

import java.io.File;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class ReferenceUpdateFile extends WcfSoapObject {
	/**
	 * This namespace qualifies both the type and each property, and ReferenceUpdateFileArray
	 * reuses it for its items.
	 */
	static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
	static final String Name = "ReferenceUpdateFile";

	private static final int _fileNameIndex = 0;
	private static final String FileNameProperty = "FileName";
	
	private static final int _fileTypeIndex = 1;
	private static final String FileTypeProperty = "FileType";
	
	private static final int _versionIndex = 2;
	private static final String VersionProperty = "Version";
	
	/**
	 * Must equal the number of indexed cases below; property indexes run from 0 to _count - 1, and
	 * any other index throws.
	 */
	private static final int _count = 3;
	
	private FileType _fileType;
	private String _fileName;
	private String _version;
	/**
	 * Not among the indexed properties, so it is never serialized.
	 */
	private File _parentDirectory;

	public ReferenceUpdateFile() {
		super(Namespace, Name);
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {				
		case _fileNameIndex:
			info.name = FileNameProperty;
            info.namespace = Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _fileTypeIndex:
			info.name = FileTypeProperty;
			info.namespace = Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _versionIndex:
			info.name = VersionProperty;
			info.namespace = Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}		
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {				
		case _fileNameIndex:
			return _fileName;
		case _fileTypeIndex:
			// The enum goes out as its constant name; a null type stays null.
			return _fileType == null ? null : _fileType.name();
		case _versionIndex:
			return _version;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {				
		case _fileNameIndex:
			// Any incoming value is turned into its string form, so non-String values are
			// accepted.
			_fileName = value == null ? null : value.toString();
			break;
		case _fileTypeIndex:
			// valueOf needs an exact, case-sensitive match to a FileType constant and throws
			// IllegalArgumentException otherwise.
			_fileType = value == null ? null : FileType.valueOf(value.toString());
			break;
		case _versionIndex:
			_version = value == null ? null : value.toString();
			break;	
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public FileType getFileType() {
		return _fileType;
	}

	public void setFileType(FileType fileType) {
		_fileType = fileType;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	public File getParentDir() {
		return _parentDirectory;
	}

	public void setParentDir(File parentDir) {
		_parentDirectory = parentDir;
	}
}
