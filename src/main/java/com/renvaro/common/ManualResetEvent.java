package com.renvaro.common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A thread synchronization event that allows multiple waiters.
 */
public class ManualResetEvent
{
	/**
	 * Volatile so that waiting and setting threads see the latch that reset puts in place.
	 */
	private volatile CountDownLatch	event;
	private final Integer	mutex	= -1;
	
	/**
	 * Initializes a new instance of the {@link ManualResetEvent}.
	 * 
	 * @param initiallySignaled
	 *            Value indicating whether the event is initially signaled.
	 */
	public ManualResetEvent(boolean initiallySignaled)
	{
		if (initiallySignaled)
		{
			// A zero count makes await return at once, which is the signaled state.
			event = new CountDownLatch(0);
		}
		else
		{
			event = new CountDownLatch(1);
		}
	}
	
	/**
	 * Get a value indicating whether the event is signalled.
	 * 
	 * @return Value indicating whether the event is signalled.
	 */
	public boolean isSignalled()
	{
		return event.getCount() == 0;
	}
	
	/**
	 * Cause the thread to wait on <see cref="event" /> until it is set.
	 * 
	 * @throws InterruptedException 
	 */
	public void waitOne() throws InterruptedException
	{
		event.await();
	}
	
	/**
	 * Cause the thread to wait on <see cref="event" /> until it is set, or the timeout occurs.
	 * 
	 * @param timeout
	 *            The number of units of <paramref name="timeUnit" /> to wait before returning.
	 * @param timeUnit
	 *            The {@link TimeUnit} of <paramref name="timeout" />.
	 * @return true if the <see cref="event" /> is set, otherwise false.
	 * @throws InterruptedException
	 */
	public boolean waitOne(int timeout, TimeUnit timeUnit) throws InterruptedException
	{
		// Returns false if the timeout passes before the event is set.
		return event.await(timeout, timeUnit);
	}
	
	/**
	 * Reset <see cref="event" />.
	 */
	public void reset()
	{
		synchronized (mutex)
		{
			// Only a signaled latch is replaced; replacing an unsignaled one would leave threads
			// already waiting on it blocked forever.
			if (event.getCount() == 0)
			{
				event = new CountDownLatch(1);
			}
		}
	}
	
	/**
	 * Set <see cref="event" />.
	 */
	public void set()
	{
		// Counting down a zero count does nothing, so repeated set calls have no further effect.
		event.countDown();
	}
}
