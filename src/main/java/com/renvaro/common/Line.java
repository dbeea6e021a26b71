package com.renvaro.common;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A line.
 */
public class Line implements List<Point>
{
	/**
	 * Every List method delegates to this list, so a line is an ordered, index-addressable
	 * sequence of points in which duplicates and nulls are allowed.
	 */
	private ArrayList<Point>	_points;
	
	/**
	 * Initializes a new instance of the {@link Line} class.
	 */
	public Line()
	{
		_points = new ArrayList<Point>();
	}
	
	/**
	 * Initializes a new instance of the {@link Line} class.
	 * 
	 * @param points
	 *            The points.
	 */
	public Line(List<Point> points)
	{
		this();
		
		// Each point is copied into a new Point, so later changes to the source points do not
		// alter this line; a null list or null element throws NullPointerException.
		for (Point point : points)
		{
			_points.add(new Point(point.x, point.y));
		}
	}
	
	/**
	 * Initialises a new instance of the {@link Line} class.
	 * 
	 * @param line The {@link Line} from which to initialise.
	 */
	public Line(Line line)
	{
		// Copies the other line's points, so the two lines share no Point instances afterwards.
		this(line.getPoints());
	}
	
	/**
	 * @see java.util.List#add(java.lang.Object)
	 */
	@Override
	public boolean add(Point object)
	{
		// Unlike the copying constructors, the caller's Point is stored as is, so later changes to
		// it show in the line.
		return _points.add(object);
	}
	
	/**
	 * @see java.util.List#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends Point> collection)
	{
		return _points.addAll(collection);
	}
	
	/**
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	@Override
	public void add(int location, Point object)
	{
		_points.add(location, object);
	}
	
	/**
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	@Override
	public boolean addAll(int location, Collection<? extends Point> collection)
	{
		return _points.addAll(location, collection);
	}
	
	/**
	 * @see java.util.List#clear()
	 */
	@Override
	public void clear()
	{
		_points.clear();
	}
	
	/**
	 * @see java.util.List#contains(java.lang.Object)
	 */
	@Override
	public boolean contains(Object object)
	{
		return _points.contains(object);
	}
	
	/**
	 * @see java.util.List#containsAll(java.util.Collection)
	 */
	@Override
	public boolean containsAll(Collection<?> collection)
	{
		return _points.containsAll(collection);
	}
	
	/**
	 * @see java.util.List#get(int)
	 */
	@Override
	public Point get(int location)
	{
		return _points.get(location);
	}
	
	/**
	 * Gets point at the end of the line.
	 * 
	 * @return Point at the end of the line.
	 */
	public Point getEndingPoint()
	{
		// Returns null for an empty line instead of throwing.
		return ListUtility.lastOrDefault(_points);
	}
	
	/**
	 * Gets the the number of points in the line.
	 * 
	 * @return The number of points in the line.
	 */
	public short getNumberOfPoints()
	{
		// Counts above 32767 wrap when cast to short; 32768 points gives -32768.
		return (short) _points.size();
	}
	
	/**
	 * Gets the points in the line.
	 * 
	 * @return Points in the line.
	 */
	public List<Point> getPoints()
	{
		// Returns the backing list itself, so changes made through it change this line.
		return _points;
	}
	
	/**
	 * Gets point at the start of the line.
	 * 
	 * @return Point at the start of the line.
	 */
	public Point getStartingPoint()
	{
		// Returns null for an empty line instead of throwing.
		return ListUtility.firstOrDefault(_points);
	}
	
	/**
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	@Override
	public int indexOf(Object object)
	{
		return _points.indexOf(object);
	}
	
	/**
	 * @see java.util.List#isEmpty()
	 */
	@Override
	public boolean isEmpty()
	{
		return _points.isEmpty();
	}
	
	/**
	 * @see java.util.List#iterator()
	 */
	@Override
	public Iterator<Point> iterator()
	{
		return _points.iterator();
	}
	
	/**
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	@Override
	public int lastIndexOf(Object object)
	{
		return _points.lastIndexOf(object);
	}
	
	/**
	 * @see java.util.List#listIterator()
	 */
	@Override
	public ListIterator<Point> listIterator()
	{
		return _points.listIterator();
	}
	
	/**
	 * @see java.util.List#listIterator(int)
	 */
	@Override
	public ListIterator<Point> listIterator(int location)
	{
		return _points.listIterator(location);
	}
	
	/**
	 * @see java.util.List#remove(int)
	 */
	@Override
	public Point remove(int location)
	{
		return _points.remove(location);
	}
	
	/**
	 * @see java.util.List#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(Object object)
	{
		return _points.remove(object);
	}
	
	/**
	 * @see java.util.List#removeAll(java.util.Collection)
	 */
	@Override
	public boolean removeAll(Collection<?> collection)
	{
		return _points.removeAll(collection);
	}
	
	/**
	 * Resets the line.
	 */
	public void reset()
	{
		_points.clear();
	}
	
	/**
	 * @see java.util.List#retainAll(java.util.Collection)
	 */
	@Override
	public boolean retainAll(Collection<?> collection)
	{
		return _points.retainAll(collection);
	}
	
	/**
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	@Override
	public Point set(int location, Point object)
	{
		return _points.set(location, object);
	}
	
	/**
	 * @see java.util.List#size()
	 */
	@Override
	public int size()
	{
		return _points.size();
	}
	
	/**
	 * @see java.util.List#subList(int, int)
	 */
	@Override
	public List<Point> subList(int start, int end)
	{
		// The sub-list is a view of this line; structural changes to the line invalidate it.
		return _points.subList(start, end);
	}
	
	/**
	 * Adds the specified point.
	 * 
	 * @param point
	 *            Point to add.
	 */
	public void addPoint(Point point)
	{
		// Goes through add, so a subclass overriding add also changes addPoint.
		add(point);
	}
	
	/**
	 * Adds the specified point.
	 * 
	 * @param x
	 *            X ordinate.
	 * @param y
	 *            Y ordinate.
	 */
	public void addPoint(int x, int y)
	{
		addPoint(new Point(x, y));
	}
	
	/**
	 * @see java.util.List#toArray()
	 */
	@Override
	public Object[] toArray()
	{
		return _points.toArray();
	}
	
	/**
	 * @see java.util.List#toArray(T[])
	 */
	@Override
	public <T> T[] toArray(T[] array)
	{
		return _points.toArray(array);
	}
}
