/*
 * Static helpers for file-name extensions, directory creation, listing and deletion, and reading
 * or writing whole files as bytes or text. The extension helpers work on the name or path string,
 * and the File overloads delegate to them. Content copying goes through StreamUtility.copy, with
 * streams closed in finally blocks.
 */
package com.renvaro.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;

public final class FileUtility
{
	private static final char _extensionDelimiter = '.';

	public static File changeExtension(File file, String extension)
	{
		if (file == null)
			return null;

		String path = changeExtension(file.getPath(), extension);

		return new File(path);
	}

	public static String getExtension(File file)
	{
		return getExtension(file.getName());
	}

	public static String getNameWithoutExtension(File file)
	{
		return getNameWithoutExtension(file.getName());
	}

	public static boolean hasExtension(File file)
	{
		return hasExtension(file.getName());
	}

	public static String getExtension(String fileName)
	{
		// The returned extension includes its dot and comes from the last dot: "archive.tar.gz"
		// gives ".gz", and a name with no dot gives "".
		int index = fileName.lastIndexOf(_extensionDelimiter);
		if (index < 0)
			return "";

		return fileName.substring(index);
	}

	public static String getNameWithoutExtension(String fileName)
	{
		if (fileName.indexOf(_extensionDelimiter) >= 0)
			fileName = StringUtility.substringBeforeLast(fileName, _extensionDelimiter);
		return fileName;
	}

	public static boolean hasExtension(String fileName)
	{
		if (StringUtility.isNullOrEmpty(fileName))
			return false;

		int index = fileName.lastIndexOf(_extensionDelimiter);
		// A dot that is the last character does not count, so "file." gives false and "file.txt"
		// gives true.
		return index >= 0 && index != (fileName.length() - 1);
	}

	public static String changeExtension(String file, String newExtension)
	{
		if (StringUtility.isNullOrEmpty(file))
			return null;

		// Strips only when the last dot comes after the last '/' or platform separator, so in
		// "dir.v1/file" the directory's dot is left alone and the new extension is appended.
		if (file.lastIndexOf(_extensionDelimiter) > Math.max(file.lastIndexOf('/'), file.lastIndexOf(File.separatorChar)))
			file = StringUtility.substringBeforeLast(file, _extensionDelimiter);

		// The result is the stripped path, a dot and newExtension, so newExtension should be
		// passed without a leading dot.
		return StringUtility.concat(file, Character.toString(_extensionDelimiter), newExtension);
	}

	public static void copy(File src, File dest) throws IOException
	{
		// FileOutputStream replaces any existing content of dest.
		if (!dest.exists())
			dest.createNewFile();

		FileInputStream is = null;
		FileOutputStream os = null;
		try
		{
			is = new FileInputStream(src);
			os = new FileOutputStream(dest);
			StreamUtility.copy(is, os);
		}
		finally
		{
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		}
	}

	public static boolean createDirectoryTree(File dir)
	{
		// An existing regular file stands for its parent directory.
		if (dir.isFile())
			return createDirectoryTree(dir.getParentFile());
		else
		{
			if (!dir.exists())
			{
				// Missing ancestors are created first, working up until an existing one is found.
				// Their results are ignored, so a failure there shows only as a false return from
				// the final mkdir.
				if (!dir.getParentFile().exists())
					createDirectoryTree(dir.getParentFile());

				return dir.mkdir();
			}
		}

		return true;
	}

	public static boolean delete(File file, boolean recursive)
	{
		// File.delete fails on a non-empty directory, so the children are removed first. Their
		// results are ignored, and any leftover child makes the final delete return false. Without
		// recursive, a non-empty directory is not deleted.
		if (file.isDirectory() && recursive)
		{
			File[] files = file.listFiles();
			for (File delFile : files)
			{
				delete(delFile, true);
			}
		}
		return file.delete();
	}

	public static Collection<String> getFileNames(File directory)
	{
		Guard.argumentNotNull(directory, "directory");

		ArrayList<String> fileNames = new ArrayList<String>();

		// A missing path or a non-directory gives an empty list. Only regular files directly
		// inside are listed; subdirectories are neither included nor searched.
		if (directory.exists() && directory.isDirectory())
		{
			for (File file : directory.listFiles())
			{
				if (file.isFile())
					fileNames.add(file.getName());
			}
		}

		return fileNames;
	}

	public static Collection<File> getFiles(File directory)
	{
		Guard.argumentNotNull(directory, "directory");

		ArrayList<File> files = new ArrayList<File>();

		if (directory.exists() && directory.isDirectory())
		{
			for (File file : directory.listFiles())
			{
				if (file.isFile())
					files.add(file);
			}
		}

		return files;
	}

	public static byte[] readAllBytes(File file) throws IOException
	{
		// The entire file is loaded into memory.
		FileInputStream istream = null;
		ByteArrayOutputStream bstream = null;
		try
		{
			istream = new FileInputStream(file);
			bstream = new ByteArrayOutputStream();
			StreamUtility.copy(istream, bstream);
			return bstream.toByteArray();
		}
		finally
		{
			if (bstream != null)
				bstream.close();
			if (istream != null)
				istream.close();
		}
	}

	public static String readAllText(File file) throws IOException
	{
		FileReader reader = null;
		StringWriter writer = null;
		try
		{
			// FileReader decodes with the platform default charset, so text written elsewhere in
			// another encoding may not read back the same.
			reader = new FileReader(file);
			writer = new StringWriter();
			StreamUtility.copy(reader, writer);
			return writer.toString();
		}
		finally
		{
			if (writer != null)
				writer.close();
			if (reader != null)
				reader.close();
		}
	}

	/**
	 * Method to convert a byte array to a file
	 */
	public static void writeAllBytes(File file, byte[] data) throws IOException
	{
		ByteArrayInputStream istream = null;
		FileOutputStream ostream = null;
		try
		{
			istream = new ByteArrayInputStream(data);
			// Any existing content of the file is replaced.
			ostream = new FileOutputStream(file);
			StreamUtility.copy(istream, ostream);
		}
		finally
		{
			if (ostream != null)
				ostream.close();
			if (istream != null)
				istream.close();
		}
	}

	/**
	 * Method to convert a String to a file
	 */
	public static void writeAllText(File file, String data) throws IOException
	{
		StringReader reader = null;
		FileWriter writer = null;
		try
		{
			reader = new StringReader(data);
			// FileWriter encodes with the platform default charset and replaces any existing
			// content.
			writer = new FileWriter(file);
			StreamUtility.copy(reader, writer);
		}
		finally
		{
			if (writer != null)
				writer.close();
			if (reader != null)
				reader.close();
		}
	}
}
