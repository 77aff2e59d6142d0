package com.prisavik.sqledge.helper;

/**
 * An interface that should be implemented by a UI that should display details for a 
 * script object.
 * 
 *
 */
public interface ScriptInfoView
{
    /**
     * Called with the descriptor of the script object to display.
     */
    public void displayScriptInfo(ColumnDescriptor colDescriptor);
}
