package com.renvaro.common;

import java.util.concurrent.TimeUnit;

/**
 * A thread synchronization event that releases one waiter each time it is set, and then returns to
 * the unsignalled state.
 */
public class AutoResetEvent
{
	private final Object _mutex = new Object();
	private boolean _signalled;
	private boolean _destroyed;

	/**
	 * @param initiallySignaled
	 *            Value indicating whether the event is initially signalled.
	 */
	public AutoResetEvent(boolean initiallySignaled)
	{
		_signalled = initiallySignaled;
	}

	/**
	 * Waits until the event is set, then resets it.
	 */
	public void waitOne() throws InterruptedException
	{
		synchronized (_mutex)
		{
			while (!_signalled && !_destroyed)
			{
				_mutex.wait();
			}
			_signalled = false;
		}
	}

	/**
	 * Waits until the event is set or the timeout passes; a set event is reset.
	 * 
	 * @return true if the event was set, otherwise false.
	 */
	public boolean waitOne(int timeout, TimeUnit timeUnit) throws InterruptedException
	{
		long deadline = System.nanoTime() + timeUnit.toNanos(timeout);
		synchronized (_mutex)
		{
			while (!_signalled && !_destroyed)
			{
				long remaining = deadline - System.nanoTime();
				if (remaining <= 0)
				{
					return false;
				}
				TimeUnit.NANOSECONDS.timedWait(_mutex, remaining);
			}
			boolean signalled = _signalled;
			_signalled = false;
			return signalled;
		}
	}

	/**
	 * Sets the event, releasing one waiter.
	 */
	public void set()
	{
		synchronized (_mutex)
		{
			_signalled = true;
			_mutex.notify();
		}
	}

	/**
	 * Releases every waiter for good: the event is no longer used.
	 */
	public void destroy()
	{
		synchronized (_mutex)
		{
			_destroyed = true;
			_mutex.notifyAll();
		}
	}
}
