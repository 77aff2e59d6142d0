/*
 * Undoable command that replaces the text of a DescriptionProperty, labelled "Change Note" or
 * "Change Text" by the isNote flag.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;

/**
 * Command that can change the text of a specified DescriptionProperty object.
 * 
 *
 */
public class ChangeTextCommand extends Command
{
    private DescriptionProperty target;
    private String newText;
    private String oldText;

    public ChangeTextCommand(DescriptionProperty target, String text, boolean isNote)
    {
        this.target = target;
        this.newText = text;
        // Captured when the command is built, not in execute, so undo restores the text held at
        // construction time even if it changed before execute ran.
        oldText = target.getText();
        
        if (isNote)
            setLabel("Change Note");
        else 
            setLabel("Change Text");
    }
    
    @Override
    public boolean canExecute()
    {
        if (target == null)
            return false;
        return true;
    }
    
    public void execute()
    {
        redo();
    }
    
    public void redo()
    {
        target.setText(newText);
    }
    
    public void undo()
    {
        target.setText(oldText);
    }
}
