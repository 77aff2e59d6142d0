/*
 * Holds a name and value, set once in the constructor, and renders them as name="value" text for
 * an XML start tag.
 */
package com.prisavik.sqledge.helper;

public class XmlAttribute2 {

	private String name;

	private String value;
	
	public XmlAttribute2(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
	
	public String toAttributeString() {
		StringBuffer sbuf = new StringBuffer();
		// A null name or value is appended as the text null.
		sbuf.append(name).append("=\"").append(value).append("\"");
		return sbuf.toString();
	}

}
