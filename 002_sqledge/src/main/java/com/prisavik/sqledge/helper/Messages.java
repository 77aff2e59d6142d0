package com.prisavik.sqledge.helper;

/**
 * Texts of the startup action, the license menu item and the registration pages.
 */
public class Messages
{
	/** Id of the startup action (DeferredAction); the same as Strings.ACTION_ID. */
	public static final String ACTION_ID = "lsetup";
	public static final String INFO_LABEL = "&License Information...";
	public static final String MODE_PAGE_TITLE = "License Type";
	public static final String MODE_PAGE_DESCRIPTION = "Choose the type of license to register.";
	public static final String MODE_LABEL = "License type:";
	public static final String READ_WRITE = "Trial";
	public static final String READ_ONLY = "Full";
	public static final String optionsTitle = "License Agreement";
	public static final String optionsDescription = "Read the license agreement; you must accept it to go on.";
	public static final String copyOptionText = "I accept the terms of the license agreement";
	public static final String dropOptionText = "I do not accept the terms of the license agreement";
}
