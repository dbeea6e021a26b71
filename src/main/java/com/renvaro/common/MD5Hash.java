/*
 * Gives the base class an MD5 digest, throwing if no provider offers MD5.
 */
package com.renvaro.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hashes.
 */
public class MD5Hash extends Hash
{
	public MD5Hash() throws NoSuchAlgorithmException
	{
		super(MessageDigest.getInstance("MD5"));
	}
}
