/*
 * Keeps one static, lazily loaded list of discovery service entries, stored in ConfigSettings as
 * one tab-separated entry per line, and treats the first entry with a non-empty environment as the
 * effective service. Callers edit the list with add, update and remove, which compare the
 * effective URL before and after each edit to set the change flag. saveServiceConfiguration then
 * writes the list, rewrites the LastDiscoveryService setting only when that flag is set, and
 * notifies registered listeners. Loading also rewrites LastDiscoveryService, and every caller
 * shares the same list.
 */
package com.renvaro.business.config;

import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.common.EmptyEventObject;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DiscoveryServiceConfiguration
{
    public static final String LaunchServiceConfigurationAction = "com.renvaro.discoveryServiceConfiguration"; 
    /**
     * Setting key whose value holds the whole list, one entry per line.
     */
    private static final String _settingKey = "DiscoveryServiceConfiguration";
    /**
     * Null until the first load; getServiceConfigurations loads it on demand, and every edit
     * method works on this same list object.
     */
    private static List<DiscoveryServiceLocation> _serviceConfigurations;
    /**
     * Holds the listeners that saveServiceConfiguration notifies after each save.
     */
    private static UpdatedEventListenerSupport _listenerSupport = new UpdatedEventListenerSupport();
    /**
     * Set by add, remove and update when the effective service URL changes, and always by
     * setDiscoveryServiceURLDirectly. Cleared by saveServiceConfiguration once LastDiscoveryService
     * has been rewritten.
     */
    private static boolean effectiveServiceHasChanged = false;
    
    private DiscoveryServiceConfiguration(){}
    
    /**
     * Appends at the end, so the effective entry changes only when no earlier entry is available
     * and the new one has an environment; adding an available entry behind an already available
     * first entry leaves the flag unchanged. Nothing is persisted until saveServiceConfiguration.
     */
    public static void addServiceConfiguration(DiscoveryServiceLocation serviceLocation)
    {
        DiscoveryServiceLocation effectiveLocation = getFirstValidServiceConfiguration();
        URL oldUrl = effectiveLocation == null ? null : effectiveLocation.getServiceUrl();
        
        getServiceConfigurations().add(serviceLocation);
        
        effectiveLocation = getFirstValidServiceConfiguration();
        
        URL newUrl = effectiveLocation == null ? null : effectiveLocation.getServiceUrl();
        
        if (!NullSafeComparison.isEqual(oldUrl, newUrl))
        {
            effectiveServiceHasChanged = true;
        }
    }
    
    /**
     * Loads the list first if it has not been loaded yet. Null entries and
     * entries with no environment are skipped. Returns null when no entry qualifies.
     */
    public static DiscoveryServiceLocation getFirstValidServiceConfiguration()
    {
        for (DiscoveryServiceLocation location : getServiceConfigurations())
        {
            if (location != null && location.getIsAvailable())
            {
                return location;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the cached list, loading it on first use. A parse failure is swallowed here;
     * loadServiceConfiguration has already assigned a new list, so the caller gets the entries
     * that came before the bad line, and later calls do not retry the load.
     */
    public static List<DiscoveryServiceLocation> getServiceConfigurations()
    {
        try
        {
            if (_serviceConfigurations == null)
            {
                loadServiceConfiguration();
            }
        }   
        catch(InvalidServiceConfigurationFileException e)
        {
            // Ignore error
        }
        
        return _serviceConfigurations;
    }
    
    /**
     * Compares each entry's environment with the first entry's, reading the field directly, so the
     * list must already be loaded. Zero or one entry gives false.
     */
    public static boolean isMultipleEnvironments()
    {
        if (_serviceConfigurations.size() > 1)
        {
            String baseValue = _serviceConfigurations.get(0).getEnvironment();
            
            for(DiscoveryServiceLocation location : _serviceConfigurations)
            {
                if (!baseValue.equals(location.getEnvironment()))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * True when at least one entry has a non-empty environment, the same test
     * getFirstValidServiceConfiguration uses.
     */
    public static boolean isValidDiscoveryServiceConfigPresent()
    {
        List<DiscoveryServiceLocation> locations = getServiceConfigurations();
        
        if (locations == null)
        {
            return false;
        }
        
        for(DiscoveryServiceLocation service : locations)
        {
            if (service.getIsAvailable())
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Replaces the cached list with a fresh empty one before parsing, so a missing or empty
     * setting leaves an empty list and a reload discards unsaved edits. A bad entry is logged and
     * rethrown; a read error is only logged.
     */
    public static void loadServiceConfiguration() throws InvalidServiceConfigurationFileException
    {
        // Assigned before readConfiguration so that its finally block, which reaches
        // getServiceConfigurations, finds a non-null list and does not start a second load.
        _serviceConfigurations = new ArrayList<DiscoveryServiceLocation>();
        
        String configurationString = ConfigSettings.getInstance().getValueString(_settingKey);
        
        if (!StringUtility.isNullOrEmpty(configurationString))
        {    
            try
            {
                readConfiguration(configurationString);
            } 
            catch (InvalidServiceConfigurationFileException e)
            {
                EventLog.addLogEntry(LogSeverity.Error, String.format("Invalid service configuration: %1$s", configurationString));
                throw e;
            }   
            catch (IOException e)
            {
                EventLog.addLogEntry(LogSeverity.Error, "Unable to read the service configuration: " + e.getMessage());
            }
        }
    }
    
    private static void onUpdated()
    {
        EmptyEventObject e = new EmptyEventObject();
        _listenerSupport.fireEvent(e);
    }
    
    /**
     * Adds one entry per non-blank line after trimming, so the newline that saveConfigurationFile
     * writes after the last entry adds no extra entry. Entries parsed before a bad line stay in
     * the list when the exception propagates.
     */
    private static void readConfiguration(String config) throws InvalidServiceConfigurationFileException, IOException
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new StringReader(config));
            String line; 
            while ((line = reader.readLine()) != null)   
            {
                line = line.trim();    
                if (!StringUtility.isNullOrEmpty(line))
                {
                    _serviceConfigurations.add(new DiscoveryServiceLocation(line));
                }
            }
        }
        
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
            
            // Runs even when parsing fails, so LastDiscoveryService holds the first available
            // entry that was read, or null.
            updateLastUsedEnvironmentSetting();
        }
    }
    
    public static void registerUpdatedEventListener(UpdateEventListener listener)
    {
        _listenerSupport.registerListener(listener);
    }
    
    /**
     * List.remove throws for an index outside the list before the flag is touched.
     */
    public static void removeServiceConfiguration(int index)
    {
        DiscoveryServiceLocation effectiveLocation = getFirstValidServiceConfiguration();
        URL oldUrl = effectiveLocation == null ? null : effectiveLocation.getServiceUrl();
        
        getServiceConfigurations().remove(index);
        
        effectiveLocation = getFirstValidServiceConfiguration();
        
        URL newUrl = effectiveLocation == null ? null : effectiveLocation.getServiceUrl();
        
        if (!NullSafeComparison.isEqual(oldUrl, newUrl))
        {
            effectiveServiceHasChanged = true;
        }
    }
    
    /**
     * Writes each entry as five tab-separated fields followed by a newline, so two entries produce
     * two lines. The builder's initial capacity is only a starting size and grows as text is
     * appended.
     */
    private static void saveConfigurationFile()
    {
        StringBuilder fileBuilder = new StringBuilder(_serviceConfigurations.size());
        
        for(DiscoveryServiceLocation location : _serviceConfigurations)
        {
            fileBuilder.append(String.format("%s\n", location.createConfigurationString()));
        }
        
        ConfigSettings.getInstance().setValueString(_settingKey, fileBuilder.toString());
    }
    
    /**
     * The list is written first, LastDiscoveryService is refreshed only when the effective URL
     * changed since the last save, and listeners are notified last so they see the saved settings.
     */
    public static void saveServiceConfiguration()
    {
        saveConfigurationFile();
        
        if (effectiveServiceHasChanged)
        {
            updateLastUsedEnvironmentSetting();
            effectiveServiceHasChanged = false;
        }

        onUpdated();
    }
      
    /**
     * Replaces the whole list with a single entry parsed from url and saves it.
     * loadServiceConfiguration runs first so the list exists; if a stored entry is invalid it
     * throws before anything is cleared.
     */
    public static void setDiscoveryServiceURLDirectly(String name, String url) throws InvalidServiceConfigurationFileException
    {
    	loadServiceConfiguration();
    	
    	_serviceConfigurations.clear();
    	
        Pattern p = Pattern.compile("https://(.*?):([0-9]*)/((.*?)/.*)");
        Matcher m = p.matcher(url);

        if (!m.find())
        {
          throw new InvalidServiceConfigurationFileException("Couldn't match string " + url);
        }
        String servername = m.group(1);
        String portnumber = m.group(2);
        String servicelocation = m.group(3);
        String environment = m.group(4);
    	
    	
    	DiscoveryServiceLocation location = new DiscoveryServiceLocation(name,servername,portnumber,servicelocation,environment);
    	_serviceConfigurations.add(location);
    	// Set unconditionally so the save below always rewrites LastDiscoveryService.
    	effectiveServiceHasChanged = true;
    	
        saveServiceConfiguration();
    }
    
    public static void unregisterUpdatedEventListener(UpdateEventListener listener)
    {    
        _listenerSupport.unregisterListener(listener);
    }
    
    /**
     * Stores the first available entry's configuration string, or null when no entry is available.
     */
    private static void updateLastUsedEnvironmentSetting()
    {
        DiscoveryServiceLocation location = getFirstValidServiceConfiguration();
        
        String newConfigurationString = location == null ? null : location.createConfigurationString();
        ConfigSettings.getInstance().setValueString("LastDiscoveryService", newConfigurationString);
    }
    
    /**
     * Replaces the entry in place, and List.set throws for an index outside the list. The flag
     * logic is the same as in addServiceConfiguration.
     */
    public static void updateServiceConfiguration(int index, DiscoveryServiceLocation serviceLocation)
    {
        DiscoveryServiceLocation effectiveLocation = getFirstValidServiceConfiguration();
        URL oldUrl = effectiveLocation == null ? null : effectiveLocation.getServiceUrl();
        
        getServiceConfigurations().set(index, serviceLocation);
        
        effectiveLocation = getFirstValidServiceConfiguration();
        
        URL newUrl = effectiveLocation == null ? null : effectiveLocation.getServiceUrl();
        
        if (!NullSafeComparison.isEqual(oldUrl, newUrl))
        {
            effectiveServiceHasChanged = true;
        }
    }
    
    /**
     * Binds the generic listener support to UpdateEventListener; the private constructor limits
     * creation to the enclosing class.
     */
    public static class UpdatedEventListenerSupport extends EventListenerSupportBase<UpdateEventListener, EventObject>
    {
        
        private UpdatedEventListenerSupport(){}
        
        /**
         * Forwards the event to the listener's single callback.
         */
        @Override
        public void fireEvent(UpdateEventListener listener, EventObject event)
        {
            listener.discoveryServiceConfigurationUpdated(event);
        }
    }
    
    /**
     * Implemented by code that must react after saveServiceConfiguration has persisted the list.
     */
    public interface UpdateEventListener
    {    
        void discoveryServiceConfigurationUpdated(EventObject e);
    }
}
