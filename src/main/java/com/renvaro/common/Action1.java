package com.renvaro.common;

/**
 * A method that takes one argument and returns nothing.
 */
public interface Action1<T>
{
	void run(T arg);
}
