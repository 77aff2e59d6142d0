/*
 * Runnable whose run asks the GMF parser whether the value is a valid edit string for the element,
 * and stores the answer as its result. The value must be a String or null, because it is cast
 * before the call.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;

public class EditStringValidator extends RunnableWithResult.Impl
{
	private final IParser parser;
	private final EObject element;
	private final Object value;
	
	public final EditTextValidator owner;

	public EditStringValidator(
			EditTextValidator owner,
			IParser parser,
			EObject element,
			Object value)
	{
		this.owner = owner;
		this.parser = parser;
		this.element = element;
		this.value = value;
	}

	public void run()
	{
		setResult(parser.isValidEditString(
			new EObjectAdapter(element), (String) value));
	}

}
