package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;

/**
 * The command stack and listeners are static, so every caller in the process shares one instance.
 */
public class CommandStackHolder
{
	private static CommandStack commandStack = null;
	private static CommandStackEventListener stackListener = null;
	
	private static List listeners = new ArrayList();
	
	public static CommandStack getCommandStack(){
		return commandStack;
	}
	
	public static void setCommandStack(CommandStack stack){
		commandStack = stack;
	}
	
    /**
     * Notifies all added listeners and then the stack listener of a change
     * to the stack.
     * @param event the event
     */
    public synchronized static void notifyListeners(CommandStackEvent event) {
        // Runs under the class lock, in insertion order; a listener added twice is notified twice.
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
            	
            	((CommandStackEventListener)listeners.get(i)).stackChanged(event);
            }
        }
        
        if( stackListener != null )
        	stackListener.stackChanged(event);
    }	
    
    /**
     * Adds an CommandStackEventListener to the stack.
     * @param listener the listener
     */
    public synchronized static void addListener(CommandStackEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes an CommandStackEventListener from the stack.
     * @param listener the listener
     */
    public synchronized static void removeListener(CommandStackEventListener listener) {
        // Removes only the first occurrence of an equal listener.
        listeners.remove(listener);
    }
    
    /**
     * Sets the single listener that is notified after all added listeners.
     * @param listener the listener
     */
    public synchronized static void setStackListener(CommandStackEventListener listener) {
        stackListener = listener;
    }
}
