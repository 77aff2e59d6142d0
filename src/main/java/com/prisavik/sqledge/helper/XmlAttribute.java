/*
 * Holds one XML attribute as a name and value pair and renders it as name="value", escaping
 * ampersand, angle brackets and double quote in the value.
 */
package com.prisavik.sqledge.helper;

public class XmlAttribute
{
    private String name;
    private String value;

    public XmlAttribute(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Builds name="value" with the value XML-escaped. For example, id and 7 give id="7".
     */
    public String toAttributeString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append("=\"");
        sb.append(escape(value));
        sb.append("\"");

        return sb.toString();
    }

    /**
     * A null input returns null, which StringBuffer.append in toAttributeString writes as the text
     * null. Single quotes are left unchanged, since the value is wrapped in double quotes.
     */
    static String escape(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Each character is copied or replaced by one entity, so a<b becomes a&lt;b.
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
