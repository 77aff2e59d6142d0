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
     * Builds name="value" with the value as given. For example, id and 7 give id="7".
     */
    public String toAttributeString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append("=\"");
        sb.append(value);
        sb.append("\"");

        return sb.toString();
    }

}
