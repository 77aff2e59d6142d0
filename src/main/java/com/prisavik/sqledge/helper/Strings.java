package com.prisavik.sqledge.helper;

/**
 * Strings of the registration path. The one-letter fields hold strings the code keeps hidden;
 * they carry only their own names here.
 */
public class Strings
{
	/** Id of the startup action (SetupAction). */
	public static final String ACTION_ID = "lsetup";
	/** The id the window advisor looks up at startup: the startup action's. */
	public static final String STARTUP_ACTION_ID = ACTION_ID;
	public static final String INFO_ACTION_TEXT = "&License Information...";
	public static final String WIZARD_TITLE = "License Registration";

	public static final String q = "q";
	public static final String C = "C";
	public static final String z = "z";
	public static final String E = "E";
	public static final String n = "n";
}
