package com.renvaro.common;

/**
 * A function of one argument.
 */
public interface Function1<T, TResult>
{
	TResult execute(T arg);
}
