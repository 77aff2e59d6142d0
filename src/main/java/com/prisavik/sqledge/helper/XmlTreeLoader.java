/*
 * Handler for the microstar XmlParser that turns parse events into a tree of XmlElement objects
 * and collects error messages instead of throwing. A blank pending element collects attributes,
 * since the parser reports them before startElement; startElement then names it, attaches it to
 * the enclosing open element, pushes it on the stack and starts a new blank one. The first pending
 * element thus becomes the document element returned by getRootElement. Callers run loadXMLFile,
 * then check isValid or getErrorMessage before using the tree.
 */
package com.prisavik.sqledge.helper;

import com.microstar.xml.XmlHandler;
import com.microstar.xml.XmlParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class XmlTreeLoader implements XmlHandler {
	
	private XmlElement m_rootElement = null;
	private XmlElement m_currentElement;
	/**
	 * Stack of open elements, with the top at the end of the list.
	 */
	private ArrayList m_arrXMLElements = new ArrayList();
	private ArrayList m_arrErrors = new ArrayList(); //array of error messages as String

	/**
	 * Returns the new stack depth.
	 */
	private int pushElement(XmlElement elem)
	{
		m_arrXMLElements.add(elem);
		return m_arrXMLElements.size();
	}
	
	private XmlElement popElement() {
		if (m_arrXMLElements.size() < 1) return null;
		return (XmlElement)m_arrXMLElements.remove(m_arrXMLElements.size()-1);
	}
	
	private XmlElement peekElement() {
		if (m_arrXMLElements.size() < 1) return null;
		return (XmlElement)m_arrXMLElements.get(m_arrXMLElements.size()-1);
	}

	public boolean isValid() {
		return (m_arrErrors.size() < 1)?true:false;
	}
	
	public String getErrorMessage() {
		if (isValid()) return null;
		StringBuffer s = new StringBuffer(100);
		s.append("XML processing errors:\n");
		for (int i=0; i < m_arrErrors.size(); i++) {
			// Messages are numbered from 0.
			s.append(i).append(":").append(m_arrErrors.get(i)).append("\n");
		}
		return s.toString();
	}
	
	public void startDocument() throws Exception {
		m_rootElement = new XmlElement();
		m_currentElement = m_rootElement;
	}

	public void endDocument() throws Exception {
		// Anything left on the stack at the end was never closed; all of it goes into one error
		// entry.
		if (m_arrXMLElements.size() > 0) {
			StringBuffer s = new StringBuffer();
			s.append("parsing error : elements have no closing tag:\n");
			for (int i=0; i < m_arrXMLElements.size(); i++) 
				s.append(i).append(":").append(((XmlElement)m_arrXMLElements.get(i)).toString()).append("\n");
			m_arrErrors.add(s.toString());
		}
	}

	public Object resolveEntity(String publicId, String systemId) throws Exception {
		return null;
	}

	public void startExternalEntity(String arg0) throws Exception {
	}

	public void endExternalEntity(String arg0) throws Exception {
	}

	public void doctypeDecl(String arg0, String arg1, String arg2) throws Exception {
	}

	public void attribute(String key, String value, boolean isSpecified) throws Exception {
		m_currentElement.addAttribute(key, value);
	}

	public void startElement(String elementName) throws Exception {
		XmlElement e = peekElement();
		if (e != null) {
			// Attaching the child before pushing it keeps children in document order; the document
			// element has no parent and is only pushed.
			e.addChild(m_currentElement);
		}

		m_currentElement.setName(elementName);
		pushElement(m_currentElement);
		m_currentElement = new XmlElement();
	}

	public void endElement(String elementName) throws Exception {
		XmlElement e = popElement();
		// An end tag with nothing open records an error instead of failing.
		if (e == null) {
			m_arrErrors.add(new StringBuffer("element ").append(elementName).append(" has no open tag.").toString());
		} else { //closing tag matches the one open
			// A mismatched name still pops the element but skips finishText.
			if (e.getName().equalsIgnoreCase(elementName)) {
				e.finishText();
			}
		}
	}

	public void charData(char[] arg0, int arg1, int arg2) throws Exception {		
		XmlElement e = peekElement();
		// Text outside any open element is dropped.
		if (e != null) e.appendText(arg0, arg1, arg2);
	}

	public void ignorableWhitespace(char[] arg0, int arg1, int arg2) throws Exception {
	}

	public void processingInstruction(String arg0, String arg1) throws Exception {
	}
	
	public void error(String msg, String systemId, int line, int column) throws Exception {
		m_arrErrors.add(msg);
	}
	
    /**
     * Load contents of XML file into document tree.
     */
    public void loadXMLFile(File f)
    {
    	InputStream instream = null;
    	try
        {
    		// A missing file is not parsed and no error is recorded, so getRootElement stays null.
    		if (f.exists()) {
    			instream = new BufferedInputStream(new FileInputStream(f));
   	    	    XmlParser sgmlParser = new XmlParser();
		    	  sgmlParser.setHandler(this);
		    	  sgmlParser.parse(null, null, instream, null);
		    	  
		    	  try {instream.close();} catch (Exception e) {}
		    	  instream = null;
   			}
        }
        catch (Exception e)
        {
        	// Any parse or I/O exception becomes an error entry rather than propagating.
        	m_arrErrors.add(new StringBuffer("failed to read file").append(e.toString()).toString());
        }
        finally
        {
			// Closes the stream only if an exception left it open.
			if (instream != null) {
				try {instream.close();} catch (Exception e) {}
				instream = null;
			}
        }
    }

	public XmlElement getRootElement() {
		return m_rootElement;
	}
}
