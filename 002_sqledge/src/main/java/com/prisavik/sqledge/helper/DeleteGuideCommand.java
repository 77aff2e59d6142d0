package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.gef.commands.Command;

/**
 * Undoable command that removes a guide from its owner and detaches every element positioned on
 * it.
 */
public class DeleteGuideCommand extends Command {

    /**
     * The guide to be deleted.
     */
    private GuideModel guideModel;
    /**
     * The owner of the guide to be deleted.
     */
    private ChildCollection guideOwner;
    /** The guide positions. */
    private Map guidePositions;

    /**
     * Creates a new deletion command.
     * @param guideModel the guide model
     * @param guideOwner the owner of the guide
     */
    public DeleteGuideCommand(GuideModel guideModel, ChildCollection guideOwner) {
        super("Delete Guide");
        this.guideModel = guideModel;
        this.guideOwner = guideOwner;
    }

    /**
     * @see org.eclipse.gef.commands.Command#canUndo()
     */
    @Override
    public boolean canUndo() {
        return true;
    }

    /**
     * Clears the positions of all elements attached to the guide and
     * removes the guide from its owner.
     * @see org.eclipse.gef.commands.Command#execute()
     */
    @Override
    public void execute() {
        // The copy keeps a snapshot of element positions that survives the clearing below. undo
        // relies on it.
        guidePositions = new HashMap(guideModel.getElementPositions());
        for (Iterator it = guidePositions.keySet().iterator(); it.hasNext();) {
            guideModel.clearElementPosition((TableElement) it.next());
        }
        guideOwner.removeChild(guideModel);
    }

    /**
     * Undoes the deletion.
     * @see org.eclipse.gef.commands.Command#undo()
     */
    @Override
    public void undo() {
        // Needs execute to have run first, since guidePositions is only filled there. The guide is
        // re-added before positions are restored, the reverse of execute. Stored values must be
        // Integer.
        guideOwner.addChild(guideModel);
        for (Object key : guidePositions.keySet()) {
            TableElement element = (TableElement) key;
            guideModel.restoreElementPosition(element, ((Integer) guidePositions.get(element)).intValue());
        }
    }
}
