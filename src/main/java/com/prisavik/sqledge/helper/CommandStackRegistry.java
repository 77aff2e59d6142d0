package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;

/** A registry to manage command stack events.
 * <p>
 * Knows the current command stack and notifies the registered listeners of command stack events.
 * <p> */
public class CommandStackRegistry {

	/** Current command stack. */
	private static CommandStack stack = null;

	/** Default listener for command stack events. */
	private static CommandStackEventListener defaultListener = null;

	/** List of listeners to notify for command stack events. */
	private static List listeners = new ArrayList();

	/** Returns the command stack.
	 * 
	 * @return command stack */
	public static CommandStack getStack() {
		// The stack accessors are not synchronized, unlike the listener methods.
		return stack;
	}

	/** Defines the command stack.
	 * 
	 * @param stack command stack. */
	public static void setStack(CommandStack stack) {
		CommandStackRegistry.stack = stack;
	}

	/** Fires the command stack changed event.
	 * 
	 * @param event command stack event. */
	public static synchronized void fireStackChanged(CommandStackEvent event) {

		// Listeners are called in the order they were added, and the default listener is called
		// last.
		if (!listeners.isEmpty()) {
			for (int i=0; i<listeners.size(); i++) {
				((CommandStackEventListener)listeners.get(i)).stackChanged(event);
			}
		}

		if (defaultListener != null) {
			defaultListener.stackChanged(event);
		}
	}

	/** Adds a command stack event listener.
	 * 
	 * @param listener a command stack event listener */
	public static synchronized void addListener(CommandStackEventListener listener) {
		// Duplicates are allowed, so a listener added twice is notified twice. removeListener
		// drops one occurrence.
		listeners.add(listener);
	}

	/** Removes the command stack event listener.
	 * 
	 * @param listener a command stack event listener. */
	public static synchronized void removeListener(CommandStackEventListener listener) {
		listeners.remove(listener);
	}

	/** Sets the default listener for command stack events.
	 * 
	 * @param listener the default listener for command stack events */
	public static synchronized void setDefaultListener(CommandStackEventListener listener) {
		// There is only one default listener: setting it replaces the previous one, and null
		// clears it.
		defaultListener = listener;
	}
}
