/*
 * Holds one reference file's name, version, type, last-modified time and update status, and
 * notifies registered listeners when any of these changes. Each setter stores the new value and
 * fires an event named after the property, but only when the value differs by reference from the
 * one held. Status has no constructor argument, so it starts as null. Events carry the source and
 * property name with null old and new values, so listeners must re-read the getter.
 */
package com.renvaro.business.referenceupdate;

import org.joda.time.DateTime;

import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.services.referencedata.FileType;

import java.beans.PropertyChangeEvent;

public class ReferenceFile implements INotifyPropertyChanged
{       
    /**
     * Assigns the fields directly, so construction raises no change events; status stays null
     * until setStatus is called.
     */
    public ReferenceFile(String name, String version, FileType fileType, DateTime lastModifiedAt)
    {
        this._name = name;
        this._version = version;
        this._fileType = fileType;   
        this._lastModifiedAt = lastModifiedAt;
    }
    
    private ReferenceFileUpdateStatus _status;
    /**
     * These names are the exact strings delivered in change events, and listeners have to match on
     * them.
     */
    private static final String _statusPropertyName = "Status";
    
    private String _version;
    private static final String _versionPropertyName = "Version";
    
    private String _name;
    private static final String _namePropertyName = "Name";
    
    private FileType _fileType;
    private static final String _fileTypePropertyName = "FileType";
    
    private DateTime _lastModifiedAt;
    private static final String _lastModifiedAtPropertyName = "LastModifiedAt";
    
    //region INotifyPropertyChanged Implementation
    private NotifyPropertyChangedListenerSupport _propertyChangedSupport = new NotifyPropertyChangedListenerSupport();
    
    /**
     * Skips building the event when no listener is registered. Because old and new values are
     * null, a listener learns only which property changed.
     */
    private void onPropertyChanged(String name)
    {
        if (_propertyChangedSupport.hasListeners())
            _propertyChangedSupport.fireEvent(new PropertyChangeEvent(this, name, null, null));
    }
    
    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener)
    {
        _propertyChangedSupport.registerListener(listener);
    }
    
    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener)
    {
        _propertyChangedSupport.unregisterListener(listener);
    }
    //endregion
    
    public FileType getFileType()
    {
        return _fileType;
    }
    
    public void setFileType(FileType value)
    {
        // != compares references. For a String or DateTime, an equal value held in a different
        // object counts as a change and fires an event, while passing the same object again fires
        // nothing.
        if (value != _fileType)
        {
            _fileType = value;
            
            onPropertyChanged(_fileTypePropertyName);
        }
    }    
    
    public DateTime getLastModifiedAt()
    {
        return _lastModifiedAt;
    }
    
    public void setLastModifiedAt(DateTime value)
    {
        if (value != _lastModifiedAt)
        {
            _lastModifiedAt = value;
            
            onPropertyChanged(_lastModifiedAtPropertyName);
        }
    }    
    
    public String getName()
    {
        return _name;
    }
    
    public void setName(String value)
    {
        // Uses the same reference test as setFileType, so setting null while the name is already
        // null fires nothing.
        if (value != _name)
        {
            _name = value;
            
            onPropertyChanged(_namePropertyName);
        }
    }
    
    public ReferenceFileUpdateStatus getStatus()
    {
        return _status;
    }
    
    public void setStatus(ReferenceFileUpdateStatus value)
    {
        // Enum constants are single instances, so for status the reference test is an exact
        // equality check.
        if (value != _status)
        {
            _status = value;
            
            onPropertyChanged(_statusPropertyName);
        }
    }
    
    public String getVersion()
    {
        return _version;
    }
    
    public void setVersion(String value)
    {
        if (value != _version)
        {
            _version = value;
            
            onPropertyChanged(_versionPropertyName);
        }
    }
    
    
    /**
     * Example: name "a.dat" and version "3" with no status set gives "a.dat - 3 - null".
     */
    @Override
    public String toString()
    {
        // Status shows as null until it has been set.
        return String.format("%1$s - %2$s - %3$s", _name, _version, _status == null ? null : _status.name());
    }
}
