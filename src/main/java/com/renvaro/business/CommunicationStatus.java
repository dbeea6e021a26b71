/*
 * Holds the state of a connection as observable properties: when it connected and when it was
 * lost, a status text, and retry timing. Each setter stores the new value and, only when it
 * differs from the stored one, notifies registered listeners through fireEventAsync with the
 * property name. Listeners therefore learn which property changed and read the new value through
 * its getter.
 */
package com.renvaro.business;

import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;

import java.beans.PropertyChangeEvent;

import org.joda.time.DateTime;

public class CommunicationStatus implements INotifyPropertyChanged {

    /**
     * Keeps the registered listeners and delivers change events to them through fireEventAsync.
     */
    private NotifyPropertyChangedListenerSupport _listeners;

    private DateTime _connectedAt;
    private DateTime _connectionLostAt;
    private String _currentStatus;
    private boolean _isRetryPending;
    private DateTime _lastRetryAt;
    private DateTime _nextRetryAt;

    public CommunicationStatus() {
        _listeners = new NotifyPropertyChangedListenerSupport();
    }

    /**
     * Skips building an event when no one listens. The old and new values are both empty strings,
     * so the event carries only the property name.
     */
    private void onPropertyChanged(String propertyName) {
        if (_listeners.hasListeners())
            _listeners.fireEventAsync(new PropertyChangeEvent(this,
                    propertyName, "", ""));
    }

    public DateTime getConnectedAt() {
        return _connectedAt;
    }

    public DateTime getConnectionLostAt() {
        return _connectionLostAt;
    }

    public String getCurrentStatus() {
        return _currentStatus;
    }

    public boolean getIsRetryPending() {
        return _isRetryPending;
    }

    public DateTime getLastRetryAt() {
        return _lastRetryAt;
    }

    public DateTime getNextRetryAt() {
        return _nextRetryAt;
    }

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener) {
        _listeners.registerListener(listener);
    }

    public void setConnectedAt(DateTime value) {

        // Compares references: an equal but distinct DateTime or String still fires an event,
        // and the same instance does not.
        if (value != this._connectedAt) {
            this._connectedAt = value;
            onPropertyChanged("ConnectedAt");
        }
    }

    public void setConnectionLostAt(DateTime value) {

        if (value != this._connectionLostAt) {
            this._connectionLostAt = value;
            onPropertyChanged("ConnectionLostAt");
        }
    }

    public void setCurrentStatus(String value) {

        if (value != this._currentStatus) {
            this._currentStatus = value;
            onPropertyChanged("CurrentStatus");
        }
    }

    /**
     * The flag is a primitive, so unlike the other setters this one compares by value, and setting
     * the same flag twice fires only once.
     */
    public void setIsRetryPending(boolean value) {

        if (value != this._isRetryPending) {
            this._isRetryPending = value;
            onPropertyChanged("IsRetryPending");
        }
    }

    public void setLastRetryAt(DateTime value) {

        if (value != this._lastRetryAt) {
            this._lastRetryAt = value;
            onPropertyChanged("LastRetryAt");
        }
    }

    public void setNextRetryAt(DateTime value) {

        if (value != this._nextRetryAt) {
            this._nextRetryAt = value;
            onPropertyChanged("NextRetryAt");
        }
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
        _listeners.unregisterListener(listener);
    }

}
