/*
 * Describes one discovery service endpoint by name, server, port, service path and environment,
 * and converts it to and from the tab-separated line format that DiscoveryServiceConfiguration
 * stores. getServiceUrl assembles an https URL from these parts. Each setter notifies
 * PropertyChangeListeners when the stored reference changes. An entry counts as available once its
 * environment is non-empty.
 */
package com.renvaro.business.config;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.business.R;
import com.renvaro.common.StringUtility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.MalformedURLException;
import java.net.URL;

public class DiscoveryServiceLocation
{     
    /**
     * Separates the five fields, in the order name, server, port, service location, environment.
     */
    private static final String DELIMITER = "\t";
    
    private String _environment;
    private String _name;
    private String _serverName;
    private String _serviceLocation;
    private String _portNumber;
    
    /**
     * Starts with the service location read from the application's resource string and every other
     * field empty, so a new entry is not available until an environment is set. Needs the global
     * application context.
     */
    public DiscoveryServiceLocation()
    {
        _environment = "";
        _name = "";
        _serverName = "";
        _serviceLocation = "";
        _portNumber = "";
        _serviceLocation = ApplicationBase.getGlobalContext().getString(R.string.business_defaultDiscoveryLocation);
        _name = "";
        _serverName = "";
        _environment = "";
    }
    
    /**
     * Builds the copy with the default constructor and the setters, so it gets its own change
     * support with no listeners instead of sharing the source's.
     */
    @Override
    public DiscoveryServiceLocation clone()
    {
        DiscoveryServiceLocation newCopy = new DiscoveryServiceLocation();
        newCopy.setName(getName());
        newCopy.setPortNumber(getPortNumber());
        newCopy.setServerName(getServerName());
        newCopy.setServiceLocation(getServiceLocation());
        newCopy.setEnvironment(getEnvironment());
        return newCopy;
    }
    
    /**
     * Stores the values unchecked; nulls and empty strings are accepted.
     */
    public DiscoveryServiceLocation(String name, String serverName, String portNumber, String serviceLocation, String environment)
    {
        _name = name;
        _serverName = serverName;
        _portNumber = portNumber;
        _serviceLocation = serviceLocation;
        _environment = environment;
    }
    
    /**
     * The limit of -1 keeps trailing empty fields: a line of name, server, empty port, location
     * and empty environment splits into five parts, where the default split would drop the last
     * empty field and give four.
     */
    public static String[] getConfigurationParts(String configurationString)
    {
        return configurationString.split(DELIMITER, -1);
    }
    
    /**
     * Presets every field to empty so none stays null, then parses; throws for a null, empty or
     * wrongly sized line.
     */
    public DiscoveryServiceLocation(String configurationString) throws InvalidServiceConfigurationFileException
    {
        _environment = "";
        _name = "";
        _serverName = "";
        _portNumber = "";
        _serviceLocation = "";
        parseConfigurationString(configurationString);
    }
    
    private void parseConfigurationString(String configurationString) throws InvalidServiceConfigurationFileException
    {    
        if (StringUtility.isNullOrEmpty(configurationString))
        {
            throw new InvalidServiceConfigurationFileException();   
        }
        
        String[] parts = getConfigurationParts(configurationString);
                
        // Entries may have four or five parts; without the fifth part
        // the environment is left empty
        
        if (parts.length != 5 && parts.length != 4)
        {
            throw new InvalidServiceConfigurationFileException();
        }
        
        // Fields are taken as found, with no trimming and no port check, so an empty server name
        // passes here; getIsValid is the check that catches it.
        _name = parts[0];
        _serverName = parts[1];
        _portNumber = parts[2];
        _serviceLocation = parts[3];
        
        if (parts.length == 5)
        {
            _environment = parts[4];
        }
        else
        {
            _environment = "";
        }
                  
        if (getServerName() == null || getServiceLocation() == null)
        {
            throw new InvalidServiceConfigurationFileException();
        }
    }
    
