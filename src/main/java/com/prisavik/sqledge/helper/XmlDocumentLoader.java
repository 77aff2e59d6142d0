package com.prisavik.sqledge.helper;

import com.microstar.xml.XmlHandler;
import com.microstar.xml.XmlParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * XmlDocumentLoader is a class that can be used to load an XML
 * document given a specified file.
 * 
 *
 */
public class XmlDocumentLoader implements XmlHandler
{
    // List of errors that may occur when loading the document.
    private ArrayList m_arrErrors = new ArrayList();
    
    // List of all elements loaded.
    private ArrayList m_arrXMLElements = new ArrayList();
    
    /**
     * The list is used as a stack of open elements, and the last entry is the innermost one.
     * Returns the depth after the push.
     */
    private int pushElement(XmlElement element)
    {
        m_arrXMLElements.add(element);
        return m_arrXMLElements.size();
    }
    
    /**
     * Returns null on an empty stack instead of throwing, which lets endElement report an
     * unmatched closing tag.
     */
    private XmlElement popElement()
    {
        if (m_arrXMLElements.size() < 1)
            return null;
            
        return (XmlElement)m_arrXMLElements.remove(m_arrXMLElements.size()-1);
    }
    
    private XmlElement peekElement()
    {
        if (m_arrXMLElements.size() < 1)
            return null;
        
        return (XmlElement)m_arrXMLElements.get(m_arrXMLElements.size()-1);
    }
    
    // Root of the xml document.
    private XmlElement m_rootElement = null;
    
    // Current element being processed.
    private XmlElement m_currentElement;
    
    //-----------------------------------------------------------------------------------
    /**
     * Determines if processing of the xml document encountered any errors.
     * @return  True if no errors occurred, otherwise false.
     * @see #getErrorMessage()
     */
    public boolean isValid()
    {
        if (m_arrErrors.size() < 1)
            return true;
        return false;
    }

