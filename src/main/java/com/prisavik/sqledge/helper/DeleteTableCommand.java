/*
 * Undoable GEF command that removes a table node from a diagram model and unhooks it from its
 * source and target anchors. It remembers each anchor holder and the table's subpart value there,
 * so undo can reattach the table and restore both links with the same values; execute simply runs
 * redo.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;

public class DeleteTableCommand extends Command implements BoundsMovable {

    private final FieldNode table;
    private final ModelDiagram model;
    private boolean removed;
    private SubpartHolder sourceHolder;
    private SubpartHolder targetHolder;
    private int sourceValue;
    private int targetValue;

    public DeleteTableCommand(ModelDiagram model, FieldNode table) {
        if (model == null || table == null)
            throw new IllegalArgumentException();
        setLabel("Delete Table");
        this.model = model;
        this.table = table;
    }

    /**
     * Undo is offered only when the model reported that the table was actually removed.
     */
    public boolean canUndo() {
        return removed;
    }

    public void execute() {
        redo();
    }

    public void redo() {
        removed = model.removeTable(table);
        detach(table);
    }

    public void undo() {
        model.attachTable(table);
        restore(table);
    }

    private void detach(FieldNode table) {
        if (table.getSourceAnchor() != null) {
            sourceHolder = table.getSourceAnchor();
            // Read before removeSubpart, while the table is still registered with the holder.
            sourceValue = sourceHolder.getSubpartValue(table);
            sourceHolder.removeSubpart(table);
        }
        if (table.getTargetAnchor() != null) {
            targetHolder = table.getTargetAnchor();
            targetValue = targetHolder.getSubpartValue(table);
            targetHolder.removeSubpart(table);
        }
    }

    private void restore(FieldNode table) {
        if (sourceHolder != null) {
            sourceHolder.putSubpart(table, sourceValue);
        }
        if (targetHolder != null) {
            targetHolder.putSubpart(table, targetValue);
        }
    }
}
