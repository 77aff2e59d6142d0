/*
 * Callback that is handed a ScriptedObject to display.
 */
package com.prisavik.sqledge.helper;

public interface ScriptInfoListener
{
	void displayScriptInfo(ScriptedObject scriptInfo);
}
