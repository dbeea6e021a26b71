/*
 * Represents a named attachment as a ksoap2 object with two string properties, Name at index 0 and
 * Content at index 1. Content is held as raw bytes and crosses the wire as Base64 text.
 * getProperty encodes it when serializing and setProperty decodes it when parsing, both with the
 * same flags, so the round trip returns the original bytes.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class MessageAttachment extends WcfSoapObject {
	static final String Name = "MessageAttachment";
	private static final int _count = 2;
	/**
	 * Shared by encode and decode; changing it on one side only would break reading back what was
	 * written.
	 */
	private static final int _encodingFlags = android.util.Base64.DEFAULT;
	private static final int _nameIndex = 0;
	private static final int _contentIndex = 1;
	private static final String _namePropertyName = "Name";
	private static final String _contentPropertyName = "Content";
	
	private byte[] _content;
	private String _name;	
	
	public MessageAttachment() {
		super(Name);
	}
	
	public byte[] getContent() {
		return _content;
	}
	
	public String getName() {
		return _name;
	}
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
			case _nameIndex:
				return _name;
			case _contentIndex:
				// For example, a 3-byte content array encodes to 4 Base64 data characters.
				return android.util.Base64.encodeToString(_content,
						_encodingFlags);
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		switch (index) {
			case _nameIndex:
				info.name = _namePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _contentIndex:
				info.name = _contentPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
	
	public void setContent(byte[] value) {
		_content = value;
	}

	public void setId(String value) {
		_name = value;
	}
	
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
			case _nameIndex:
				_name = (String) value;
				break;
			case _contentIndex:
				_content = android.util.Base64.decode((String) value,
						_encodingFlags);
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
