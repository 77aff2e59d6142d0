package com.prisavik.sqledge.helper;

/**
 * A name and value pair that can be written as an XML attribute.
 */
public class XmlAttribute2 {

    private String name;
    private String value;

    public XmlAttribute2(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }
    
    public String getValue() {
        return value;
    }

	/**
	 * Returns the pair as name="value".
	 */     
    public String toAttributeString() {
        // For name "type" and value "int" this gives type="int"; the value is XML-escaped.
        StringBuffer writer = new StringBuffer();
        writer.append(name).append("=\"").append(XmlAttribute.escape(value)).append("\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return writer.toString();
    }
    
    
}
