/*
 * A serializable list of SOAP objects. It implements List by delegating to a copy-on-write list
 * and shows the same items to ksoap2 as indexed properties. Every item is described with the
 * element name, namespace and type given by the item accessors. Reads and iteration see a
 * snapshot, so the list can be read while another thread changes it, at the cost of copying the
 * array on every write.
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

public abstract class WcfSoapObjectCollection<TObject extends WcfSoapObject> extends WcfSoapObject implements List<TObject> {

    /**
     * The constructors that take an initial list replace this with a fresh copy, so later changes
     * to that list do not reach this one.
     */
    private CopyOnWriteArrayList<TObject> _items = new CopyOnWriteArrayList<TObject>();

    public WcfSoapObjectCollection(String mappingName) {
        super(mappingName);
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

    public TObject get(int index) {
        return _items.get(index);
    }

    public ListIterator<TObject> listIterator(int index) {
        return _items.listIterator(index);
    }

    public TObject remove(int index) {
        return _items.remove(index);
    }

    public TObject set(int index, TObject element) {
        return _items.set(index, element);
    }

    /**
     * Builds the array with getItemType as its runtime component type, so the result can be cast
     * to the concrete item array type.
     */
    public TObject[] toArray() {
        @SuppressWarnings("unchecked")
        TObject[] arr = (TObject[]) Array.newInstance(getItemType(), _items.size());
        return _items.toArray(arr);
    }

    public WcfSoapObjectCollection(String namespace, String mappingName) {
        super(namespace, mappingName);
    }

    public boolean add(TObject item) {
        return _items.add(item);
    }

    public boolean remove(Object object) {
        return _items.remove(object);
    }

    public void add(int index, TObject element) {
        _items.add(index, element);
    }

    public <T> T[] toArray(T[] array) {
        return _items.toArray(array);
    }

    public WcfSoapObjectCollection(String namespace, String mappingName, List<TObject> items) {
        this(namespace, mappingName);
        _items = new CopyOnWriteArrayList<TObject>(items);
    }

    public WcfSoapObjectCollection(String mappingName, List<TObject> items) {
        this(mappingName);
        _items = new CopyOnWriteArrayList<TObject>(items);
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

    /**
     * Subclasses whose items live in another namespace override this; the default matches
     * DefaultNamespace.
     */
    public String getItemNamespace() {
        return WcfSoapObject.DefaultNamespace;
    }

    abstract public Class<? extends WcfSoapObject> getItemType();

    @Override
    public Object getProperty(int index) {
        return _items.get(index);
    }

    @Override
    public int getPropertyCount() {
        return _items.size();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // Every index reports the same item name, namespace and type, so each item is described as
        // the same kind of element.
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

    @SuppressWarnings("unchecked")
    @Override
    public void setProperty(int index, Object value) {
        // Values that are not a WcfSoapObject are stored as null. An index below the size replaces
        // an item; any other index inserts. With 2 items, index 0 replaces the first and index 2
        // appends, while index 3 throws IndexOutOfBoundsException.
        TObject wcfsoapObject = null;
        if (value instanceof WcfSoapObject) {
            wcfsoapObject = (TObject) value;
        }
        
        if (index < _items.size()) {
            _items.set(index,  wcfsoapObject);
        } else {
            _items.add(index,  wcfsoapObject);
        }
    }

    public int size() {
        return _items.size();
    }

    /**
     * Returns a view backed by the list. If the list is changed by other means afterwards, the
     * view throws ConcurrentModificationException.
     */
    public List<TObject> subList(int start, int end) {
        return _items.subList(start, end);
    }
    
}
