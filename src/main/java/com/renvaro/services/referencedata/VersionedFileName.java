/*
 * Holds a file name and version as a SOAP object with two string properties at indexes 0 and 1.
 * Unlike ReferenceUpdateFile, it is built from a mapping name alone, and its property info sets
 * only name and type, with no namespace. Reads and writes by index go through the ordinary getters
 * and setters.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class VersionedFileName extends WcfSoapObject {	
	public static final String MappingName = "VersionedFileName";
	private static final String FileNamePropertyName = "FileName";
	private static final String VersionPropertyName = "Version";
	
	private static final int _fileNameIndex = 0;
	private static final int _versionIndex = 1;
	/**
	 * Must match the two indexed cases; any other index throws IndexOutOfBoundsException.
	 */
	private static final int _count = 2;
	
	private String _fileName;
	private String _version;
	
	public VersionedFileName() {
		super(MappingName);
	}
	
	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {				
		case _fileNameIndex:
			info.name = FileNamePropertyName;
			// No namespace is set on either property, unlike ReferenceUpdateFile.
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _versionIndex:
			info.name = VersionPropertyName;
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
			// Index access goes through the getters, so both paths return the same values.
			return getFileName();
		case _versionIndex:
			return getVersion();
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {				
		case _fileNameIndex:
			// The value is cast, not converted, so a non-String value throws ClassCastException;
			// null is accepted and clears the field.
			setFileName((String) value);
			break;
		case _versionIndex:
			setVersion((String) value);
			break;	
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String filename) {
		_fileName = filename;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;	
	}
}
