/*
 * Keeps the getSize() result of each selected shape when the command is built, so undo can put
 * every shape back, while execute and redo ask each shape to size itself through notifyAutoSize.
 * The shapes list and originalSizes share indexes, so the list must keep its order and length
 * between construction and undo.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.commands.Command;

/**
 * Command to execute auto size of database diagram shapes.
 * 
 */
public class AutoSizeCommand
    extends Command
{
  private List shapes;
  private Dimension[] originalSizes;
  
  public AutoSizeCommand(List selects)
  {
    shapes = selects;
    setLabel("Auto Size");
    originalSizes = new Dimension[selects.size()];
    for (int i = 0; i < shapes.size(); i++)
    {
      AbstractElementModel shape = (AbstractElementModel) shapes.get(i);
      originalSizes[i] = shape.getSize();
    }
  }
  
  public boolean canExecute()
  {
    // With an empty selection the command is disabled and never runs.
    if (shapes == null || shapes.isEmpty())
    {
      return false;
    }

    return true;
  }
  
  public void execute()
  {
    // The first run and a redo do exactly the same thing.
    redo();
  }
  
  /**
   * @see org.eclipse.gef.commands.Command#redo()
   */
  public void redo()
  {
    for (int i = 0; i < shapes.size(); i++)
    {
      AbstractElementModel shape = (AbstractElementModel) shapes.get(i);
      shape.notifyAutoSize();
    }
  }
  
  /**
   * @see org.eclipse.gef.commands.Command#undo()
   */
  public void undo()
  {
    for (int i = 0; i < shapes.size(); i++)
    {
      AbstractElementModel shape = (AbstractElementModel) shapes.get(i);
      // Index i matches the size captured for the same shape in the constructor.
      shape.setSize(originalSizes[i]);
    }
  }
}