    /**
     * Created per instance, with this object as the event source.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        this.changeSupport.addPropertyChangeListener(listener);
    }
 
    /**
     * Goes through the setters, so the destination fires one event for each field whose reference
     * differs.
     */
    public void copyTo(DiscoveryServiceLocation destination)
    {
        destination.setName(getName());
        destination.setPortNumber(getPortNumber());
        destination.setServerName(getServerName());
        destination.setServiceLocation(getServiceLocation());
        destination.setEnvironment(getEnvironment());
    }
    
    /**
     * Always writes all five fields, so parseConfigurationString reads the result back. An empty
     * port gives two adjacent tabs, an empty environment a trailing tab, and a null field is
     * written as the text null.
     */
    public String createConfigurationString()
    {
        return String.format("%1$s%6$s%2$s%6$s%3$s%6$s%4$s%6$s%5$s", getName(), getServerName(), getPortNumber(), getServiceLocation(), getEnvironment(), DELIMITER); 
    }
  
    public String getEnvironment()
    {
        return this._environment;
    }
    
    /**
     * DiscoveryServiceConfiguration uses this test to choose the effective entry.
     */
    public boolean getIsAvailable()
    {
        return !StringUtility.isNullOrEmpty(getEnvironment());
    }
    
    /**
     * Unlike getIsAvailable, checks only the server name and service location and ignores the
     * environment.
     */
    public boolean getIsValid()
    {
        return !StringUtility.isNullOrEmpty(getServerName()) &&
               !StringUtility.isNullOrEmpty(getServiceLocation());
    }
    
    public String getName()
    {
        return this._name;
    }
    
    public String getPortNumber()
    {
        return this._portNumber;
    }
 
    public String getServerName()
    {
        return this._serverName;
    }
    
    public String getServiceLocation()
    {
        return this._serviceLocation;
    }
    
    public URL getServiceUrl()
    {
        try
        {
            String url;
            if (StringUtility.isNullOrEmpty(getPortNumber()))
            {
                url = StringUtility.concat("https://", getServerName(), "/", getServiceLocation());
            }
            else
            {
                url = StringUtility.concat("https://", getServerName(), ":", getPortNumber(), "/", getServiceLocation());
            }
          
            return new URL(url);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }
    
    /**
     * With old and new values both null, PropertyChangeSupport fires on every call, and listeners
     * learn only the property name.
     */
    public void notifyPropertyChanged(String propertyName, Object oldValue, Object newValue)
    {
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        changeSupport.firePropertyChange(event);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
         this.changeSupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Compares references, so assigning an equal string held in another object still counts as a
     * change and notifies listeners.
     */
    public void setEnvironment(String value)
    {
        if (_environment != value)
        {
            this._environment = value;
            this.notifyPropertyChanged("Environment", null, null);
        }
    }
    
    public void setName(String value)
    {
         if (_name != value)
         {
             _name = value;
             this.notifyPropertyChanged("Name", null, null);
         }
    }
    
    public void setPortNumber(String value)
    {
        if (_portNumber != value)
        {
            this._portNumber = value;
            this.notifyPropertyChanged("PortNumber", null, null);
        }
    }
 
    public void setServerName(String value)
    {
        if (this._serverName != value)
        {
            this._serverName = value;
            this.notifyPropertyChanged("ServerName", null, null);
        }
    }
    
    public void setServiceLocation(String value)
    {
        if (this._serviceLocation != value)
        {
            this._serviceLocation = value;
            this.notifyPropertyChanged("ServiceLocation", null, null);
        }
    }
    
    /**
     * Shows the name followed by the environment in brackets for an available entry; otherwise the
     * name followed by a localized resource text.
     */
    @Override
    public String toString()
    {
        if (!StringUtility.isNullOrEmpty(getEnvironment()))
        {
            return String.format("%s [%s]", getName(), getEnvironment());
        }
        else
        {
            return String.format("%s %s", getName(), ApplicationBase.getGlobalContext().getString(R.string.common_unvalidatedServiceLocation));
        }
    }
}
