package com.renvaro.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List utilities.
 */
public final class ListUtility
{
	/**
	 * Returns the first element of the sequence.
	 * 
	 * @param <T>
	 *            Underlying sequence type.
	 * @param source
	 *            The list.
	 * @return The first element in the specified list or, if the sequence contains no elements, a {@code null} reference.
	 */
	public static <T> T firstOrDefault(List<T> source)
	{
		Guard.argumentNotNull(source, "source");
		
		if (source.size() == 0)
		{
			return null;
		}
		
		// An empty list also gives null, so a null result cannot tell an empty list from a null
		// first element.
		return source.get(0);
	}
	
	/**
	 * Returns the first element of the sequence that satisfies a condition.
	 * 
	 * @param <T>
	 *            Underlying sequence type.
	 * @param source
	 *            The list.
	 * @param predicate
	 *            A function to test each element for a condition.
	 * @return The first element in the list that passes the test in the specified predicate function or, if no such element is found, a {@code null} reference.
	 */
	public static <T> T firstOrDefault(List<T> source, Function1<T, Boolean> predicate)
	{
		Guard.argumentNotNull(source, "source");
		Guard.argumentNotNull(predicate, "predicate");
		
		for (T t : source)
		{
			// A null Boolean from the predicate throws NullPointerException on unboxing.
			if (predicate.execute(t))
			{
				return t;
			}
		}
		
		return null;
	}
	
	/**
	 * Determines whether a sequence contains any elements.
	 * 
	 * @param <TSource>
	 *            Underlying sequence type.
	 * @param source
	 *            The list.
	 * @param predicate
	 *            A function to test each element for a condition.
	 * @return Returns true if any element in the list passes the specified predicate; otherwise, false.
	 */
	public static <TSource> boolean any(List<TSource> source, Function1<TSource, Boolean> predicate)
	{
		// An empty list gives false; a null source or predicate throws NullPointerException from
		// the loop.
		for (TSource item : source)
		{
			if (predicate.execute(item))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the last element of the list, if any. Otherwise returns a null reference.
	 * 
	 * @param <T>
	 *            Underlying type.
	 * @param source
	 *            The list.
	 * @return The last element of the list, if any. Otherwise returns a null reference.
	 */
	public static <T> T lastOrDefault(List<T> source)
	{
		Guard.argumentNotNull(source, "source");
		
		if (source.size() == 0)
		{
			return null;
		}
		
		// The last index is size - 1; a three-element list returns the element at index 2.
		return source.get(source.size() - 1);
	}
	
	/**
	 * Removes all items from the source collection that meet a predicate.
	 * 
	 * @param <TSource>
	 *            Underlying sequence type.
	 * @param source
	 *            The list.
	 * @param predicate
	 *            A function to test each element for a condition.
	 * @return The number of items removed.
	 */
	public static <TSource> int removeWhere(List<TSource> source, Function1<TSource, Boolean> predicate)
	{
		int numberOfItemsRemoved = 0;
		
		// Removing through the iterator avoids the ConcurrentModificationException that
		// source.remove would cause inside the loop; the list must support Iterator.remove.
		for (Iterator<TSource> iterator = source.iterator(); iterator.hasNext();)
		{
			TSource item = iterator.next();
			
			if (predicate.execute(item).booleanValue())
			{
				iterator.remove();
				numberOfItemsRemoved++;
			}
		}
		
		return numberOfItemsRemoved;
	}
	
	/**
	 * @param <TSource>
	 *            Underlying sequence type.
	 * @param <TResult>
	 *            Underlying selected object type.
	 * @param source
	 *            The list.
	 * @param selector
	 *            {@link Function1} to execute.
	 * @return {@link List} containing selected objects.
	 */
	public static <TSource, TResult> List<TResult> select(List<TSource> source, Function1<TSource, TResult> selector)
	{
		// The result is a new list in source order with one entry per source item, nulls from the
		// selector included.
		List<TResult> selectedObjects = new ArrayList<TResult>();
		
		for (TSource object : source)
		{
			selectedObjects.add(selector.execute(object));
		}
		
		return selectedObjects;
	}
	
	/**
	 * Produces the set union of two sequences using the default equality comparer.
	 * 
	 * @param <T>
	 *            Underlying sequence type.
	 * @param first
	 *            A list whose distinct elements form the first set for the union.
	 * @param second
	 *            A list whose distinct elements form the second set for the union.
	 * @return A list that contains the elements from both input sequences, excluding duplicates.
	 */
	public static <T> List<T> union(List<T> first, List<T> second)
	{
		// Items from both lists are checked, so first [a, a] with second [a, b, b] gives [a, b].
		List<T> result = new ArrayList<T>();
		
		for (T currentElement : first)
		{
			if (!result.contains(currentElement))
			{
				result.add(currentElement);
			}
		}
		
		for (T currentElement : second)
		{
			if (!result.contains(currentElement))
			{
				result.add(currentElement);
			}
		}
		
		return result;
	}
}
