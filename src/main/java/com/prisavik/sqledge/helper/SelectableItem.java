/*
 * Option entry with a name, required flag and label from the constructor. It also has selected and
 * enabled flags that start false, and a value and description that stay null until set. Every
 * field is public, so code can change it directly without going through the setters.
 */
package com.prisavik.sqledge.helper;

public class SelectableItem
{
	public String name;
	public String value;
	public boolean required;
	public boolean selected;
	public boolean enabled;
	public String label;
	public String description;

	public SelectableItem(String name, boolean required, String label)
	{
		this.name = name;
		this.required = required;
		this.label = label;
		
		selected = false;
		enabled = false;
	}

	public String getName()
	{
		return name;
	}

	public boolean isRequired()
	{
		return required;
	}

	public String getLabel()
	{
		return label;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return this.value;
	}
	
	public void setDescription(String value)
	{
		this.description = value;
	}
	
	public String getDescription()
	{
		return this.description;
	}
}
