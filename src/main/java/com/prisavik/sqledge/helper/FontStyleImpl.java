package com.prisavik.sqledge.helper;

/**
 * Font style of a diagram element: the notation font style, made constructible with no arguments.
 */
public class FontStyleImpl extends org.eclipse.gmf.runtime.notation.impl.FontStyleImpl {

	public FontStyleImpl() {
		super();
	}
}
