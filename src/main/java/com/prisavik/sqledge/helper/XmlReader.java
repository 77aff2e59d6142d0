/*
 * Builds a tree of XmlElement2 nodes from the callbacks of the microstar XML parser and collects
 * any problems as text messages. loadXMLFile drives the parse. Attributes arrive before their
 * startElement, so they are stored on a pending element, which startElement names, attaches to the
 * element on top of a stack and pushes. endElement pops that stack and charData adds text to its
 * top, while isValid and getErrorMessage report what was collected.
 */
package com.prisavik.sqledge.helper;

import com.microstar.xml.XmlHandler;
import com.microstar.xml.XmlParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

public class XmlReader implements XmlHandler {

	/**
	 * Pending element that receives the attributes of the next start tag; startDocument makes it
	 * the root, so the first start tag fills in the root itself.
	 */
	private XmlElement2 m_currentElement;
	private ArrayList m_arrErrors = new ArrayList();
	private XmlElement2 m_rootElement = null;

	/**
	 * Stack of open elements; its top is the parent of each new element and receives character
	 * data.
	 */
	private ArrayList m_arrXMLElements = new ArrayList();

	private int pushElement(XmlElement2 element) {
		m_arrXMLElements.add(element);
		return m_arrXMLElements.size();

	}

	private XmlElement2 popElement() {
		if (m_arrXMLElements.size() < 1)
			return null;
		return (XmlElement2) m_arrXMLElements
				.remove(m_arrXMLElements.size() - 1);
	}

	private XmlElement2 peekElement() {
		if (m_arrXMLElements.size() < 1)
			return null;
		return (XmlElement2) m_arrXMLElements.get(m_arrXMLElements.size() - 1);
	}

	public boolean isValid() {
		if (m_arrErrors.size() < 1)
			return true;

		return false;
	}

	/**
	 * Lists the messages numbered from 0, as in "0:message", one per line; returns null when none
	 * were recorded.
	 */
	public String getErrorMessage() {
		if (isValid())
			return null;

		StringBuffer sb = new StringBuffer(100);

		sb.append("XML processing errors:\n");
		for (int i = 0; i < m_arrErrors.size(); i++) {
			sb.append(i).append(":").append(m_arrErrors.get(i)).append("\n");
		}

		return sb.toString();
	}

	public void startDocument() throws java.lang.Exception {
		m_rootElement = new XmlElement2();
		m_currentElement = m_rootElement;
	}

	public void endDocument() throws java.lang.Exception {
		// Elements still on the stack never saw an end tag and are reported together as one error.
		if (m_arrXMLElements.size() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("parsing error : elements have no closing tag:\n");
			for (int i = 0; i < m_arrXMLElements.size(); i++) {
				sb.append(i).append(":");
				sb.append(((XmlElement2) m_arrXMLElements.get(i)).toString());
				sb.append("\n");
			}
			m_arrErrors.add(sb.toString());
		}
	}

	public Object resolveEntity(java.lang.String systemId,
			java.lang.String publicId) throws java.lang.Exception {
		// external entities are never fetched
		return new StringReader("");
	}

	public void startExternalEntity(java.lang.String name)
			throws java.lang.Exception {
	}

	public void endExternalEntity(java.lang.String name)
			throws java.lang.Exception {
	}

	public void doctypeDecl(java.lang.String name, java.lang.String publicId,
			java.lang.String systemId) throws java.lang.Exception {
	}

	public void attribute(java.lang.String name, java.lang.String value,
			boolean isSpecified) throws java.lang.Exception {
		m_currentElement.setAttribute(name, value);
	}

	public void startElement(java.lang.String name)
			throws java.lang.Exception {
		XmlElement2 parent = peekElement();
		if (parent != null) {
			parent.addChild(m_currentElement);
		}
		m_currentElement.setTagName(name);
		pushElement(m_currentElement);
		m_currentElement = new XmlElement2();
	}

	public void endElement(java.lang.String name) throws java.lang.Exception {
		XmlElement2 element = popElement();
		if (element == null) {
			m_arrErrors.add(new StringBuffer("element ").append(name).append(
					" has no open tag.").toString());
			return;
		}
		// flushText runs only when the closing name matches the popped element's tag, compared
		// ignoring case.
		if (!element.getTagName().equalsIgnoreCase(name)) {
			return;
		}
		element.flushText();
	}

	public void charData(char[] ch, int start, int length)
			throws java.lang.Exception {
		XmlElement2 element = peekElement();
		if (element != null) {
			element.appendText(ch, start, length);
		}
	}

	public void ignorableWhitespace(char[] arg0, int arg1, int arg2)
			throws java.lang.Exception {
	}

	public void processingInstruction(java.lang.String target,
			java.lang.String remainder) throws java.lang.Exception {
	}

	public void error(java.lang.String message, java.lang.String systemId,
			int line, int column) throws java.lang.Exception {
		m_arrErrors.add(message);
	}

	/**
	 * A missing file parses nothing and records no error, so getRootElement stays null. Read or
	 * parse failures become a message, and the stream is closed whenever it was opened.
	 */
	public void loadXMLFile(File xmlFile) {
		InputStream is = null;
		try {
			if (xmlFile.exists()) {
				is = new BufferedInputStream(new FileInputStream(xmlFile));
				XmlParser xmlparser = new XmlParser();
				xmlparser.setHandler(this);
				xmlparser.parse(null, null, is, null);
			}
		} catch (Exception ex) {
			m_arrErrors.add(new StringBuffer("failed to read file").append(
					ex.toString()).toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex1) {
				}
				is = null;
			}
		}

	}

	public XmlElement2 getRootElement() {
		return m_rootElement;
	}
}
