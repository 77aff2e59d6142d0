/*
 * Menu and toolbar action with the note icon and the addnote id; running it asks the ModelView to
 * add a note and shows any exception's message in an error dialog on the window's shell.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The add note action
 */
public class AddNoteAction extends Action {
    private IWorkbenchWindow window;
    private ModelView modelView;
    
    public static String ID = "addnote";
    
    public AddNoteAction(IWorkbenchWindow window, ModelView modelView) {
        super();
        
        setText("&Add Note");
        setId(ID);
        setToolTipText("Add Note");
        
        setImageDescriptor(ImageRegistry.NOTE_ICON);
        
        this.window = window;
        this.modelView = modelView;
    }
    
    public void run() {
        try {                   
            modelView.addNote(); 
        } catch (Exception e) {
            // Catching every exception makes a failed add show a message instead of propagating
            // out of run.
            ErrorReporter.showError(window.getShell(), e.getMessage());
        }
    }
}
