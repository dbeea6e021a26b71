/*
 * Wraps one Thread that calls an Action repeatedly while a running flag, guarded by _lock, stays
 * true. start creates a ManualResetEvent, sets the flag and starts the thread, and the thread sets
 * the event in a finally block when its loop ends. kill clears the flag and, unless it is called
 * from the worker itself, joins with a timeout. isAlive combines the flag with a non-blocking poll
 * of the event.
 */
package com.renvaro.utilities;

import com.renvaro.common.Action;
import com.renvaro.common.ManualResetEvent;
import com.renvaro.services.logging.LogSeverity;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;

public class WorkerThread implements Closeable
{
	private Action _threadMethod;
	private Thread _thread;
	private boolean _running;
	/**
	 * Guards _running and _threadEndedEvent, which are read and written from both the worker and
	 * its callers.
	 */
	private Object _lock;
	private ManualResetEvent _threadEndedEvent;
	
	public boolean getRunning()
	{
		synchronized(_lock)
		{
			return _running;
		}
	}
	
	public void setRunning(boolean value)
	{
		synchronized(_lock)
		{
			_running = value;
		}
	}
	
	public String getName()
	{
		return _thread.getName();
	}
	
	public ManualResetEvent getThreadTerminatedHandle()
	{
		return _threadEndedEvent;
	}
	
	/**
	 * Returns true while the flag is set. Once the flag is cleared, it returns true only until the
	 * worker sets the event; with no event, meaning never started or already closed, it returns
	 * false.
	 */
	public boolean isAlive()
	{
		synchronized(_lock)
		{
			if (_running)
				return true;
			
			try
			{
				if (_threadEndedEvent == null)
					return false;
			
				// A zero timeout turns the wait into a poll, so isAlive never blocks.
				boolean result = _threadEndedEvent.waitOne(0, TimeUnit.MILLISECONDS);
				if (result == false)
					return true;
			}
			catch(InterruptedException ex)
			{
				return false;
			}
			
			return false;
		}
	}
	
	/**
	 * Compares the calling thread with the worker by hashCode.
	 */
	public boolean isCurrentThread()
	{
		int currentThread = Thread.currentThread().hashCode();
		return currentThread == _thread.hashCode();
	}
	
	/**
	 * If isAlive is false, for example because start was never called, both join overloads return
	 * at once instead of joining.
	 */
	public void join() throws InterruptedException
	{
		if (isAlive())
			_thread.join();
	}

	public void join(int milliseconds) throws InterruptedException
	{
		if (isAlive())
			_thread.join(milliseconds);
	}

	public void kill()
	{
		kill(Integer.MAX_VALUE);
	}
	
	/**
	 * Called from inside the worker, it only clears the flag, so the loop exits after the current
	 * run, because joining itself would wait forever.
	 */
	public void kill(int millisecondsWaitForKill)
	{
		EventLog.addLogEntry(LogSeverity.Trace, String.format("WorkerThread: Kill called on '%1$s' waiting for %2$dms", _thread.getName(), millisecondsWaitForKill));
		if (isAlive())
		{
			EventLog.addLogEntry(LogSeverity.Trace, "WorkerThread: thread alive on kill");
			setRunning(false);
			if (isCurrentThread() == false)
			{
				EventLog.addLogEntry(LogSeverity.Trace, "WorkerThread: Calling Thread.Join");
				try
				{
					_thread.join(millisecondsWaitForKill);
				}
				catch(InterruptedException ex)
				{
					// interrupted while waiting for the thread to end - keep the interrupt status for the caller
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	
	/**
	 * The thread is created here but not started; start may be called only once, because
	 * Thread.start throws IllegalThreadStateException on a second call.
	 */
	public WorkerThread(Action target)
	{
		_lock = new Object();
		_running = false;
		_threadMethod = target;
		
		_thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// do-while runs the action at least once, and a cleared flag takes effect only
					// after the current run returns.
					do
					{
						_threadMethod.run();
					} while (getRunning() == true);
				}
				finally
				{
					// The finally block signals the event even when the action throws, so waiters
					// on getThreadTerminatedHandle are released.
					synchronized(_lock)
					{
						if (_threadEndedEvent != null)
							_threadEndedEvent.set();
					}
				}
			}
		});
	}

	public WorkerThread(Action target, boolean startRunning, String threadName)
	{
		// When startRunning is true, the thread is already started before it is renamed.
		this(target, startRunning);
		_thread.setName(threadName);
	}

	public WorkerThread(Action target, boolean startRunning)
	{
		this(target);
		if (startRunning)
			start();
	}

	public WorkerThread(Action target, String threadName)
	{
		this(target);
		_thread.setName(threadName);
	}

	public void start()
	{
		synchronized(_lock)
		{
			// The event is created before the thread starts, so the worker's finally block always
			// finds one to set unless close clears it first.
			_threadEndedEvent = new ManualResetEvent(false);
			_running = true;
			_thread.start();
		}
	}

	@Override
	public void close()
	{
		this.kill();
		
		synchronized(_lock)
		{
			if (_threadEndedEvent != null)
			{
               	_threadEndedEvent = null;
			}
		}
	}
}
