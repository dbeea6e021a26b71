/*
 * Carries a four-part version number (major, minor, build and revision) as a nested SOAP object in
 * the System data contract namespace. The slot order differs from the usual reading order: slot 0
 * is build, followed by major, minor and revision. getPropertyInfo, getProperty and setProperty
 * all follow that order. Each element is an integer qualified by the Namespace constant, with a
 * name that starts with an underscore.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class Version extends WcfSoapObject
{
    public static final String Namespace = "http://schemas.datacontract.org/2004/07/System";

    private static final String MappingName = "Version";
    private static final int _count = 4;
    /**
     * Slot order is build, major, minor, revision. Changing it changes the order of the child
     * elements written for a Version.
     */
    private static final int _buildIndex = 0;
    /**
     * The element names carry a leading underscore, unlike the names of the Java accessors.
     */
    private static final String _buildPropertyName = "_Build";
    private static final int _majorIndex = 1;
    private static final String _majorPropertyName = "_Major";
    private static final int _minorIndex = 2;
    private static final String _minorPropertyName = "_Minor";
    private static final int _revisionIndex = 3;
    private static final String _revisionPropertyName = "_Revision";

    private int _build;
    private int _major;
    private int _minor;
    private int _revision;

    /**
     * Every field defaults to 0 until it is set, so an unfilled Version reads as 0.0.0.0.
     */
    public Version()
    {
        super(MappingName);
    }

    /**
     * The parameters come in reading order, not slot order. For example, new Version(2, 1, 30, 4)
     * puts build 30 in slot 0, major 2 in slot 1, minor 1 in slot 2 and revision 4 in slot 3.
     */
    public Version(int major, int minor, int build, int revision)
    {
        super(MappingName);
        _build = build;
        _major = major;
        _minor = minor;
        _revision = revision;
    }

    public int getBuild()
    {
        return _build;
    }

    public int getMajor()
    {
        return _major;
    }

    public int getMinor()
    {
        return _minor;
    }

    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _buildIndex:
                // The int fields are auto-boxed to Integer, because the method returns Object.
                return _build;

            case _majorIndex:
                return _major;

            case _minorIndex:
                return _minor;

            case _revisionIndex:
                return _revision;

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
            case _buildIndex:
                // Each slot sets the namespace, so every child element is qualified with the
                // System namespace and not with the namespace of the enclosing element.
                propertyInfo.namespace = Namespace;
                propertyInfo.name = _buildPropertyName;
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;

            case _majorIndex:
                propertyInfo.namespace = Namespace;
                propertyInfo.name = _majorPropertyName;
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;

            case _minorIndex:
                propertyInfo.namespace = Namespace;
                propertyInfo.name = _minorPropertyName;
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;

            case _revisionIndex:
                propertyInfo.namespace = Namespace;
                propertyInfo.name = _revisionPropertyName;
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public int getRevision()
    {
        return _revision;
    }

    public void setBuild(int build)
    {
        _build = build;
    }

    public void setMajor(int major)
    {
        _major = major;
    }

    public void setMinor(int minor)
    {
        _minor = minor;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case _buildIndex:
                // The value must be an Integer. A null value throws NullPointerException on
                // unboxing, and any other type throws ClassCastException.
                _build = (Integer)value;
                break;

            case _majorIndex:
                _major = (Integer)value;
                break;

            case _minorIndex:
                _minor = (Integer)value;
                break;

            case _revisionIndex:
                _revision = (Integer)value;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setRevision(int revision)
    {
        _revision = revision;
    }
}
