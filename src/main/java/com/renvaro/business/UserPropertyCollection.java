/*
 * Holds a user's properties as name and value pairs, loads them from a JSON array of name and
 * value objects, and saves them back to one. Each write goes through setPropertyValue, which
 * notifies the subscribers of that property name asynchronously when the value changes.
 * Subscribers register per name, and each name gets its own handler support.
 */
package com.renvaro.business;

import com.renvaro.common.BooleanNamedProperty;
import com.renvaro.common.StringUtility;
import com.renvaro.services.identity.NameValuePair;
import com.renvaro.utilities.EventLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPropertyCollection {

    private static final String _nameJsonElement = "name";
    private static final String _valueJsonElement = "value";
    /**
     * Names compare without case, so putting "Theme" and then "theme" keeps the key "Theme" and
     * replaces its value.
     */
    private TreeMap<String, String> _userProperties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    /**
     * A plain HashMap, so subscribers match names exactly, unlike the property map.
     */
    private HashMap<String, UserPropertyChangedHandlerSupport> _propertySubscribers = new HashMap<String, UserPropertyChangedHandlerSupport>();

    private NameValuePair createProperty(JSONObject jsonObject) throws JSONException {
        NameValuePair prop = new NameValuePair();
        // isNull is true for both missing and JSON-null members, so either becomes a null name or
        // value.
        prop.setName(jsonObject.isNull(_nameJsonElement) ? null : jsonObject.getString(_nameJsonElement));
        prop.setValue(jsonObject.isNull(_valueJsonElement) ? null : jsonObject.getString(_valueJsonElement));
        return prop;
    }

    private void propertyValueChanged(NameValuePair property, String oldValue) {
        UserPropertyChangedHandlerSupport handler = _propertySubscribers.get(property.getName());

        // Called only when a subscriber entry exists for the name; delivery is asynchronous and
        // skipped when the entry has no listeners.
        if (handler.hasListeners()) {
            handler.fireEventAsync(
                    new UserPropertyChangedEventObject(this, property.getName(), oldValue, property.getValue()));
        }
    }

    public BooleanNamedProperty getBooleanUserProperty(String name) {
        return new BooleanNamedProperty(name, this.getUserProperty(name));
    }

    public List<String> getPropertyNames() {
        List<String> result = new ArrayList<String>();
        // Names come out in case-insensitive sorted order.
        for (String key : this._userProperties.keySet()) {
            result.add(key);
        }

        return result;
    }

    public String getUserProperty(String name) {
        // An absent name gives "" instead of null.
        return this._userProperties.containsKey(name) ? this._userProperties.get(name) : "";
    }

    public void loadFromJSON(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null) {
            // Entries that are not objects are skipped; loaded properties are merged into the
            // existing ones, and any changes notify subscribers.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    NameValuePair prop = this.createProperty(jsonObject);
                    this.setPropertyValue(prop);
                }
            }
        }
    }

    public JSONArray saveToJSON() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (String key : this._userProperties.keySet()) {
                JSONObject jsonProperty = new JSONObject();
                jsonProperty.put(_nameJsonElement, key);
                jsonProperty.put(_valueJsonElement, this._userProperties.get(key));
                jsonArray.put(jsonProperty);
            }
        } catch (JSONException e) {
            EventLog.logException(e, "Failed to save the user properties to JSON");
        }
        return jsonArray;
    }

    public void setPropertyValue(NameValuePair property) {
        // A new name starts from "", so adding one with an empty value fires nothing, while adding
        // "x" fires with old value "".
        String oldValue = "";
        if (this._userProperties.containsKey(property.getName())) {
            oldValue = this._userProperties.get(property.getName());
        }
        _userProperties.put(property.getName(), property.getValue());

        if (0 != StringUtility.compare(oldValue, property.getValue(), true)) {
            if (this._propertySubscribers.containsKey(property.getName())) {
                propertyValueChanged(property, oldValue);
            }
        }
    }

    public void subscribePropertyChanged(String name, UserPropertyChangedListener handler) {
        if (!this._propertySubscribers.containsKey(name)) {
            // Created on the first subscription to a name and kept after its last listener leaves.
            this._propertySubscribers.put(name, new UserPropertyChangedHandlerSupport());
        }

        this._propertySubscribers.get(name).registerListener(handler);
    }

    public void unsubscribePropertyChanged(String name, UserPropertyChangedListener handler) {
        if (this._propertySubscribers.containsKey(name) && this._propertySubscribers.get(name).isListenerRegistered(handler)) {
            this._propertySubscribers.get(name).unregisterListener(handler);
        } else {
            // Unsubscribing a name or listener that is not registered throws instead of being
            // ignored.
            throw new IllegalArgumentException(String.format("No such subscriber to property %1$s", name));
        }
    }
}
