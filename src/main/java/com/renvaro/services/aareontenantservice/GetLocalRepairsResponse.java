/*
 * Receives the reply to the local-repairs call. addMapping registers this class for the reply
 * element, and RepairCollection with its serializer for the result element, so it must run on the
 * envelope before the reply is parsed. The parser then passes the decoded list to setProperty.
 * Callers read the list through getRepairs, which never returns null.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class GetLocalRepairsResponse extends WcfResponseBase
{
	private static final String MappingName = "GetLocalRepairsResponse";

	private static final int _count = 1;

	private static final String GetLocalRepairsResultPropertyName = "GetLocalRepairsResult";

	/**
	 * One serializer, built once with the namespace and the result element name, is shared by
	 * every instance and every envelope this mapping is added to.
	 */
	private static final RepairCollectionSerializer _serializer = new RepairCollectionSerializer("http://tempuri.org/",
			GetLocalRepairsResultPropertyName);

	public static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping("http://tempuri.org/", MappingName, GetLocalRepairsResponse.class);
		envelope.addMapping("http://tempuri.org/", GetLocalRepairsResultPropertyName, RepairCollection.class, _serializer);
	}

	private List<Repair> _repairs;

	public GetLocalRepairsResponse()
	{
		super(MappingName);
	}

	@Override
	public Object getProperty(int index)
	{
		// Ignores the index because there is only one property; the list can still be null before
		// setProperty or getRepairs has run.
		return _repairs;
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
		default:
			info.name = GetLocalRepairsResultPropertyName;
			info.type = RepairCollection.class;
			break;
		}
	}

	public List<Repair> getRepairs()
	{
		if (_repairs == null)
		{
			_repairs = new ArrayList<Repair>();
		}
		return _repairs;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value)
	{
		// A null value becomes an empty list, so callers see an empty result rather than null.
		if (value == null)
		{
			_repairs = new ArrayList<Repair>();
		}
		else
		{
			_repairs = (List<Repair>) value;
		}
	}
}
