package com.renvaro.common;

/**
 * A pair of objects.
 * 
 * @param <T1>
 *            Type of <code>first</code>.
 * @param <T2>
 *            Type of <code>second</code>.
 */
public class Pair<T1, T2>
{
	private T1	_first;
	private T2	_second;
	
	/**
	 * Initializes a new instance of the {@link Pair} class.
	 * 
	 * @param first
	 *            Value of <code>first</code>.
	 * @param second
	 *            Value of <code>second</code>.
	 */
	public Pair(T1 first, T2 second)
	{
		_first = first;
		_second = second;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Null or non-Pair arguments give false.
		boolean equals = false;
		
		if (obj != null)
		{
			try
			{
				// Type arguments are erased, so only a non-Pair throws here; a Pair with other
				// type arguments is compared through its components' equals.
				Pair<T1, T2> pair = (Pair<T1, T2>) obj;
				// Null first or second values are equal only to null.
				equals = NullSafeComparison.isEqual(_first, pair.getFirst())
						&& NullSafeComparison.isEqual(_second, pair.getSecond());
			}
			catch (ClassCastException e)
			{
				// Incorrect types.
			}
		}

		return equals;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		int hash = (_first == null ? 0 : _first.hashCode());
		return 31 * hash + (_second == null ? 0 : _second.hashCode());
	}
	
	/**
	 * Gets the value of the first object.
	 * 
	 * @return Value of the first object.
	 */
	public T1 getFirst()
	{
		return _first;
	}
	
	/**
	 * Gets the value of the second object.
	 * 
	 * @return Value of the second object.
	 */
	public T2 getSecond()
	{
		return _second;
	}
	
	/**
	 * Sets the first object.
	 * 
	 * @param first
	 *            Value of the first object.
	 */
	public void setFirst(T1 first)
	{
		_first = first;
	}
	
	/**
	 * Sets the second object.
	 * 
	 * @param second
	 *            Value of the second object.
	 */
	public void setSecond(T2 second)
	{
		_second = second;
	}
}
