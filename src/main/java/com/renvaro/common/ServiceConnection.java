package com.renvaro.common;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Provides service connection support.
 * 
 * @param <TBinder>
 *            Underlying binder type.
 */
public class ServiceConnection<TBinder extends IBinder> implements android.content.ServiceConnection
{
	/**
	 * Every connection callback calls this listener, so a null listener throws on the first one.
	 */
	private final ServiceConnectionStatusChangeListener _listener;
	private TBinder _binder;

	/**
	 * Initializes a new instance of the {@link ServiceConnection} class.
	 * 
	 * @param listener
	 *            Underlying {@link ServiceConnectionStatusChangeListener}.
	 */
	public ServiceConnection(ServiceConnectionStatusChangeListener listener)
	{
		_listener = listener;
	}
	
	/**
	 * Get the binder.
	 * 
	 * @return Underlying binder.
	 */
	public TBinder getBinder()
	{
		// Null before the first connection and after a disconnect.
		return _binder;
	}
	
	//<editor-fold desc="ServiceConnection interface implementation">
	/**
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onServiceConnected(ComponentName cn, IBinder binder)
	{
		// The cast is unchecked because of erasure; a binder of the wrong type only fails where
		// the caller uses it as TBinder.
		_binder = (TBinder) binder;
		// The binder is stored before the listener is told, so the listener can call getBinder.
		_listener.onServiceConnectionStatusChanged(new DataEventObject<ServiceConnectionStatus>(this, ServiceConnectionStatus.Connected));
	}
	
	/**
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public void onServiceDisconnected(ComponentName cn)
	{
		// Cleared before the listener is told, so getBinder returns null during the callback.
		_binder = null;
		_listener.onServiceConnectionStatusChanged(new DataEventObject<ServiceConnectionStatus>(this, ServiceConnectionStatus.Disconnected));
	}
	//</editor-fold>
	
	/**
	 * A listener that will be notified of service connection changes.
	 */
	public interface ServiceConnectionStatusChangeListener
	{
		/**
		 * Fired when service connection changes.
		 * 
		 * @param arguments
		 *            {@link DataEventObject}.
		 */
		void onServiceConnectionStatusChanged(DataEventObject<ServiceConnectionStatus> arguments);
	}
	
	/**
	 * Connection status.
	 */
	public enum ServiceConnectionStatus
	{
		/**
		 * Disconnected from service.
		 */
		Disconnected,
		/**
		 * Connected to service.
		 */
		Connected
	};
}
