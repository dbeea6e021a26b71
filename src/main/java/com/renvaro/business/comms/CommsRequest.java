/*
 * Base for queued service requests. Subclasses implement doAction, and action clears the previous
 * outcome, runs it, and marks success unless doAction recorded a failure through sendFailed. A
 * thread can block in waitOne on an AutoResetEvent until endWait or cancel signals it, with an
 * optional millisecond timeout. The _sent, _exception, _cancelled and _canRetry fields together
 * form the outcome read by getSucceeded and getCanRetry. close destroys the wait handle at most
 * once under a lock.
 */
package com.renvaro.business.comms;

import org.joda.time.DateTime;

import android.accounts.OperationCanceledException;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.common.AutoResetEvent;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class CommsRequest implements Closeable
{
	/**
	 * Any timeout at or below this value makes waitOne wait with no limit.
	 */
	public static final int InfiniteTimeout = -1;
	
	private String _name;
	private boolean _sent;
	private boolean _connectOnSend;
	private AutoResetEvent _waitHandle;
	private Throwable _exception;
	private CommsDirection _direction;
	private int _priority;
	private boolean _cancelled;
	private int _timeout;
	private boolean _timedOut;
	private DateTime _createdAt;
	private boolean _waiting;
	/**
	 * Static, so this one lock is shared by every request; close and isClosed on different
	 * requests also wait for each other.
	 */
	private static final Object _closeFlagWaitLock = new Object();
	private boolean _closed;
	private boolean _canRetry;

	public CommsRequest(String name, CommsDirection dir, int priority)
	{
		_waitHandle = new AutoResetEvent(false);
		_name = name;
		_direction = dir;
		_priority = priority;
		_timeout = InfiniteTimeout;
		_createdAt = new DateTime();
	}

	/**
	 * If doAction throws, the exception propagates before sendSucceeded, so _sent stays false and
	 * _exception stays null.
	 */
	public void action() throws OperationCanceledException, AuthenticationException,
			RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, IOException,
			ServiceFaultException, SecurityTokenExpiredException, ServiceCallFailedException, TimeoutException
	{
		_sent = false;
		_exception = null;
		doAction();
		if (_exception == null) sendSucceeded();
	}

	/**
	 * A request that has already been sent cannot be cancelled; otherwise it is flagged and any
	 * thread in waitOne is woken.
	 */
	public void cancel()
	{
		if (_sent) return;
		_cancelled = true;
		endWait();
	}
	
	@Override
	public void close()
	{
		synchronized (_closeFlagWaitLock)
		{
			if (!_closed)
			{
				EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest: Disposing " + getName());
				if (_waitHandle != null) _waitHandle.destroy();
				_closed = true;
			}
		}
	}

	// The service clients (WcfClientBase.invoke) throw the last four without declaring them;
	// CommsScheduler handles each.
	public abstract void doAction() throws OperationCanceledException, AuthenticationException,
		RequestedServiceNotAvailableException, ServiceUnavailableException, InvalidResultException, IOException,
			ServiceFaultException, SecurityTokenExpiredException, ServiceCallFailedException, TimeoutException;

	public void endWait()
	{
		// The event is set even when no thread is waiting; only the flag and the warning depend on
		// _waiting.
		if (_waiting) _waiting = false;
		else EventLog.addLogEntry(LogSeverity.Warning, "Called endWait() on a request that's not waiting - flag will be set anyway");
		_waitHandle.set();
	}

	public boolean getCanRetry() { return _canRetry; }
	public boolean getCancelled() { return _cancelled; }
	public boolean getConnectOnSend() { return _connectOnSend; }
	public DateTime getCreatedAt() { return _createdAt; }
	public CommsDirection getDirection() { return _direction; }
	public Throwable getException() { return _exception; }
	
	public String getName() { return _name; }
	
	public int getPriority() { return _priority; }
	public boolean getSent() { return _sent; }
	/**
	 * A request that was sent counts as failed if it was also cancelled or has an exception
	 * recorded.
	 */
	public boolean getSucceeded() { return _sent && !_cancelled && _exception == null; }

	public boolean getTimedOut() { return _timedOut; }

	public int getTimeout() { return _timeout; }

	public boolean isClosed()
	{
		synchronized (_closeFlagWaitLock)
		{
			return _closed;
		}
	}
	
	public boolean isTaskCompletionRequest()
	{
		return false;
	}
	
	/**
	 * _canRetry is only written here; sendSucceeded leaves whatever value an earlier failure set.
	 */
	public void sendFailed(Throwable exception, boolean canRetry)
	{
		_exception = exception; 
		_canRetry = canRetry;
		_sent = true;
	}

	public void sendSucceeded()
	{
		_exception = null;
		_sent = true;
	}

	public void setConnectOnSend(boolean value) { _connectOnSend = value; }
	public void setPriority(int value) { _priority = value; }
	public void setSent(boolean value) { _sent = value; }
	public void setTimeout(int value) { _timeout = value; }

	public boolean waitOne() throws InterruptedException
	{
		EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest::waitOne() called on " + getClass().getSimpleName());
		boolean signalled = true;
		// A second waiter, or any waiter on a closed request, returns true at once without
		// blocking, as if signalled.
		if (_waiting || isClosed())
		{
			if (!isClosed()) EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest: " + getName() + " asked for wait but is already waiting, so returning");
			else if (!_waiting) EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest: " + getName() + " asked for wait but is closed, so returning");
			
			return signalled;
		}

		_waiting = true;
		EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest::waitOne() stage 2 on " + getClass().getSimpleName());
		// With the default of -1 the wait has no limit; setTimeout(5000) waits up to 5000 ms, and
		// a false result there sets _timedOut.
		if (_timeout <= InfiniteTimeout)
		{
			_waitHandle.waitOne();
		}
		else
		{
			signalled = _waitHandle.waitOne(_timeout, TimeUnit.MILLISECONDS);
		}

		EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest: " + getName() + " exited wait");
		
		if (!signalled)
		{
			_timedOut = true;
			EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest: " + getName() + " timed out");
		}
		
		_waiting = false;
		
		return signalled;
	}
}
