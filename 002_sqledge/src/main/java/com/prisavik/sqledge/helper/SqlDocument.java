/*
 * A JFace Document built from initial SQL text, adding nothing else.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.text.Document;

public class SqlDocument extends Document
{
	public SqlDocument(String source)
	{
		super(source);
	}
}
