package com.prisavik.sqledge.helper;

import org.eclipse.gef.Request;

/**
 * Custom request type for applying a change in diagram element appearance to the underlying visual object.
 */
public class ApplyAppearanceRequest extends Request
{
	private AbstractElementModel appearance = null;
	
	public ApplyAppearanceRequest()
	{
		// Fixed type string for this request. The appearance stays null until setAppearance is
		// called.
		super("apply_appearance_properties");
	}
	/**
	 * Returns the element whose appearance variables will be applied.
	 */
	public AbstractElementModel getAppearance()
	{
		return appearance;
	}
	
	/**
	 * Sets the appearance variables on which the change is executed.
	 */
	public void setAppearance(AbstractElementModel appearance)
	{
		this.appearance = appearance;
	}
}
