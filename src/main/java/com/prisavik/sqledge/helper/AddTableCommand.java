/*
 * An undoable diagram command that places a FieldNode on a ModelDiagram inside the given bounds.
 * execute first calls table.getTable(), wrapping any failure in an IllegalStateException, then
 * sets the location and size and calls redo to add the node. undo removes it again.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class AddTableCommand extends Command implements BoundsMovable {
  private FieldNode table;
  private final ModelDiagram diagram;
  private Rectangle bounds;

  public AddTableCommand(FieldNode table, ModelDiagram diagram, Rectangle bounds) {
    this.table = table;
    this.diagram = diagram;
    this.bounds = bounds;
    setLabel("Add Table");
  }

  public boolean canExecute() {
    if (table == null || diagram == null || bounds == null)
      return false;
    return true;
  }

  public void execute() {
    try {
      table.getTable();
    }
    catch(Exception e) {
      throw new IllegalStateException(e.getLocalizedMessage(), e);
    }
    table.setLocation3(bounds.getLocation());
    Dimension size = bounds.getSize();
    // Size is applied only when both sides are positive; bounds of 0x0 keep the node's own size.
    if(size.width > 0 && size.height > 0)
      table.setSize(size);
    redo();
  }

  public void redo() {
    diagram.addTable(table);
  }

  public void undo() {
    diagram.removeTable(table);
  }
}
