/*
 * Reads and writes text and XML files in the Eclipse configuration-scope location, resolving each
 * file name relative to it. Any failure, I/O errors included, is rethrown as SqlException carrying
 * only the original message. The methods that open a stream close it on both the normal and the
 * failing path.
 */
package com.prisavik.sqledge.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.ConfigurationScope;

public class FileStore
{
	/**
	 * A missing file yields an empty list rather than an error, and line terminators are dropped.
	 */
	public static List readLines(String pFileName) throws SqlException
	{
		List result = new ArrayList();
		BufferedReader in = null;
		try
		{
			IPath loc = new ConfigurationScope().getLocation().append(pFileName);
			File f = loc.toFile();
			if (f.exists())
			{
				in = new BufferedReader(new FileReader(f));
				String line = in.readLine();
	
				while (line != null)
				{
					result.add(line);
					line = in.readLine();
				}
	
				// Nulling the reader after a normal close keeps the finally block from closing it
				// a second time.
				in.close();
				in = null;
			}
		}
		catch (Exception ex)
		{
			throw new SqlException(ex.getMessage());
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception ei)
				{
					// ignore
				}
			}
		}

		return result;
	}

	/**
	 * The file is created if absent even when pData is null; with null data the method returns
	 * before a writer is opened, so existing contents stay as they are. Otherwise the file is
	 * overwritten, one element per line, and each element must be a String.
	 */
	public static void writeLines(String pFileName, List pData) throws SqlException
	{
		PrintWriter output = null;
		try
		{
			IPath loc = new ConfigurationScope().getLocation().append(pFileName);
			File f = loc.toFile();
			if (! f.exists())
				f.createNewFile();

			if (pData == null)
				return;

			// FileWriter writes in the platform default encoding, whereas writeXml writes UTF-8.
			output = new PrintWriter(new FileWriter(f));

			Iterator iterator = pData.iterator();			
			while (iterator.hasNext())
			{
				String link = (String)iterator.next();
				output.println(link);
			}
			output.close();
			output = null;
		}			
		catch (Exception ex)
		{
			throw new SqlException(ex.getMessage());
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (Exception e)
				{
					// ignore
				}
			}
		}		
	}

	public static void writeXml(String pFileName, XmlElement pElement) throws SqlException
	{
		PrintWriter output = null;
		try
		{
			IPath loc = new ConfigurationScope().getLocation().append(pFileName);
			File f = loc.toFile();
			if (! f.exists())
				f.createNewFile();

			// Overwrites the file in UTF-8, which matches the encoding declared in the header
			// line.
			output = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
			output.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				
			String xml = pElement.toXml(0);
			output.println(xml);
			output.close();
			output = null;
		}			
		catch (Exception ex)
		{
			throw new SqlException(ex.getMessage());
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (Exception e)
				{
					// ignore
				}
			}
		}		
	}	

	/**
	 * Returns null when the file does not exist. A loader error message becomes a SqlException,
	 * which the catch below wraps again with the same message.
	 */
	public static XmlElement readXml(String pFileName) throws SqlException
	{
		try
		{
			IPath loc = new ConfigurationScope().getLocation().append(pFileName);
			File f = loc.toFile();

			if (! f.exists())
				return null;

			XmlTreeLoader loader = new XmlTreeLoader();
			loader.loadXMLFile(f);	
			String error = loader.getErrorMessage();
			if (error != null)
				throw new SqlException(error);
				
			return loader.getRootElement();
		}
		catch (Exception ex)
		{
			throw new SqlException(ex.getMessage());
		}
	}	
}
