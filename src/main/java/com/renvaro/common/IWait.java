package com.renvaro.common;

/**
 * A wait between attempts, timed by an {@link IWaitStrategy}.
 */
public interface IWait
{
	void doWait();

	IWaitStrategy getStrategy();

	void close();
}
