/*
 * Keeps a set of listeners and hands an event object to each one through the subclass's
 * per-listener fireEvent, either on the caller's thread or as separate tasks on a cached thread
 * pool.
 */
package com.renvaro.common;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class EventListenerSupportBase<TListener, TEventObject>
{
	/**
	 * Set semantics ignore duplicate registrations, and each loop walks a snapshot, so listeners
	 * added or removed while an event is being fired do not affect that pass.
	 */
	CopyOnWriteArraySet<TListener> _listeners = new CopyOnWriteArraySet<TListener>();
	private ExecutorService _threadPool = Executors.newCachedThreadPool();

	public void fireEvent(TEventObject eventObject)
	{
		for (TListener listener : _listeners)
			fireEvent(listener, eventObject);
	}

	public abstract void fireEvent(TListener listener, TEventObject eventObject);

	public void fireEventAsync(final TEventObject eventObject)
	{
		// Each listener runs as its own pool task, so this returns before delivery completes and
		// listeners may run in any order or concurrently.
		for (final TListener listener : _listeners)
			_threadPool.execute(new Runnable()
			{
				@Override
				public void run() 
				{
					fireEvent(listener, eventObject);
				}
			});
	}

	public boolean hasListeners()
	{
		return (_listeners.size() > 0);
	}

	public boolean isListenerRegistered(TListener listener)
	{
		return _listeners.contains(listener);
	}

	public void registerListener(TListener listener)
	{
		_listeners.add(listener);
	}

	public void unregisterAllListeners()
	{
		_listeners.clear();
	}

	public void unregisterListener(TListener listener)
	{
		_listeners.remove(listener);
	}
}
