/*
 * Holds one node of an XML tree: a name, a text value, attributes and child elements, which toXml
 * writes out recursively with two spaces of indent per level. Attributes are kept twice, in a list
 * that fixes output order and in a map keyed by name for lookup. Text can be built up with
 * appendText and then committed to the value with finishText. The typed getters fall back to a
 * caller's default when a value is empty or not a number.
 */
package com.prisavik.sqledge.helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XmlElement implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String value;
	private List attributes;
	private HashMap attributeMap;
	private ArrayList childElements;	
	private boolean cdata = false;
	
	private StringBuffer textBuffer = null;
	
	public XmlElement() {
		attributeMap = null;
		childElements = null;
	}
	
	public XmlElement(String name, String value) {
		this();
		this.name = name;
		this.value = value;		
	}
	
	public XmlElement(String name, int value) {
		this();
		this.name = name;
		this.value = Integer.toString(value);		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List getChildElements() {
		return childElements;
	}

	public String getAttribute(String name) {
		if (attributeMap == null) {
			return null;
		}
		
		XmlAttribute2 attr = (XmlAttribute2) attributeMap.get(name);
		if (attr == null) {
			return null;
		}
		
		return attr.getValue();
	}
	
	/**
	 * Chunks accumulate until finishText is called. The buffer is created lazily, so an element
	 * with no text never allocates one.
	 */
	public void appendText(char[] chars, int start, int length) {
		if (textBuffer == null) {
			textBuffer = new StringBuffer();
		}
		textBuffer.append(chars, start, length);
	}
	
	/**
	 * Replaces any earlier value with the trimmed buffered text, and clears the buffer so the next
	 * appendText starts a new value.
	 */
	public void finishText() {
		if (textBuffer != null) {
			value = textBuffer.toString();
			if (value != null) {
				value = value.trim();
			}
			textBuffer = null;
		}
	}
	
	public void addAttribute(String name, String value) {		
		addAttribute(new XmlAttribute2(name, (value == null ? "" : value)));
	}
	
	public void addAttribute(String name, int value) {		
		addAttribute(new XmlAttribute2(name, Integer.toString(value)));
	}
	
	/**
	 * For a repeated name, the map keeps only the last attribute while the list keeps both. toXml
	 * then writes both, but getAttribute returns the last.
	 */
	public void addAttribute(XmlAttribute2 attr) {
		if (attributeMap == null) {
			attributeMap = new HashMap();
		}
		attributeMap.put(attr.getName(), attr);
		if (attributes == null) {
			attributes = new ArrayList();
		}
		attributes.add(attr);
	}
	
	/**
	 * Stores the given list itself rather than a copy. Attributes added to it later by the caller
	 * appear in toXml output but not in getAttribute lookups.
	 */
	public XmlElement(String name, String data, ArrayList attrs) {
		this.name = name;
		this.value = data;
		attributes = attrs;
		if (attrs == null || attrs.isEmpty()) {
			return;
		}
		
		attributeMap = new HashMap();
		for (int i = 0; i < attrs.size(); ++i) {
			XmlAttribute2 attr = (XmlAttribute2) attrs.get(i);
			attributeMap.put(attr.getName(), attr);
		}
	}
	
	private boolean hasChildElements() {
		if (childElements == null || childElements.isEmpty()) {
			return false;
		}
		return true;
	}
	
	public void addChild(XmlElement child) {
		if (childElements == null) {
			childElements = new ArrayList();
		}
		childElements.add(child);
	}
	
	private void appendIndent(StringBuffer sb, int level) {
		for (int i = 0; i < level; ++i) {
			sb.append("  ");
		}
	}
	
	public void setCdata(boolean cdata) {
		this.cdata = cdata;
	}
	
	/**
	 * An element with no value and no children becomes a self-closing tag. Otherwise, for example,
	 * level 1, name a and value x give "  <a>\nx\n  </a>\n". Plain text is written unindented as
	 * it stands, while CDATA text is indented two spaces past the tag.
	 */
	public String toXml(int level) {
		StringBuffer indent = new StringBuffer();
		appendIndent(indent, level);
		
		StringBuffer sb = new StringBuffer();
		sb.append(indent).append("<").append(name);
		if (attributes != null && !attributes.isEmpty()) {
			for (int i = 0; i < attributes.size(); ++i) {
				XmlAttribute2 attr = (XmlAttribute2) attributes.get(i);
				sb.append(" ").append(attr.toAttributeString());
			}
		}
		
		if (SqlStrings.isEmpty(value) && !hasChildElements()) {
			sb.append("/>\n");
		} else {			
			sb.append(">\n");
			if (!SqlStrings.isEmpty(value)) {
				if (cdata) {
					sb.append(indent).append("  <![CDATA["); //$NON-NLS-1$
					sb.append(value);
					sb.append("]]>\n"); //$NON-NLS-1$
				} else {
					sb.append(value).append("\n");
				}
			}
			if (hasChildElements()) {
				for (int i = 0; i < childElements.size(); ++i) {
					XmlElement child = (XmlElement) childElements.get(i);
					sb.append(child.toXml(level+1));
				}
			}
			sb.append(indent).append("</").append(name).append(">\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * The attribute is not trimmed here, so a value such as " 5" fails Integer.valueOf and yields
	 * def.
	 */
	public int getIntAttribute(String name, int def) {
		String value = getAttribute(name);
		if (SqlStrings.isEmpty(value)) {
			return def;
		}
		try {
			return Integer.valueOf(value).intValue();
		} catch (Exception e) {
			return def;
		}
	}
	
	/**
	 * Trims before the emptiness test, so an all-blank attribute returns def.
	 */
	public String getAttribute(String name, String def) {
		String value = getAttribute(name);
		if (value != null) {
			value = value.trim();
		}
		if (SqlStrings.isEmpty(value)) {
			return def;
		}
		return value;		
	}
	
	/**
	 * A value committed by finishText is already trimmed, but one given through setValue or a
	 * constructor is parsed as it stands.
	 */
	public int getIntValue(int def) {
		String value = getValue();
		if (SqlStrings.isEmpty(value)) {
			return def;
		}
		try {
			return Integer.valueOf(value).intValue();
		} catch (Exception e) {
			return def;
		}		
	}

}
