/*
 * Static helpers that read and write files stored under the configuration scope's location, either
 * as plain text lines or as one XML root element. Each method rebuilds the path from the file name
 * on every call. Any failure reaches the caller as a HelperException that carries only the message
 * of the original exception.
 */
package com.prisavik.sqledge.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * Read and write config. values to a file.
 * The file is located under the configuration scope's location.
 * 
 *
 */
@SuppressWarnings("unchecked")
public class ConfigFileStore
{
	/**
	 * Read configuration from a file and return as text lines
	 */
	public static List readLines(String filename) throws HelperException
	{
		List list = new ArrayList();
		BufferedReader reader = null;
		try
		{
			IScopeContext context = new ConfigurationScope();
			IPath path = context.getLocation().append(filename);
			File file = path.toFile();
			// A missing file is not an error: the caller gets an empty list.
			if (!file.exists())
				return list;
			
			reader = new BufferedReader(new FileReader(file));
			String text = reader.readLine();
			while (text != null)
			{
				list.add(text);
				text = reader.readLine();
			}
			
			reader.close();
			// Setting the reader to null after a normal close stops the finally block from closing
			// it a second time. The same pattern is used for the writers below.
			reader = null;
			
			return list;
		}
		catch (Exception e)
		{
			throw new HelperException(e.getMessage());
		}
		finally
		{
			if (reader != null)
			{
				try 
				{
					reader.close();
				}
				catch (Exception ignore) {}
			}
		}
	}

	/**
	 * Write configuration to a file. Replace if the file exists.
	 */
	public static void writeLines(String filename, List lines) throws HelperException
	{
		PrintWriter writer = null;
		try
		{
			IScopeContext context = new ConfigurationScope();
			IPath path = context.getLocation().append(filename);
			File file = path.toFile();
			if (!file.exists())
				file.createNewFile();
			
			// With null lines the method returns here. A new file stays empty and an existing file
			// keeps its old contents.
			if (lines == null)
				return;
			
			// FileWriter truncates the file, so the new lines replace everything that was there.
			writer = new PrintWriter(new FileWriter(file));
			Iterator iter = lines.iterator();
			while (iter.hasNext())
			{
				String line = (String)iter.next();
				writer.println(line);
			}
			writer.close();
			writer = null;
		}
		catch (Exception e)
		{
			throw new HelperException(e.getMessage());
		}
		finally
		{
			if (writer != null)
			{
				try 
				{
					writer.close();
				}
				catch (Exception ignore) {}
			}
		}
	}
	
	/**
	 * Write xml root element to file
	 */
	public static void writeXml(String filename, XmlElement xml) throws HelperException
	{
		PrintWriter writer = null;
		try
		{
			IScopeContext context = new ConfigurationScope();
			IPath path = context.getLocation().append(filename);
			File file = path.toFile();
			if (!file.exists())
				file.createNewFile();
			
			// The file is overwritten with an XML declaration line followed by the root element's
			// text from toXml(0).
			writer = new PrintWriter(new FileWriter(file));
			// write header
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// write the body
			writer.println(xml.toXml(0));
			writer.close();
			writer = null;
		}
		catch (Exception e)
		{
			throw new HelperException(e.getMessage());
		}
		finally
		{
			if (writer != null)
			{
				try 
				{
					writer.close();
				}
				catch (Exception ignore) {}
			}
		}
	}
	
	/**
	 * Read an xml file and return it as an XmlElement.
	 */
	public static XmlElement readXml(String filename) throws HelperException
	{
		try
		{
			IScopeContext context = new ConfigurationScope();
			IPath path = context.getLocation().append(filename);
			File file = path.toFile();
			// A missing XML file gives null, unlike readLines, which gives an empty list.
			if (!file.exists())
				return null;
			
			XmlDocumentLoader loader = new XmlDocumentLoader();
			loader.loadXMLFile(file);
			String errorMsg = loader.getErrorMessage();
			// A loader error is thrown here, caught below and thrown again with the same message.
			if (errorMsg != null)
				throw new HelperException(errorMsg);
			
			return loader.getRootElement();
		}
		catch (Exception e)
		{
			throw new HelperException(e.getMessage());
		}
	}
}
