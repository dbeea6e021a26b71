package com.renvaro.common;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * General reflection utilities.
 */
public final class PackageReflector
{
	/**
	 * Gets all classes within a specified package.
	 * 
	 * @param packageValue
	 *            The package to search for classes within.
	 * 
	 * @return A list of classes within the specified package and its sub packages.
	 */
	public static ArrayList<Class> getClasses(Package packageValue) throws IOException
	{
		return PackageReflector.getClasses(packageValue.getName());
	}
	
	/**
	 * Gets all classes within a specified package.
	 * 
	 * @param packageName
	 *            The package name to search for classes within.
	 * 
	 * @return A list of classes within the specified package and its sub packages.
	 */
	public static ArrayList<Class> getClasses(String packageName) throws IOException
	{
		// Uses the calling thread's context class loader, which may differ from the loader of this
		// class.
		return getClasses(Thread.currentThread().getContextClassLoader(), packageName);
	}
	
	/**
	 * Gets all classes within a specified package with a specified {@link ClassLoader}.
	 * 
	 * @param classLoader
	 *            {@link ClassLoader} with a view to the search.
	 * @param packageName
	 *            The package name to search for classes within.
	 * 
	 * @return A list of classes within the specified package and its sub packages.
	 */
	public static ArrayList<Class> getClasses(ClassLoader classLoader, String packageName) throws IOException
	{
		Guard.argumentNotNull(classLoader, "classLoader");
		Guard.argumentNotNullOrEmpty(packageName, "packageName");
		
		// Converts the package name to a resource path, e.g. "com.renvaro.common" becomes
		// "com/renvaro/common".
		String path = packageName.replace('.', '/');
		// Several roots can hold the same package, and every returned URL is searched.
		Enumeration<URL> resources = classLoader.getResources(path);
		ArrayList<Class> classes = new ArrayList<Class>();
		
		while(resources.hasMoreElements())
		{
		    URL resource = resources.nextElement();
		    // Only URLs that map to existing directories are scanned; other paths are skipped by
		    // the exists check in findClasses.
		    File packageRoot = new File(URLDecoder.decode(resource.getFile().replace("+", "%2B"), "UTF-8"));
		    
		    findClasses(packageRoot, packageName, classes, classLoader);
		}
		
		return classes;
	}
	
	private static void findClasses(File packageRoot, String packageName, ArrayList<Class> classes, ClassLoader classLoader)
	{
	    if (false == packageRoot.exists())
	    {
	        return;
	    }
	    
	    File[] files = packageRoot.listFiles();
	    for (File file : files) 
	    {
	        if (file.isDirectory()) 
	        {
	            // Recursing into subdirectories with the extended name is what includes sub
	            // packages.
	            findClasses(file, packageName + "." + file.getName(), classes, classLoader);
	        } 
	        else if (file.getName().endsWith(".class")) 
	        {
	            // "Pair.class" becomes "com.renvaro.common.Pair"; nested classes come through
	            // as "Outer$Inner".
	            String className = packageName + '.' + StringUtility.substringBeforeLast(file.getName(), ".class");
	            
	            try
				{
					// Class.forName uses the loader passed in and runs static initializers;
					// classes it cannot load are left out.
					classes.add(Class.forName(className, true, classLoader));
				}
				catch (ClassNotFoundException e)
				{
					// Unable to load class.
				}
	        }
	    }
	}
}
