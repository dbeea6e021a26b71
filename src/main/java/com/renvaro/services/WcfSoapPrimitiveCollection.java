/*
 * Holds SOAP primitive items inside a SOAP object so ksoap2 can treat it both as a java.util.List
 * and as an indexed property bag. Every List method and every property method (getProperty,
 * getPropertyCount, getPropertyInfo, setProperty) works on the same copy-on-write list, so the two
 * views agree. Subclasses supply the item element name and item class. The item namespace is a
 * fixed value unless a subclass overrides getItemNamespace.
 */
package com.renvaro.services;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ksoap2.serialization.PropertyInfo;

@SuppressWarnings("serial")
public abstract class WcfSoapPrimitiveCollection<TObject extends WcfSoapPrimitive<?>> extends
		WcfSoapObject implements List<TObject> {

	/**
	 * Each mutation copies the backing array, so an iterator sees the list as it was when it was
	 * created and never throws ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<TObject> _items = new CopyOnWriteArrayList<TObject>();

	public WcfSoapPrimitiveCollection(String name) {
		super(name);
	}
	
	public boolean addAll(Collection<? extends TObject> items) {
		return _items.addAll(items);
	}
	
	public ListIterator<TObject> listIterator() {
		return _items.listIterator();
	}
	
	public boolean addAll(int index, Collection<? extends TObject> items) {
		return _items.addAll(index, items);
	}
	
	public WcfSoapPrimitiveCollection(String namespace, String name) {
		super(namespace, name);
	}

	public boolean add(TObject item) {
		return _items.add(item);
	}

	public TObject get(int index) {
		return _items.get(index);
	}
	
	public ListIterator<TObject> listIterator(int index) {
		return _items.listIterator(index);
	}
	
	public TObject remove(int index) {
		return _items.remove(index);
	}

	/**
	 * Replaces the empty list from the field initialiser with a copy of items, so later changes to
	 * the caller's list do not show here; a null items throws NullPointerException.
	 */
	public WcfSoapPrimitiveCollection(String name, List<TObject> items) {
		this(name);
		_items = new CopyOnWriteArrayList<TObject>(items);
	}

	public boolean remove(Object object) {
		return _items.remove(object);
	}

	public WcfSoapPrimitiveCollection(String namespace, String name,
			List<TObject> items) {
		this(namespace, name);
		_items = new CopyOnWriteArrayList<TObject>(items);
	}
	
	public void add(int index, TObject item) {
		_items.add(index, item);
	}
	
	public TObject set(int index, TObject item) {
		return _items.set(index, item);
	}

	@SuppressWarnings("unchecked")
	public TObject[] toArray() {
		TObject[] a = (TObject[]) (Array.newInstance(getItemType(),
				_items.size()));
		return _items.toArray(a);
	}
	
	public <T> T[] toArray(T[] array) {
		return _items.toArray(array);
	}

	public void clear() {
		_items.clear();
	}

	public boolean contains(Object object) {
		return _items.contains(object);
	}

	public boolean containsAll(Collection<?> collection) {
		return _items.containsAll(collection);
	}

	abstract public String getItemName();

	public String getItemNamespace() {
		return "http://tempuri.org/";
	}

	abstract public Class<? extends WcfSoapPrimitive<?>> getItemType();

	public Object getProperty(int index) {
		return _items.get(index);
	}

	public int getPropertyCount() {
		return _items.size();
	}

	/**
	 * Every index gets the same info: the item name, item namespace and declared item class;
	 * properties is not read.
	 */
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		info.name = getItemName();
		info.namespace = getItemNamespace();
		info.type = getItemType();
	}

	public int indexOf(Object object) {
		return _items.indexOf(object);
	}

	public boolean isEmpty() {
		return _items.isEmpty();
	}

	public Iterator<TObject> iterator() {
		return _items.iterator();
	}

	public int lastIndexOf(Object object) {
		return _items.lastIndexOf(object);
	}

	public boolean removeAll(Collection<?> collection) {
		return _items.removeAll(collection);
	}

	public boolean retainAll(Collection<?> collection) {
		return _items.retainAll(collection);
	}

	/**
	 * A value that is not a WcfSoapPrimitive is stored as null rather than rejected. With 3 items,
	 * index 1 overwrites, index 3 appends a fourth, and index 5 throws IndexOutOfBoundsException
	 * from add.
	 */
	public void setProperty(int index, Object value) {
		@SuppressWarnings("unchecked")
		TObject primitive = (TObject) ((value instanceof WcfSoapPrimitive<?>) ? value
				: null);

		if (index < _items.size()) {
			_items.set(index, primitive);
		} else {
			_items.add(index, primitive);
		}
	}
	
	public int size() {
		return _items.size();
	}

	public List<TObject> subList(int start, int end) {
		return _items.subList(start, end);
	}
}
