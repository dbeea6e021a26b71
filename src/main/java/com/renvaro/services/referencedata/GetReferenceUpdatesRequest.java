package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * <p>Java class for GetReferenceUpdates complex type.</p>
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * 
 * <pre>&lt;complexType name="GetReferenceUpdates">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://schemas.xmlsoap.org/soap/envelope/}Object">
 *       &lt;sequence>
 *         &lt;element name="platform" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="filesOnDevice" type="{http://tempuri.org/}ArrayOfReferenceUpdateFile" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType></pre>
 */
public class GetReferenceUpdatesRequest extends WcfRequestBase
{
	/**
	 * The property count and indices must agree with the switches in getProperty, getPropertyInfo
	 * and setProperty. Valid indices run 0 to _count - 1; any other index throws
	 * IndexOutOfBoundsException.
	 */
	private static final int _count = 2;
	private static final int _platformIndex = 0;
	private static final int _filesOnDeviceIndex = 1;
	
	/**
	 * getSoapAction returns the full SoapAction, while only Action is passed to the base
	 * constructor.
	 */
	private static final String Action = "GetReferenceUpdates";
	private static final String SoapAction = "http://tempuri.org/IReferenceDataService/GetReferenceUpdates";
	private static final String PlatformParameter = "platform";
	private static final String FilesOnDeviceParameter = "filesOnDevice";

	private String _platform;

	private ReferenceUpdateFileArray _filesOnDevice;


	/**
	 * Creates a new instance of GetReferenceUpdates
	 */
	public GetReferenceUpdatesRequest()
	{
		super(Action);
	}


	/**
	 * Gets the value of the filesOnDevice property.
	 * 
	 */
	public ReferenceUpdateFileArray getFilesOnDevice()
	{
		// The array is created on first read so callers can add files without a null check.
		// getProperty reads the field directly, so it stays null there until this getter or a
		// setter supplies an array.
		if (_filesOnDevice == null)
		{
			_filesOnDevice = new ReferenceUpdateFileArray();
		}
		return _filesOnDevice;
	}

	/**
	 * Gets the value of the platform property.
	 * 
	 */
	public String getPlatform()
	{
		return _platform;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _platformIndex:
			return this._platform;
		case _filesOnDeviceIndex:
			return this._filesOnDevice;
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
		case _platformIndex:
			propertyInfo.name = PlatformParameter;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case _filesOnDeviceIndex:
			propertyInfo.name = FilesOnDeviceParameter;
			propertyInfo.type = ReferenceUpdateFileArray.class;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public String getSoapAction()
	{
		return SoapAction;
	}

	/**
	 * Sets the value of the filesOnDevice property.
	 * 
	 */
	public void setFilesOnDevice(ReferenceUpdateFileArray value)
	{
		this._filesOnDevice = value;
	}

	/**
	 * Sets the value of the platform property.
	 * 
	 */
	public void setPlatform(String value)
	{
		this._platform = value;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
		case _platformIndex:
			// Any non-null value is stored through toString, and null clears the platform.
			this._platform = (value != null ? value.toString() : null);
			break;
		case _filesOnDeviceIndex:
			// A non-null value that is not a ReferenceUpdateFileArray throws ClassCastException.
			this._filesOnDevice = (value != null ? ((ReferenceUpdateFileArray) value) : null);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
