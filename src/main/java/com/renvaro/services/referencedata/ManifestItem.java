package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * <p>Java class for ManifestItem complex type.</p>
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * 
 * <pre>&lt;complexType name="ManifestItem">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://schemas.xmlsoap.org/soap/envelope/}Object">
 *       &lt;sequence>
 *         &lt;element name="Action" type="{http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData}ManifestAction" minOccurs="0"/>
 *         &lt;element name="Checksum" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FileSize" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="FileType" type="{http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData}FileType" minOccurs="0"/>
 *         &lt;element name="IsCompressed" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="TransportSize" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Version" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType></pre>
 */
public class ManifestItem extends WcfSoapObject
{

	/**
	 * ManifestItemCollection and its serializer reuse Name and Namespace for the items they
	 * contain.
	 */
	public static final String Name = "ManifestItem";
	public static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";

	/**
	 * The nine indices follow the schema sequence order and must match the cases in getProperty,
	 * getPropertyInfo and setProperty. _count must equal the number of indices.
	 */
	private static final int _count = 9;
	private static final int _actionIndex = 0;
	private static final int _checksumIndex = 1;
	private static final int _fileNameIndex = 2;
	private static final int _fileSizeIndex = 3;
	private static final int _fileTypeIndex = 4;
	private static final int _isCompressedIndex = 5;
	private static final int _transportSizeIndex = 6;
	private static final int _nameIndex = 7;
	private static final int _versionIndex = 8;

	/**
	 * These are the element names exchanged on the wire. Every property gets Namespace as its
	 * namespace in getPropertyInfo.
	 */
	public static final String IsCompressedPropertyName = "IsCompressed";
	public static final String VersionPropertyName = "Version";
	public static final String FileSizePropertyName = "FileSize";
	public static final String TransportSizePropertyName = "TransportSize";
	public static final String FileTypePropertyName = "FileType";
	public static final String FileNamePropertyName = "FileName";
	public static final String ActionPropertyName = "Action";
	public static final String NamePropertyName = "Name";
	public static final String ChecksumPropertyName = "Checksum";

	/**
	 * Adds a mapping for this class to the specified soap envelope.
	 * 
	 */
	public static void addMapping(WcfSoapEnvelope envelope)
	{
		// This maps the data contract namespace and Name to this class, so ManifestItem elements
		// deserialize into it.
		envelope.addMapping(Namespace, Name, ManifestItem.class);
	}


	private ManifestAction _action;
	private String _checksum;
	private String _fileName;
	/**
	 * fileSize, isCompressed and transportSize are primitives, so an absent element reads as 0 or
	 * false rather than null.
	 */
	private int _fileSize;
	private FileType _fileType;
	private boolean _isCompressed;
	private int _transportSize;
	private String _name;
	private String _version;

	/**
	 * Creates a new instance of ManifestItem
	 */
	public ManifestItem()
	{
		// The same Namespace and Name go to the base class, so the object is written under the
		// data contract namespace.
		super(Namespace, Name);
	}


	/**
	 * Gets the value of the action property.
	 * 
	 */
	public ManifestAction getAction()
	{
		return this._action;
	}

	/**
	 * Gets the value of the checksum property.
	 * 
	 */
	public String getChecksum()
	{
		return this._checksum;
	}

	/**
	 * Gets the value of the fileName property.
	 * 
	 */
	public String getFileName()
	{
		return this._fileName;
	}

	/**
	 * Gets the value of the fileSize property.
	 * 
	 */
	public int getFileSize()
	{
		return this._fileSize;
	}

	/**
	 * Gets the value of the fileType property.
	 * 
	 */
	public FileType getFileType()
	{
		return this._fileType;
	}

