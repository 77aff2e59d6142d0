/*
 * Builds an in-memory XML element tree and writes it out as indented text. Elements are filled
 * directly through setAttribute, addChild and setText, or incrementally by a parser that calls
 * appendText for each character chunk and flushText at the end tag. Each attribute is held in two
 * structures: a map for lookup by name and a list that fixes output order. toXml walks the tree
 * depth-first, writing each child one level deeper, while the typed getters turn missing or
 * malformed attribute values into defaults the caller supplies.
 */
package com.prisavik.sqledge.helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A lightweight XML element with attributes, text and children that
 * serializes itself to XML text.
 * 
 * <p>Example:
 * <p><code><pre>
 * XmlElement2 xmlElement2 = new XmlElement2(ERD,null);		
 *   ... append TAG, ATTRIBUTES and then children if any
 *   
 *  
 * </pre></code>
 *
 */
public class XmlElement2 implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String ERD = "erd";
	public static final String DATABASES = "databases";
	public static final String DB = "db";
	public static final String TABLE = "table";
	public static final String NOTE = "note";
	public static final String TEXT = "text";
	public static final String DESCRIPTION = "description";
	public static final String LAYOUT_CONSTRAINT = "layoutConstraint";
	public static final String STYLES = "styles";
	public static final String COLUMNS = "columns";
	public static final String COLUMN = "column";
	public static final String INDEXES = "indexes";
	public static final String INDEX = "index";
	public static final String PK = "pk";
	public static final String FK = "fk";	
	public static final String EXPORTED_RELATIONS = "exportedRelations";
	public static final String IMPORTED_RELATIONS = "importedRelations";
	public static final String RELATION = "relation";
	
	
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String PRODUCT_NAME = "productName";
	public static final String MAJOR_VERSION = "majorVersion";
	public static final String MINOR_VERSION = "minorVersion";

	public static final String X_ATTR = "x";
	public static final String Y_ATTR = "y";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	
	public static final String FONT_NAME = "fontName";
	public static final String FONT_HEIGHT = "fontHeight";
	public static final String BOLD = "bold";
	public static final String ITALIC = "italic";
	public static final String FONT_COLOR = "fontColor";
	public static final String FILL_COLOR = "fillColor";
	public static final String LINE_COLOR = "lineColor";
	
	public static final String DATABASE_ID = "databaseId";
	public static final String SCHEMA = "schema";

	public static final String TYPE = "type";
	public static final String JTYPE = "jtype";
	public static final String SIZE = "size";
	/**
	 * Same string as COLUMNS, so both constants produce the same tag name.
	 */
	public static final String COLUMN_LIST = "columns";
	public static final String TABLE_NAME = "tableName";
	public static final String USER_DEFINED = "userDefined";
	public static final String DECIMAL_DIGIT = "decimalDigit";
	public static final String REQUIRED = "required";
	public static final String UNIQUE = "unique";
	public static final String VERSION = "version";
	
	private String tagName;
	private String text;
	/**
	 * Name-to-attribute index used by getAttribute; attributeList keeps insertion order for toXml.
	 */
	private HashMap attributeMap;
	private List attributeList;
	private ArrayList children;
	
	/**
	 * When true, toXml wraps the text in a CDATA section on its own indented line.
	 */
	private boolean cdata = false;
	
	/**
	 * Collects parser character chunks until flushText turns them into text.
	 */
	private StringBuffer textBuffer = null;
	
	public XmlElement2() {
		attributeMap = null;
		children = null;
	}

	public XmlElement2(String tagName, String text) {
		this();
		this.tagName = tagName;
		this.text = text;
	}
	
	/**
	 * @return tagName
	 */
	public String getTagName() {
		return tagName;
	}

	/**
	 * @param tagName The tagName to set.
	 */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * @return text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text The text to set.
	 */
	public void setText(String text) {
		this.text = text;
	}	
	
	/**
	 * @return children
	 */
	public List getChildren() {
		// Returns the internal list itself, or null before the first addChild.
		return children;
	}

	public String getAttribute(String name) {
		if (attributeMap == null) {
			return null;
		}

		XmlAttribute atb = ((XmlAttribute) attributeMap.get(name));
		if (atb == null)
			return null;
		else
			return atb.getValue();

	}
	
	public void appendText(char[] ch, int start, int length) {
		if (textBuffer == null)
			textBuffer = new StringBuffer();
		textBuffer.append(ch, start, length);
	}
	
	/**
	 * Joins the buffered chunks into text, trims it and clears the buffer; with nothing buffered,
	 * the existing text is left as is. Chunks "  ab" and "c " give "abc".
	 */
	public void flushText() {
		if (textBuffer != null) {
			text = textBuffer.toString();
			if(text != null) text = text.trim();
			textBuffer = null;
		}
	}

	public void setAttribute(String name, String value) {
		// A null value is stored as an empty string, so the attribute is still written.
		addAttribute(new XmlAttribute(name, (value == null ? "" : value)));
	}
	
	public void setAttribute(String name, int value) {
		// Stores the decimal form, so -5 becomes "-5".
		addAttribute(new XmlAttribute(name, Integer.toString(value)));
	}

	public void addAttribute(XmlAttribute atb) {
		if (attributeMap == null) {
			attributeMap = new HashMap();
		}
		
		// A repeated name replaces the map entry, so getAttribute returns the latest value, while
		// the list keeps every call and toXml writes each one.
		attributeMap.put(atb.getName(), atb);	
		
		if (attributeList == null) {
			attributeList = new ArrayList();
		}
		attributeList.add(atb);
	}
	
	
	/**
	 * Uses the given list itself as attributeList, so later addAttribute calls append to the
	 * caller's list; the map is built here only for a non-empty list, and otherwise addAttribute
	 * creates it.
	 */
	public XmlElement2(String tagName, String text, ArrayList attrs) {
		this.tagName = tagName;
		this.text = text;
		this.attributeList = attrs;
		
		if(attrs == null || attrs.isEmpty()) return;
		
		attributeMap = new HashMap();
		for(int i=0; i<attrs.size(); i++) {
			XmlAttribute atb = (XmlAttribute)attrs.get(i);
			attributeMap.put(atb.getName(), atb);
		}	
	}

	private boolean hasChildren() {
		if(children == null || children.isEmpty()) return false;
		return true;
	}
	
	public void addChild(XmlElement2 cld) {
		if(children == null) children = new ArrayList();
		children.add(cld);
	}
	
	private void indent(StringBuffer sb, int level) {
		for(int i=0; i<level; i++) {
			// Two spaces per level, so level 3 gives six spaces.
			sb.append("  ");
		}
	}

	/**
	 * Sets whether the text body is written as a CDATA section.
	 * 
	 * @param flag
	 */
	public void setCdata(boolean flag) {
		cdata = flag;
	}
	
	/**
	 * Serializes this element and its children.
	 * 
	 * @param level indentation depth, two spaces per level
	 * @return the XML text of this element
	 */
	public String toXml(int level) {
		StringBuffer sb = new StringBuffer();
		// sb holds only the indent and is reused before the CDATA line and the closing tag, so
		// both line up with the opening tag.
		indent(sb, level);

		// tag
		StringBuffer lineBuf = new StringBuffer();
		lineBuf.append(sb).append("<").append(tagName);

		// attributes
		if (attributeList != null && !attributeList.isEmpty()) {
			for (int i = 0; i < attributeList.size(); i++) {
				XmlAttribute atb = (XmlAttribute) attributeList.get(i);
				lineBuf.append(" ").append(atb.toAttributeString());
			}
		}

		// Without text or children the tag closes itself: at level 1, an element named note with
		// no attributes and text that SqlStrings.isEmpty reports empty becomes two spaces, then
		// <note/>, then a newline.
		if (SqlStrings.isEmpty(text) && !hasChildren()) {
			lineBuf.append("/>\n");
		} else {
			lineBuf.append(">\n");
			// text body
			if (!SqlStrings.isEmpty(text)) {
				if (cdata) {
					lineBuf.append(sb).append("  <![CDATA[");
					lineBuf.append(text);
					lineBuf.append("]]>\n");
				} else {
					// Plain text starts its own line with no indent.
					lineBuf.append(text).append("\n");
				}
			}

			// children tags
			if (hasChildren()) {
				for (int i = 0; i < children.size(); i++) {
					XmlElement2 cld = (XmlElement2) children.get(i);
					// Each child is serialized recursively one level deeper, in the order it was
					// added.
					lineBuf.append(cld.toXml(level + 1));
				}
			}

			lineBuf.append(sb).append("</").append(tagName).append(">\n");
		}

		return lineBuf.toString();
	}
	
	public int getIntAttribute(String tag, int def) {
		String intVal = getAttribute(tag);
		if(SqlStrings.isEmpty(intVal)) return def;
		try {
			// Integer.valueOf does not trim, so " 12" or "12px" throws and falls through to def,
			// while "12" gives 12.
			return (Integer.valueOf(intVal)).intValue();
		} catch(Exception e) {}
		return def;
	}
	
	public String getStringAttribute(String tag, String def) {
		String val = getAttribute(tag);
		// Trimming comes before the empty check, so an all-blank value also returns def, and "
		// abc " returns "abc".
		if(val != null)	val = val.trim();
		if(SqlStrings.isEmpty(val)) return def;
		return val;
	}
}
