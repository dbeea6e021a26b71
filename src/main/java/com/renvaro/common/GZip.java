/*
 * Wraps GZIPOutputStream and GZIPInputStream to convert between byte arrays, in-memory streams and
 * files. Compression goes through the private compressToStream and most byte-array decompression
 * through the private decompressToStream. Text is encoded as UTF-8 by compress(String) and decoded
 * as UTF-8 by getDecompressedString, so the two round-trip. Several decompress entry points reject
 * null input and inputs shorter than four bytes before decoding, while other malformed input fails
 * with an IOException from GZIPInputStream.
 */
package com.renvaro.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GZip
{
	public static byte[] compress(byte[] data) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			compressToStream(baos, data);
		}
		finally
		{
			// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
			// afterwards.
			baos.close();
		}
		return baos.toByteArray();
	}

	public static void compressToFile(File file, File compressFile) throws IOException
	{
		int size = (int) file.length();
		byte[] fileData = new byte[size];
		FileInputStream fis = null;
		int readCount = 0;
		try
		{
			fis = new FileInputStream(file);
			// The whole file is read in one read call into a buffer sized from file.length(). If
			// that call returns fewer bytes, nothing is written and no error is raised.
			readCount = fis.read(fileData);
		}
		finally
		{
			if (fis != null)
				fis.close();
		}

		if (readCount == size)
			compressToFile(fileData, compressFile);
	}

	public static ByteArrayOutputStream compressToStream(byte[] data) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The returned stream already holds the complete GZIP output because the helper closes the
		// GZIP stream, which writes its trailer.
		compressToStream(baos, data);
		return baos;
	}

	public static ByteArrayOutputStream decompress(File zipFile) throws IOException
	{
		Guard.argumentNotNull(zipFile, "source");

		ByteArrayOutputStream bstream = null;
		FileInputStream zipIStream = null;
		GZIPInputStream gzipStream = null;
		try
		{
			zipIStream = new FileInputStream(zipFile);
			gzipStream = new GZIPInputStream(zipIStream);
			bstream = new ByteArrayOutputStream();
			// The whole decompressed content is held in memory. The returned stream was closed in
			// finally, which leaves it readable.
			StreamUtility.copy(gzipStream, bstream);
			return bstream;
		}
		finally
		{
			if (bstream != null)
				bstream.close();
			if (gzipStream != null)
				gzipStream.close();
			if (zipIStream != null)
				zipIStream.close();
		}
	}

	public static void decompressToFile(File source, File destination) throws IOException
	{
		FileInputStream istream = null;
		FileOutputStream ostream = null;
		GZIPInputStream zipIStream = null;
		try
		{
			// The GZIPInputStream constructor reads the header at once, so a non-GZIP source fails
			// here after the destination has already been created or truncated.
			if (!destination.exists())
				destination.createNewFile();

			istream = new FileInputStream(source);
			ostream = new FileOutputStream(destination);
			zipIStream = new GZIPInputStream(istream);
			StreamUtility.copy(zipIStream, ostream);
		}
		finally
		{
			if (zipIStream != null)
				zipIStream.close();
			if (ostream != null)
				ostream.close();
			if (istream != null)
				istream.close();
		}
	}

	public static ByteArrayOutputStream decompressToStream(byte[] data) throws IOException
	{
		Guard.argumentNotNull(data, "compressedData");

		if (data.length < 4)
			throw new IllegalArgumentException("Invalid compressed data.");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		decompressToStream(data, baos);
		return baos;
	}

	private static void compressToStream(OutputStream baos, byte[] data) throws IOException
	{
		GZIPOutputStream gos = null;
		try
		{
			// Closing the GZIP stream finishes compression and writes the trailer; flush alone
			// does not. It also closes the target stream, so callers passing a file stream get it
			// back closed.
			gos = new GZIPOutputStream(baos);
			gos.write(data);
			gos.flush();
		}
		finally
		{
			if (gos != null)
				gos.close();
		}

	}

	private static void decompressToStream(byte[] data, OutputStream baos) throws IOException
	{
		// A null target makes this return without reading the data. The target is not closed here;
		// the caller owns it.
		if (baos != null)
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			GZIPInputStream gzipStream = null;
			try
			{
				gzipStream = new GZIPInputStream(bais);
				StreamUtility.copy(gzipStream, baos);
			}
			finally
			{
				if (gzipStream != null)
					gzipStream.close();
				bais.close();
			}
		}
	}

	public static byte[] compress(String string) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			// UTF-8 is used so that getDecompressedString restores the same text.
			compressToStream(baos, string.getBytes("UTF-8"));
		}
		finally
		{
			baos.close();
		}
		return baos.toByteArray();
	}

	public static void compressToFile(byte[] data, File compressFile) throws IOException
	{
		FileOutputStream fos = null;
		try
		{
			if (!compressFile.exists())
				compressFile.createNewFile();
			// Any existing content is replaced, and fos is already closed by compressToStream by
			// the time flush runs.
			fos = new FileOutputStream(compressFile);
			compressToStream(fos, data);
			fos.flush();
		}
		finally
		{
			if (fos != null)
				fos.close();
		}
	}

	public static byte[] decompress(byte[] compressedData) throws IOException
	{
		Guard.argumentNotNull(compressedData, "compressedData");

		if (compressedData.length < 4)
			throw new IllegalArgumentException("Invalid compressed data.");

		ByteArrayOutputStream bstream = null;
		ByteArrayInputStream bistream = null;
		GZIPInputStream gzipStream = null;
		try
		{
			bistream = new ByteArrayInputStream(compressedData);
			gzipStream = new GZIPInputStream(bistream);
			bstream = new ByteArrayOutputStream();
			StreamUtility.copy(gzipStream, bstream);
			return bstream.toByteArray();
		}
		finally
		{
			if (bstream != null)
				bstream.close();
			if (gzipStream != null)
				gzipStream.close();
			if (bistream != null)
				bistream.close();
		}
	}

	public static void decompressToFile(byte[] data, File destination) throws IOException
	{
		// Unlike the other byte-array decompressors, short input is not checked here and is left
		// to GZIPInputStream.
		Guard.argumentNotNull(data, "fileContent");

		if (!destination.exists())
			destination.createNewFile();

		FileOutputStream ostream = null;
		try
		{
			ostream = new FileOutputStream(destination);
			decompressToStream(data, ostream);
		}
		finally
		{
			if (ostream != null)
				ostream.close();
		}
	}

	public static ByteArrayOutputStream compressFile(File file) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		int size = (int) file.length();
		byte[] data = new byte[size];
		int readCount = 0;
		try
		{
			fis = new FileInputStream(file);
			readCount = fis.read(data);
		}
		finally
		{
			if (fis != null)
				fis.close();
		}

		// As in compressToFile, a short single read leaves the returned stream empty.
		if (readCount == size)
			compressToStream(baos, data);
		return baos;
	}

	public static String getDecompressedString(byte[] data) throws IOException
	{
		Guard.argumentNotNull(data, "compressedData");

		if (data.length < 4)
			throw new IllegalArgumentException("Invalid compressed data.");

		ByteArrayInputStream bais = null;
		GZIPInputStream gzipStream = null;
		try
		{
			bais = new ByteArrayInputStream(data);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			gzipStream = new GZIPInputStream(bais);
			StreamUtility.copy(gzipStream, baos);
			// Decoding as UTF-8 matches compress(String).
			return new String(baos.toByteArray(), "UTF-8");
		}
		finally
		{
			if (gzipStream != null)
				gzipStream.close();
			if (bais != null)
				bais.close();
		}
	}
}
