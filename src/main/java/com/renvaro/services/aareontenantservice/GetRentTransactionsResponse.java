/*
 * Holds the reply to the rent-transactions call. addMapping must run on the envelope before
 * parsing: it binds the reply element to this class, and the result element to
 * RentTransactionCollection with a dedicated serializer. The decoded list arrives through
 * setProperty. getRentTransactions hands it out and creates an empty list if nothing has arrived,
 * so callers never receive null.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class GetRentTransactionsResponse extends WcfResponseBase
{
	private static final String MappingName = "GetRentTransactionsResponse";

	private static final int _count = 1;

	private static final String GetRentTransactionsResultPropertyName = "GetRentTransactionsResult";

	/**
	 * Static and shared, so every envelope given this mapping reuses the same serializer for the
	 * result element.
	 */
	private static final RentTransactionCollectionSerializer _serializer = new RentTransactionCollectionSerializer(
			"http://tempuri.org/", GetRentTransactionsResultPropertyName);

	public static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping("http://tempuri.org/", MappingName, GetRentTransactionsResponse.class);
		envelope.addMapping("http://tempuri.org/", GetRentTransactionsResultPropertyName, RentTransactionCollection.class, _serializer);
	}

	private List<RentTransaction> _rentTransactions;

	public GetRentTransactionsResponse()
	{
		super(MappingName);
	}

	@Override
	public Object getProperty(int index)
	{
		// Every index returns the same list; before any value arrives it is null here, unlike
		// getRentTransactions.
		return _rentTransactions;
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
			info.name = GetRentTransactionsResultPropertyName;
			info.type = RentTransactionCollection.class;
			break;
		}
	}

	public List<RentTransaction> getRentTransactions()
	{
		if (_rentTransactions == null)
		{
			_rentTransactions = new ArrayList<RentTransaction>();
		}
		return _rentTransactions;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value)
	{
		// A null result becomes an empty list rather than staying null.
		if (value == null)
		{
			_rentTransactions = new ArrayList<RentTransaction>();
		}
		else
		{
			// The cast is unchecked. A value that is not a List throws ClassCastException here,
			// while a list of another element type only fails when an element is read as a
			// RentTransaction.
			_rentTransactions = (List<RentTransaction>) value;
		}
	}
}
