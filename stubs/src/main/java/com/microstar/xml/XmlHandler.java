/*
 * Stands in for the com.microstar.xml XmlHandler API of the AElfred XML parser, which no package
 * registry serves. Written from the project's callers only.
 */
package com.microstar.xml;

/**
 * Callbacks of XmlParser. For each element, the attribute() calls come before its
 * startElement().
 */
public interface XmlHandler {

	public void startDocument() throws Exception;

	public void endDocument() throws Exception;

	/**
	 * Returns null to read the entity from its system id, or a String (another system id), a
	 * java.io.Reader or a java.io.InputStream to read it from.
	 */
	public Object resolveEntity(String publicId, String systemId) throws Exception;

	public void startExternalEntity(String systemId) throws Exception;

	public void endExternalEntity(String systemId) throws Exception;

	public void doctypeDecl(String name, String publicId, String systemId) throws Exception;

	public void attribute(String name, String value, boolean isSpecified) throws Exception;

	public void startElement(String name) throws Exception;

	public void endElement(String name) throws Exception;

	public void charData(char[] ch, int start, int length) throws Exception;

	public void ignorableWhitespace(char[] ch, int start, int length) throws Exception;

	public void processingInstruction(String target, String data) throws Exception;

	public void error(String message, String systemId, int line, int column) throws Exception;
}
