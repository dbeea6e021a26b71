package com.renvaro.common;

/**
 * Represents a qualified user name.
 */
public class QualifiedUserName
{
	private String _domain;
	private String _userName;
	
	/**
	 * Initializes a new instance of the {@link QualifiedUserName} class.
	 * 
	 * @param qualifiedUserName
	 *            A user name qualified with a domain.
	 */
	public QualifiedUserName(String qualifiedUserName)
	{
		// parseUserName always assigns both fields; a null argument throws NullPointerException at
		// indexOf.
		_userName = "";
		_domain = "";
		
		parseUserName(qualifiedUserName);
	}
	
	/**
	 * Initializes a new instance of the {@link QualifiedUserName} class.
	 * 
	 * @param userName
	 *            Username not including the domain.
	 * @param domain
	 *            The domain.
	 */
	public QualifiedUserName(String userName, String domain)
	{
		_userName = userName;
		_domain = domain;
	}
	
	/**
	 * Parse the username.
	 * 
	 * @param qualifiedUserName
	 *            A user name qualified with a domain.
	 */
	private void parseUserName(String qualifiedUserName)
	{
		// The backslash form wins and splits at the first backslash: "DOM\bob" gives domain "DOM"
		// and user "bob", and "a\b\c" gives domain "a" and user "b\c".
		int index = qualifiedUserName.indexOf("\\");
		
		if (index >= 0)
		{
			_domain = qualifiedUserName.substring(0, index);
			_userName = qualifiedUserName.substring(index + 1);
		}
		else
		{
			// Splits at the first '@': "bob@dom" gives user "bob" and domain "dom".
			index = qualifiedUserName.indexOf("@");
			
			if (index >= 0)
			{
				_userName = qualifiedUserName.substring(0, index);
				_domain = qualifiedUserName.substring(index + 1);
			}
			else
			{
				// With no separator the whole string is the user name and the domain is empty.
				_userName = qualifiedUserName;
				_domain = "";
			}
		}
	}
	
	/**
	 * Gets the qualified username as a user principal name.
	 * 
	 * @return User principal name.
	 */
	public String asUserPrincipleName()
	{
		// Gives "bob@dom", or just "bob" when the domain is null or empty.
		return StringUtility.isNullOrEmpty(_domain) ? _userName : _userName + '@' + _domain;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof QualifiedUserName)
		{
			QualifiedUserName u = (QualifiedUserName)o;
			
			// Comparison ignores case; a null user name or domain here throws
			// NullPointerException.
			return _userName.equalsIgnoreCase(u.getUserName()) && _domain.equalsIgnoreCase(u.getDomain());
		}
		
		return false;
	}
	
	/**
	 * Determines whether the specified QualifiedUserName Object is equal to the current Object.
	 * 
	 * @param qualifiedUserName
	 *            A user name qualified with a domain.
	 * @return Whether the qualified name is equal to the current object.
	 */
	public boolean equalsUsernameString(String qualifiedUserName)
	{
		// The string is parsed by the same rules, so "DOM\bob" equals "bob@dom".
		return this.equals(new QualifiedUserName(qualifiedUserName));
	}
	
	/**
	 * Gets the domain of the username.
	 * 
	 * @return Domain of the username.
	 */
	public String getDomain()
	{
		return _domain;
	}
	
	/**
	 * Gets the username, not including domain
	 * 
	 * @return Username, not including domain.
	 */
	public String getUserName()
	{
		return _userName;
	}
	
	/**
	 * Determine whether this object has a corresponding domain.
	 * 
	 * @return Whether this object has a corresponding domain.
	 */
	public boolean hasDomain()
	{
		return !StringUtility.isNullOrEmpty(_domain);
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Upper-casing keeps the hash consistent with case-insensitive equals: "dom\Bob" and
		// "DOM\bob" hash alike.
		return toString().toUpperCase().hashCode();
	}
	
	/**
	 * Sets the qualified user name's corresponding domain.
	 * 
	 * @param value
	 *            The qualified user name's corresponding domain.
	 */
	public void setDomain(String value)
	{
		_domain = value;
	}
	
	/**
	 * Sets the qualified user name excluding the domain.
	 * 
	 * @param name
	 *            The user name excluding the domain.
	 */
	public void setUserName(String name)
	{
		_userName = name;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Always the backslash form, whatever form was parsed; "bob@dom" prints as "dom\bob".
		return StringUtility.isNullOrEmpty(_domain) ? _userName : _domain + '\\' + _userName;
	}
}
