/*
 * Decides whether a name passes a filter and saves or loads the filter's settings as an XML
 * element. accepts checks matchAll first, which lets everything through. Otherwise, in expression
 * mode it compares the name with the pattern using one of six string operators. In list mode it
 * looks the name up in a set built from the items, treating the items as either an include list or
 * an exclude list. toXmlElement writes the type, expression flag, operator, include flag, pattern
 * and items, and fromXmlElement reads them back. matchAll is never written and is reset to false
 * on load.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class NameFilter {
	/**
	 * The TYPE codes are stored and serialized, but accepts never reads them.
	 */
	public static int TYPE_NONE = 0;
	public static int TYPE_LIST = 1;
	public static int TYPE_PATTERN = 2;
	public static int TYPE_RANGE = 3;
	public static int TYPE_EXPRESSION = 4;
	public static int TYPE_PRESET = 5;
	public static int TYPE_CUSTOM = 6;

	/**
	 * accepts compares expressionType against these OP codes; any other value makes it reject
	 * every name.
	 */
	public static int OP_STARTS_WITH = 0;
	public static int OP_CONTAINS = 1;
	public static int OP_ENDS_WITH = 2;
	public static int OP_NOT_STARTS_WITH = 3;
	public static int OP_NOT_CONTAINS = 4;
	public static int OP_NOT_ENDS_WITH = 5;
	
	private int type;
	private String expressionValue;
	private boolean matchAll;
	private boolean isExpression;
	private int expressionType;
	private String pattern;
	private boolean includeItems;
	private List items;
	/**
	 * A copy of items used for lookups. It is rebuilt only in setItems, so later changes to the
	 * passed list are not seen by accepts.
	 */
	private HashSet itemSet;
	public static final String XML_FILTER = "filter";
	public static final String XML_TYPE = "type";
	public static final String XML_IS_EXPRESSION = "isexpression";
	public static final String XML_EXPRESSION_TYPE = "expressiontype";
	public static final String XML_EXPRESSION_VALUE = "expressionvalue";
	public static final String XML_INCLUDE_ITEMS = "includeitems";
	public static final String XML_ITEMS = "items";
	
	
	public NameFilter(int type) {
		this.type = type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setExpressionValue(String expressionValue) {
		this.expressionValue = expressionValue;
	}
	
	public String getExpressionValue() {
		return this.expressionValue;
	}
	
	public void setMatchAll(boolean matchAll) {
		this.matchAll = matchAll;
	}
	
	public boolean isMatchAll() {
		return this.matchAll;
	}
	
	public void setExpression(boolean isExpression) {
		this.isExpression = isExpression;
	}
	
	public boolean isExpression() {
		return this.isExpression;
	}
	
	public void setExpressionType(int expressionType)
	{
		this.expressionType = expressionType;
	}

	public int getExpressionType()
	{
		return this.expressionType;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	
	public String getPattern() {
		return this.pattern == null ? "" : this.pattern;
	}

	public void setIncludeItems(boolean includeItems) {
		this.includeItems = includeItems;
	}
	
	public boolean isIncludeItems() {
		return this.includeItems;
	}
	
	/**
	 * Passing null leaves an empty set, which makes list mode reject every name.
	 */
	public void setItems(List items) {
		this.items = items;
		itemSet = new HashSet();
		if (this.items != null)
			itemSet.addAll(this.items);
	}
	
	public List getItems() {
		return this.items;
	}

	/**
	 * In expression mode the name must not be null. An empty pattern is a prefix, substring and
	 * suffix of every name, so the three positive operators accept everything and the three
	 * negated ones reject everything.
	 */
	public boolean accepts(String name) {
		if (this.matchAll)
			return true;

		if (this.isExpression)
		{
			// Normalizes a null pattern to empty in place, which also changes what toXmlElement
			// writes later.
			if (this.pattern == null) 
				this.pattern = "";
			String pat = this.pattern;
			if (this.expressionType == OP_STARTS_WITH)
			{
				return name.startsWith(pat);
			}

			if (this.expressionType == OP_CONTAINS)
			{
				if (name.indexOf(pat) > -1) 
					return true;
				else
					return false;
			}
			if (this.expressionType == OP_ENDS_WITH)
			{
				return name.endsWith(pat);
			}
			if (this.expressionType == OP_NOT_STARTS_WITH)
			{
				return !name.startsWith(pat);
			}
			if (this.expressionType == OP_NOT_CONTAINS)
			{
				if (name.indexOf(pat) < 0) 
					return true;
				else
					return false;
			}
			if (this.expressionType == NameFilter.OP_NOT_ENDS_WITH)
			{
				return !name.endsWith(pat);
			}
			
			return false;
		} else {
			// An empty or never-set item set rejects every name, even when the items form an
			// exclude list.
			if (itemSet == null || itemSet.isEmpty())
				return false;
			if (this.includeItems) {
				return itemSet.contains(name);
			}
			return !itemSet.contains(name);
		}
	}

	/**
	 * Booleans are written as 1 or 0. The pattern goes into a CDATA child, and the items are
	 * joined with commas, for example ["A","B"] gives "A,B". An item containing a comma is
	 * therefore split into two items when read back.
	 */
	public XmlElement toXmlElement() {
		XmlElement elem = new XmlElement(XML_FILTER, null);
		elem.addAttribute(XML_TYPE, this.type);
		elem.addAttribute(XML_IS_EXPRESSION, this.isExpression ? 1 : 0);
		elem.addAttribute(XML_EXPRESSION_TYPE, this.expressionType);
		elem.addAttribute(XML_INCLUDE_ITEMS, this.includeItems ? 1 : 0);
		
		XmlElement expr = new XmlElement(XML_EXPRESSION_VALUE, this.pattern);
		expr.setCdata(true);
		elem.addChild(expr);
		
		StringBuffer itemLine = new StringBuffer();
		if (this.items != null) {
			for (int i = 0; i < this.items.size(); i++) {
				if (i > 0) 
					itemLine.append(",");
				itemLine.append((String)this.items.get(i));
			}
		}
		XmlElement line = new XmlElement(XML_ITEMS, itemLine.toString());
		line.setCdata(true);
		elem.addChild(line);
		
		return elem;
	}

	/**
	 * Returns null for an element with no children. Missing attributes default to list type,
	 * not-expression, starts-with and include. Child names are matched case-insensitively and
	 * unknown children are ignored. Without an items child the set stays unset, so list mode
	 * rejects everything.
	 */
	public static NameFilter fromXmlElement(XmlElement elem)
	{
		List children = elem.getChildElements();
		if (children == null || children.isEmpty())
			return null;
		NameFilter filter = new NameFilter(TYPE_LIST);
		filter.setType(elem.getIntAttribute(XML_TYPE, TYPE_LIST));
		filter.setMatchAll(false);
		filter.setExpression(elem.getIntAttribute(XML_IS_EXPRESSION, 0) == 1);
		filter.setExpressionType(elem.getIntAttribute(XML_EXPRESSION_TYPE, OP_STARTS_WITH));
		filter.setIncludeItems(elem.getIntAttribute(XML_INCLUDE_ITEMS, 1) == 1);
		for (int i = 0; i < children.size(); i++) {
			XmlElement child = (XmlElement)children.get(i);
			String name = child.getName();
			if (NameFilter.XML_EXPRESSION_VALUE.equalsIgnoreCase(name)) {
				filter.setPattern(child.getValue());
			} else if (NameFilter.XML_ITEMS.equalsIgnoreCase(name)) {
				String line = child.getValue();
				if (line != null) {
					List items = new ArrayList();
					StringTokenizer tokenizer = new StringTokenizer(line, ",");
					while (tokenizer.hasMoreTokens()) {
						String item = tokenizer.nextToken();
						if (!SqlStrings.isEmpty(item))
							items.add(item);
					}
					filter.setItems(items);
				} else {
					filter.setItems((List)null);
				}
			}
		}
		return filter;
	}
}
