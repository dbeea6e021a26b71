/*
 * Describes the calling device for the client check: its operating system, OS version text, app
 * version and device name. The four slots use fixed indexes that getPropertyInfo, getProperty and
 * setProperty share, so the indexes, names and types must stay in step. The operating system is
 * held as an enum but travels as its constant name. It is converted on the way out by name() and
 * back by valueOf. The version travels as a nested Version object.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class ClientDetails extends WcfSoapObject
{
    private static final String MappingName = "ClientDetails";
    /**
     * Matches the index constants 0 to 3 below. Adding a field needs a new index, a new name, a
     * case in each of the three switches and a larger count.
     */
    private static final int _count = 4;

    private static final int _clientOperatingSystemIndex = 0;
    private static final String _clientOperatingSystemPropertyName = "ClientOperatingSystem";
    private static final int _osVersionIndex = 1;
    private static final String _osVersionPropertyName = "OsVersion";
    private static final int _versionIndex = 2;
    private static final String _versionPropertyName = "Version";
    private static final int _deviceNameIndex = 3;
    private static final String _deviceNamePropertyName = "DeviceName";

    private ClientOperatingSystem _clientOperatingSystem;
    private String _osVersion;
    private Version _version;
    private String _deviceName;

    public ClientDetails()
    {
        super(MappingName);
    }

    public ClientOperatingSystem getClientOperatingSystem()
    {
        return _clientOperatingSystem;
    }

    public String getDeviceName()
    {
        return _deviceName;
    }

    public String getOsVersion()
    {
        return _osVersion;
    }

    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _clientOperatingSystemIndex:
                // The operating system must be set before the object is serialized, because name()
                // is called on it. The text sent is the constant's exact name.
                return _clientOperatingSystem.name();

            case _osVersionIndex:
                return _osVersion;

            case _versionIndex:
                return _version;

            case _deviceNameIndex:
                return _deviceName;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo)
    {
        switch (index)
        {
            case _clientOperatingSystemIndex:
                propertyInfo.name = _clientOperatingSystemPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;

            case _osVersionIndex:
                propertyInfo.name = _osVersionPropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;

            case _versionIndex:
                propertyInfo.name = _versionPropertyName;
                // Typed with the Version class rather than as a string, so it is written as a
                // nested object.
                propertyInfo.type = Version.class;
                break;

            case _deviceNameIndex:
                propertyInfo.name = _deviceNamePropertyName;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public Version getVersion()
    {
        return _version;
    }

    public void setClientOperatingSystem(ClientOperatingSystem clientOperatingSystem)
    {
        _clientOperatingSystem = clientOperatingSystem;
    }

    public void setDeviceName(String deviceName)
    {
        _deviceName = deviceName;
    }

    public void setOsVersion(String osVersion)
    {
        _osVersion = osVersion;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case _clientOperatingSystemIndex:
                // valueOf needs the text to match a constant name exactly, including case. Any
                // other text throws IllegalArgumentException, and null throws
                // NullPointerException.
                _clientOperatingSystem = ClientOperatingSystem.valueOf((String)value);
                break;

            case _osVersionIndex:
                _osVersion = (String)value;
                break;

            case _versionIndex:
                // The value must already be a Version; an object of any other type fails the cast.
                _version = (Version)value;
                break;

            case _deviceNameIndex:
                _deviceName = (String)value;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setVersion(Version version)
    {
        _version = version;
    }
}
