package com.renvaro.common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A single MessageDigest is reset and reused on every call, so one instance should not hash on two
 * threads at once.
 */
public abstract class Hash 
{
	public final static String StringEncoding = "UTF-8";
	
	private MessageDigest _hashAlgorithm;

	public Hash(MessageDigest hashAlgorithm)
	{
		_hashAlgorithm = hashAlgorithm;
	}

	/// <summary>
	/// Gets hash string for the content passed in.
	/// </summary>
	/// <param name="inputStream"></param>
	/// <returns>String representation of the hashed content.</returns>
	public String getHash(InputStream inputStream)
	{
		return getHash(getFileContent(inputStream));
	}

	/// <summary>
	/// Gets hash string for the String content passed in.
	/// </summary>
	/// <param name="contentToHash"></param>
	/// <returns>String representation of the hashed content.</returns>
	public String getHash(String contentToHash)
	{
		try
		{
			// Every Java platform supports UTF-8, so the empty-string fallback is not expected to
			// run.
			return getHash(contentToHash.getBytes(StringEncoding));
		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}
	
	/// <summary>
	/// Gets the hash string for the byte array passed in.
	/// </summary>
	/// <param name="referenceData"></param>
	/// <returns>String representation of the hashed content.</returns>
	public String getHash(byte[] referenceData)
	{
		// Reset discards any state left by an earlier call that failed partway, so the digest
		// covers only referenceData.
		_hashAlgorithm.reset();
		_hashAlgorithm.update(referenceData, 0, referenceData.length);
		return ByteArrayStringConverter.toString(_hashAlgorithm.digest());		
	}
	
	/// <summary>
	/// Check two hash strings for a match
	/// </summary>
	/// <param name="referenceData">Original data passed to hash algorithm to calculate provided hash string</param>
	/// <param name="hashString">Hash string to compare against against referenceData passed</param>
	/// <returns>True if referenceData string passed has the same hash as hashString parameter passed</returns>
	public boolean verifyHash(String referenceData, String hashString)
	{
		try
		{
			return verifyHash(referenceData.getBytes(StringEncoding), hashString);
		}
		catch (UnsupportedEncodingException e)
		{
			return false;
		}
	}


	/// <summary>
	/// Check two hash strings for a match
	/// </summary>
	/// <param name="referenceData">Original data passed to hash algorithm to calculate provided hash string</param>
	/// <param name="hashString">Hash string to compare against against referenceData passed</param>
	/// <returns>True if referenceData string passed has the same hash as hashString parameter passed</returns>
	public boolean verifyHash(byte[] referenceData, String hashString)
	{
		return 0 == StringUtility.compare(getHash(referenceData), hashString, true);
	}

	/// <summary>
	/// Check two hash strings for a match
	/// </summary>
	/// <param name="fileInputStream">Original data passed to hash algorithm to calculate provided hash string</param>
	/// <param name="hashString">Hash string to compare against against fileInputStream passed</param>
	/// <returns>True if the content of fileInputStream has the same hash as hashString parameter passed</returns>
	public boolean verifyHash(FileInputStream fileInputStream, String hashString)
	{
		// The stream is read to its end but not closed here; the caller still owns it.
		return 0 == StringUtility.compare(getHash(fileInputStream), hashString, true);
	}

	/**
	 * Reads the stream to its end in memory. A read failure is raised as an unchecked exception
	 * rather than being hashed like empty input.
	 */
	private byte[] getFileContent(InputStream inputStream)
	{
		ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();

		try
		{
			byte[] buffer = new byte[1024 * 8];

			int numBytes = 0;

			// A read that returns 0 stops the loop, just as -1 does at end of stream.
			while ( (numBytes = inputStream.read(buffer)) > 0)
			{
				memoryStream.write(buffer, 0, numBytes);
			}

			return memoryStream.toByteArray();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				memoryStream.close();
			}
			catch (Throwable t2)
			{
			}
		}
	}
}