	/**
	 * Gets the value of the isCompressed property.
	 * 
	 */
	public boolean getIsCompressed()
	{
		return this._isCompressed;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 */
	public String getName()
	{
		return this._name;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _actionIndex:
			// Enum values are sent as their constant names, and setProperty turns them back with
			// valueOf.
			return this._action != null ? this._action.name() : null;
		case _checksumIndex:
			return this._checksum;
		case _fileNameIndex:
			return this._fileName;
		case _fileSizeIndex:
			return this._fileSize;
		case _fileTypeIndex:
			return this._fileType != null ? this._fileType.name() : null;
		case _isCompressedIndex:
			return this._isCompressed;
		case _transportSizeIndex:
			return this._transportSize;
		case _nameIndex:
			return this._name;
		case _versionIndex:
			return this._version;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Get the number of properties
	 */
	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	/**
	 * Get the information for the property requested
	 */
	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo propertyInfo)
	{
		switch (index)
		{
		case _actionIndex:
			propertyInfo.name = ActionPropertyName;
			propertyInfo.namespace = Namespace;
			// Action and FileType use the same type constant as Checksum, Name and Version, since
			// getProperty sends them as constant names.
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case _checksumIndex:
			propertyInfo.name = ChecksumPropertyName;
			propertyInfo.namespace = Namespace;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case _fileNameIndex:
			propertyInfo.name = FileNamePropertyName;
			propertyInfo.namespace = Namespace;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case _fileSizeIndex:
			propertyInfo.name = FileSizePropertyName;
			propertyInfo.namespace = Namespace;
			propertyInfo.type = PropertyInfo.INTEGER_CLASS;
			break;
		case _fileTypeIndex:
			propertyInfo.name = FileTypePropertyName;
			propertyInfo.namespace = Namespace;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case _isCompressedIndex:
			propertyInfo.name = IsCompressedPropertyName;
			propertyInfo.namespace = Namespace;
			propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
			break;
		case _transportSizeIndex:
			propertyInfo.name = TransportSizePropertyName;
			propertyInfo.namespace = Namespace;
			propertyInfo.type = PropertyInfo.INTEGER_CLASS;
			break;
		case _nameIndex:
			propertyInfo.name = NamePropertyName;
			propertyInfo.namespace = Namespace;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case _versionIndex:
			propertyInfo.name = VersionPropertyName;
			propertyInfo.namespace = Namespace;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Gets the value of the transportSize property.
	 * 
	 */
	public int getTransportSize()
	{
		return this._transportSize;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 */
	public String getVersion()
	{
		return _version;
	}


	/**
	 * Sets the value of the action property.
	 * 
	 */
	public void setAction(ManifestAction value)
	{
		this._action = value;
	}


	/**
	 * Sets the value of the checksum property.
	 * 
	 */
	public void setChecksum(String value)
	{
		this._checksum = value;
	}

	/**
	 * Sets the value of the fileName property.
	 * 
	 */
	public void setFileName(String value)
	{
		this._fileName = value;
	}


	/**
	 * Sets the value of the fileSize property.
	 * 
	 */
	public void setFileSize(int value)
	{
		this._fileSize = value;
	}


	/**
	 * Sets the value of the fileType property.
	 * 
	 */
	public void setFileType(FileType value)
	{
		this._fileType = value;
	}


	/**
	 * Sets the value of the isCompressed property.
	 * 
	 */
	public void setIsCompressed(boolean value)
	{
		this._isCompressed = value;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 */
	public void setName(String value)
	{
		this._name = value;
	}


	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
		case _actionIndex:
			// valueOf needs the exact constant name, so an unknown name throws
			// IllegalArgumentException. Null leaves the action null.
			this._action = value != null ? ManifestAction.valueOf(value.toString()) : null;
			break;
		case _checksumIndex:
			this._checksum = (value != null ? value.toString() : null);
			break;
		case _fileNameIndex:
			this._fileName = (value != null ? value.toString() : null);
			break;
		case _fileSizeIndex:
			// A non-null value must be an Integer for the cast. Null maps to 0 because the field
			// is a primitive.
			this._fileSize = value != null ? (Integer) value : 0;
			break;
		case _fileTypeIndex:
			// The same rule as Action applies: an unknown name throws IllegalArgumentException.
			this._fileType = value != null ? FileType.valueOf(value.toString()) : null;
			break;
		case _isCompressedIndex:
			// Null maps to false, and a non-null value must already be a Boolean.
			this._isCompressed = value != null ? (Boolean) value : false;
			break;
		case _transportSizeIndex:
			// The same rule as FileSize applies: an Integer is expected, and null gives 0.
			this._transportSize = value != null ? (Integer) value : 0;
			break;
		case _nameIndex:
			this._name = (value != null ? value.toString() : null);
			break;
		case _versionIndex:
			this._version = (value != null ? value.toString() : null);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}


	/**
	 * Sets the value of the transportSize property.
	 * 
	 */
	public void setTransportSize(int value)
	{
		this._transportSize = value;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 */
	public void setVersion(String value)
	{
		this._version = value;
	}
}
