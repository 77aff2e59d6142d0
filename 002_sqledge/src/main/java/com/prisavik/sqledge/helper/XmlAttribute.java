package com.prisavik.sqledge.helper;

public class XmlAttribute {
	private String value;

	private String name;

	/**
	 * the constructor
	 * 
	 * @param name String
	 * @param value String
	 */
	public XmlAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * return the assoicated name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * return the assoicated value
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * return the appropriate format: <code>name="value"</code>
	 */
	public String toAttributeString() {
		// The name and value are written unescaped; for example, id and 7 give id="7". A null name
		// or value appears as the text null.
		StringBuffer theValue = new StringBuffer();
		theValue.append(this.name).append("=\"").append(this.value).append("\"");
		return theValue.toString();
	}
}
