/*
 * Receives the repair-history reply and exposes it as a list of Repair. addMapping binds the reply
 * element to this class. It also maps RepairCollection under this call's own result element name,
 * using a serializer keyed to that name, so it must be applied to the envelope before parsing.
 * setProperty stores the decoded list, and getRepairs returns it, or an empty list if none
 * arrived.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class GetRepairHistoryResponse extends WcfResponseBase
{
	private static final String MappingName = "GetRepairHistoryResponse";

	private static final int _count = 1;

	private static final String GetRepairHistoryResultPropertyName = "GetRepairHistoryResult";

	/**
	 * A separate instance from the local-repairs serializer, because each one is built with a
	 * different result element name.
	 */
	private static final RepairCollectionSerializer _serializer = new RepairCollectionSerializer("http://tempuri.org/",
			GetRepairHistoryResultPropertyName);

	public static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping("http://tempuri.org/", MappingName, GetRepairHistoryResponse.class);
		envelope.addMapping("http://tempuri.org/", GetRepairHistoryResultPropertyName, RepairCollection.class, _serializer);
	}

	private List<Repair> _repairs;

	public GetRepairHistoryResponse()
	{
		super(MappingName);
	}

	@Override
	public Object getProperty(int index)
	{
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
			info.name = GetRepairHistoryResultPropertyName;
			info.type = RepairCollection.class;
			break;
		}
	}

	/**
	 * Creates the list on first access, so a caller that reads before any reply gets an empty,
	 * mutable list.
	 */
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
		if (value == null)
		{
			// A null value gives an empty list, so a missing history reads as no repairs.
			_repairs = new ArrayList<Repair>();
		}
		else
		{
			_repairs = (List<Repair>) value;
		}
	}
}
