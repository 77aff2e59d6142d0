package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;

/**
 * Move ownership of a SQLOBject.<br>
 *  
 */
public class ReparentTableCommand extends Command {

    private FieldNode table;

    private SubpartHolder oldParent;

    private SubpartHolder newParent;

    private int oldIndex;

    private int newIndex;

    private boolean atStart;

    public ReparentTableCommand(FieldNode element, boolean atStart) {
        table = element;
        this.atStart = atStart;
    }

    /**
     * Atomic behavior for all transitions.
     * 
     * @param oldParent The holder the table is removed from
     * @param newParent The holder the table is put into
     * @param newIndex The index in the new holder's subparts to put the table
     */
    public void reparent(SubpartHolder oldParent, SubpartHolder newParent,
            int newIndex) {
        // Within the same holder no removal happens, so putSubpart alone repositions the table; a
        // null holder skips its step.
        if (oldParent != null && oldParent != newParent)
            oldParent.removeSubpart(table);
        if (newParent != null) {
            newParent.putSubpart(table, newIndex);
        }
    }

    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute() {
        // atStart takes the target anchor as the old holder, otherwise the source anchor.
        if (atStart)
            oldParent = table.getTargetAnchor();
        else
            oldParent = table.getSourceAnchor();
        // The old index is recorded before moving so undo can restore the position.
        if (oldParent != null)
            oldIndex = ((SubpartHolder) oldParent).getSubpartValue(table);
        redo();
    }

    /**
     * @see org.eclipse.gef.commands.Command#redo()
     */
    public void redo() {
        reparent(oldParent, newParent, newIndex);
    }

    /**
     * Sets the newParent.
     * 
     * @param r The newParent to set
     */
    public void setNewParent(SubpartHolder r, int index) {
        newParent = r;
        newIndex = index;
    }

    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo() {
        // Undo swaps the holders and uses the recorded old index; setNewParent must be called
        // before execute.
        reparent(newParent, oldParent, oldIndex);
    }

}