    //-----------------------------------------------------------------------------------
    /**
     * Returns string describing all errors that may have occurred when processing
     * the xml document.
     * @return  A string describing all errors, or null if there are none.
     * @see #isValid()
     */
    public String getErrorMessage()
    {
        if (isValid())
            return null;
        StringBuffer sb = new StringBuffer(100);
        sb.append("XML processing errors:\n");
        // Each error becomes one numbered line, e.g. "0:message".
        for (int x=0; x<m_arrErrors.size(); x++)
            sb.append(x).append(":").append(m_arrErrors.get(x)).append("\n");
        return sb.toString();
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that document processing has begun.
     * @see com.microstar.xml.XmlHandler#startDocument()
     */
    public void startDocument() throws Exception
    {
        // The root starts as an unnamed element. The first startElement names and pushes it. Every
        // later element is added as a child of the element on top of the stack.
        m_rootElement = new XmlElement();
        m_currentElement = m_rootElement;
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that document processing has ended.
     * @see com.microstar.xml.XmlHandler#endDocument()
     */
    public void endDocument() throws Exception
    {
        // Any element still on the stack was never closed. Each is listed by its stack index,
        // outermost first, in one combined error.
        if (m_arrXMLElements.size() > 0)
        {
            // Should not happen, but just in case have elements with no closing tags.
            StringBuffer sb = new StringBuffer();
            sb.append("parsing error : elements have no closing tag:\n");
            for (int x=0; x<m_arrXMLElements.size(); x++)
                sb.append(x).append(":").append(((XmlElement)m_arrXMLElements.get(x)).toString()).append("\n");
            m_arrErrors.add(sb.toString());
        }
    }
    
    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that XML parser is to resolve any entities in the
     * XML.
     * @see com.microstar.xml.XmlHandler#resolveEntity(String, String)
     */
    public Object resolveEntity(String publicId, String systemId) throws Exception
    {
        // Do nothing.
        return null;
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that XML parser is processing external entity.
     * @see com.microstar.xml.XmlHandler#startExternalEntity(String)
     */
    public void startExternalEntity(String systemId) throws Exception
    {
        // Do nothing.
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that XML parser is done processing external
     * entity.
     * @see com.microstar.xml.XmlHandler#endExternalEntity(String)
     */
    public void endExternalEntity(String systemId) throws Exception
    {
        // Do nothing.
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that parser found a Document Type Definition
     * (DTD) in the XML.
     * @see com.microstar.xml.XmlHandler#doctypeDecl(String, String, String)
     */
    public void doctypeDecl(String name, String publicId, String systemId) throws Exception
    {
        // Do nothing.
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that XML parser found an attribute name/value
     * pair specified within an XML element.
     * @see com.microstar.xml.XmlHandler#attribute(String, String, boolean)
     */
    public void attribute(String aname, String value, boolean isSpecified) throws Exception
    {
        // Attributes go to the element that is about to start. This is why startElement leaves a
        // fresh m_currentElement ready before the next tag.
        m_currentElement.addAttribute(aname, value);
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that XML parser encountered start of element.
     * @see com.microstar.xml.XmlHandler#startElement(String)
     */
    public void startElement(String elName) throws Exception
    {
        // The parent is the innermost open element. Only the first element has none; it stays
        // reachable through m_rootElement instead.
        XmlElement parent = peekElement();
        if (parent != null) // Add as child to parent element.
            parent.addChild(m_currentElement);
        m_currentElement.setName(elName);
            
        pushElement(m_currentElement);
        
        // Create a new current element for elements child to the pushed element.
        m_currentElement = new XmlElement();
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that XML parser has reached the end of element.
     * @see com.microstar.xml.XmlHandler#endElement(String)
     */
    public void endElement(String name) throws Exception
    {
        // A closing tag with nothing open is recorded as an error and otherwise ignored.
        XmlElement element = popElement();
        if (element == null)
        {
            m_arrErrors.add("element " + name + " has no open tag.");
            return;
        }
        
        // Names are compared ignoring case. On a mismatch the popped element is not completed and
        // no error is recorded.
        if (!element.getName().equalsIgnoreCase(name))
        {
            // Shouldn't happen (if parser is validating), but just in case.
            return;
        }
        
        // complete() runs only after all children and text of the element have been added.
        element.finishText();
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that XML parser found data.  Note that this
     * may contain already resolved entities.
     * @see com.microstar.xml.XmlHandler#charData(char[], int, int)
     */
    public void charData(char[] buffer, int offset, int numChars) throws Exception
    {
        // Text is appended to the innermost open element. Text outside any element is dropped.
        XmlElement element = peekElement();
        if (element != null)
            element.appendText(buffer, offset, numChars);
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that XML parser found ignorable whitespace.
     * @see com.microstar.xml.XmlHandler#ignorableWhitespace(char[], int, int)
     */
    public void ignorableWhitespace(char[] c, int offset, int numChars) throws Exception
    {
        // Do nothing.
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that XML parser encountered a processing
     * instruction.
     * @see com.microstar.xml.XmlHandler#processingInstruction(String, String)
     */
    public void processingInstruction(String target, String data) throws Exception
    {
        // Do nothing.
    }

    //-----------------------------------------------------------------------------------
    /**
     * XmlHandler interface: Notification that XML parser encountered a processing error.
     * @see com.microstar.xml.XmlHandler#error(String, String, int, int)
     */
    public void error(String string, String string1, int row, int column) throws Exception
    {
        // Only the message is kept; the second string, the row and the column are not recorded.
        m_arrErrors.add(string);
    }
    
    //-----------------------------------------------------------------------------------
    /**
     * Main function to load the specified XML file.
     * @param file    XML file to load and process.
     */
    public void loadXMLFile(File file)
    {
        // A missing file is not an error. Nothing is parsed or recorded, so isValid() stays as it
        // was and the root remains null on a fresh loader. Errors from earlier calls on the same
        // loader are kept.
        BufferedInputStream bis = null;
        try
        {
            if (!file.exists())
                return;
            
            bis = new BufferedInputStream(new FileInputStream(file));
            
            XmlParser parser = new XmlParser();
            parser.setHandler(this);
            parser.parse(null, null, bis, null);
            // Closed and nulled here on success so the finally block does not close it a second
            // time. The finally block covers the failure path.
            try { bis.close(); } catch (Exception ex) { }
            bis = null;
        }
        catch (Exception ex)
        {
            // Read and parse failures are recorded rather than thrown, so callers must check
            // isValid().
            m_arrErrors.add("failed to read file" + ex.toString());
        }
        finally
        {
            if (bis != null)
            {
                try { bis.close(); } catch (Exception ex2) { }
            }
            bis = null;
        }
    }
    
    //-----------------------------------------------------------------------------------
    /**
     * Returns the root element of the XML document.  Can be used to determine element
     * structure in the document.
     * @return  The root element of the XML document.
     */
    public XmlElement getRootElement()
    {
        return m_rootElement;
    }
}
