package com.renvaro.common;

import java.util.concurrent.TimeUnit;

/**
 * Decides how long to wait between attempts.
 */
public interface IWaitStrategy
{
	int getLastWaitTime();

	int getNextWaitTime();

	int getWaitTime();

	TimeUnit getWaitTimeUnit();

	void reset();
}
