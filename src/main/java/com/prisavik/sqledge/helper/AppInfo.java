package com.prisavik.sqledge.helper;

/**
 * This running instance of the program.
 */
public class AppInfo
{
	private static AppInfo instance = null;

	// fixed for the life of the instance; short enough for a PLAN_TABLE statement id
	private final String instanceId = Long.toString(System.currentTimeMillis(), 36);

	public static synchronized AppInfo getInstance()
	{
		if (instance == null)
			instance = new AppInfo();
		return instance;
	}

	public String getInstanceId()
	{
		return instanceId;
	}
}
