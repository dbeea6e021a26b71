package com.renvaro.common;

/**
 * Blocks the calling thread for the time its {@link IWaitStrategy} gives, until the time passes or
 * the wait is cancelled.
 */
public class BlockingWait implements IWait
{
	private final IWaitStrategy _strategy;
	private final Object _mutex = new Object();
	private boolean _cancelled;
	private boolean _closed;

	public BlockingWait(IWaitStrategy strategy)
	{
		Guard.argumentNotNull(strategy, "strategy");
		_strategy = strategy;
	}

	@Override
	public IWaitStrategy getStrategy()
	{
		return _strategy;
	}

	/**
	 * Waits for the strategy's next step. Returns early when cancelled, closed or interrupted; a
	 * cancel only ends the wait under way.
	 */
	@Override
	public void doWait()
	{
		long waitMillis = _strategy.getWaitTimeUnit().toMillis(_strategy.getWaitTime());
		long deadline = System.currentTimeMillis() + waitMillis;
		synchronized (_mutex)
		{
			_cancelled = false;
			try
			{
				long remaining = waitMillis;
				while (!_cancelled && !_closed && remaining > 0)
				{
					_mutex.wait(remaining);
					remaining = deadline - System.currentTimeMillis();
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Ends the wait under way, if any.
	 */
	public void cancel()
	{
		synchronized (_mutex)
		{
			_cancelled = true;
			_mutex.notifyAll();
		}
	}

	/**
	 * Restarts the strategy's steps.
	 */
	public void reset()
	{
		_strategy.reset();
	}

	@Override
	public void close()
	{
		synchronized (_mutex)
		{
			_closed = true;
			_mutex.notifyAll();
		}
	}
}
