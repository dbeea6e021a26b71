/*
 * Immutable pair of a string name and a string value, fixed at construction. Nulls are stored as
 * given.
 */
package com.renvaro.business.forms;

public class NameValuePair {

	private final String _name;
	private final String _value;

	public NameValuePair(String name, String value) {
		_name = name;
		_value = value;
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}
}
