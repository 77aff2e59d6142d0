/*
 * Tree edit part for the root diagram model, listing its children in three groups: FieldNode
 * items, then NoteModel items, then the rest, each group sorted by its text. getModelChildren
 * gives that order on a full refresh, while propertyChange keeps it incrementally by inserting
 * each added child at its sorted position and removing deleted ones through the viewer's edit part
 * registry.
 */
package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DiagramTreeEditPart extends AbstractTreeEditPart implements PropertyChangeListener, ListProvider
{
	public DiagramTreeEditPart(Object diagram)
	{
		super(diagram);
	}
	
	/**
	 * The root component policy is installed only when this part sits directly under the viewer's
	 * root edit part.
	 */
	public void createEditPolicies()
	{
		super.createEditPolicies();
		EditPart parent = getParent();
		if (parent instanceof RootEditPart)
		{
			installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		}
	}
	
	public ModelDiagram getDiagram()
	{
		return (ModelDiagram)getModel();
	}
	
	public List getModelChildren()
	{
		// Sorting a copy leaves the diagram's own child list in its original order.
		ArrayList newList = new ArrayList(getDiagram().getChildren());
		// fields first, then notes, then text items; each group sorted by name
		Collections.sort(newList, 
				new Comparator() 
					{ public int compare(Object o1, Object o2)
						{
							// A null on either side compares as equal to anything.
							if (o1 == null || o2 == null)
							{
								return 0;
							}
							else
							{
								// Group rank is 0 for FieldNode, 1 for NoteModel and 2 for
								// anything else, so a field precedes a note and a note precedes
								// anything else.
								int no1 = (o1 instanceof FieldNode ? 0 : (o1 instanceof NoteModel ? 1 
										: 2));
								int no2 = (o2 instanceof FieldNode ? 0 : (o2 instanceof NoteModel ? 1
										: 2));
							
								if (no1 != no2)
								{
									return no1 - no2;
								}
								else
								{
									if (o1 instanceof FieldNode && o2 instanceof FieldNode)
									{
										FieldNode f1 = (FieldNode)o1;
										FieldNode f2 = (FieldNode)o2;
										return f1.getDisplayName().compareTo(f2.getDisplayName());
									}
									else
									if (o1 instanceof NoteModel && o2 instanceof NoteModel)
									{
										NoteModel n1 = (NoteModel)o1;
										NoteModel n2 = (NoteModel)o2;
										return n1.getNoteElement().getDescription().compareTo(n2.getNoteElement().getDescription());
									}
									else
									if (o1 instanceof TextModel && o2 instanceof TextModel)
									{
										TextModel n1 = (TextModel)o1;
										TextModel n2 = (TextModel)o2;
										return n1.getDescription().getDescription().compareTo(n2.getDescription().getDescription());
									}
									// Two rank-2 items that are not both TextModel compare as
									// equal.
									return 0;
								}
							}
						}
					}
				);
		return newList;
	}

	public void activate() 
	{
		super.activate();
		// Adding the listener after super.activate and removing it before super.deactivate limits
		// model events to the time this part is active.
		getDiagram().addPropertyChangeListener(this);
	}

	public void deactivate() 
	{
		getDiagram().removePropertyChangeListener(this);
		super.deactivate();
	}

	public void propertyChange(PropertyChangeEvent evt) 
	{
		if (evt.getPropertyName().equals("ModelDiagram.ChildAdded"))
		{
			if (evt.getNewValue() instanceof FieldNode)
			{
				FieldNode f = (FieldNode)evt.getNewValue();
				String s = f.getDisplayName();
				List models = getChildren();
				int index;
				// Passes each ModelTreeEditPart whose name sorts at or before the new one and
				// stops at the first later name or other part; with fields "a" and "c", adding "b"
				// passes index 0 and inserts at 1.
				for (index = 0; index < models.size(); index++)
				{
					EditPart e = (EditPart)models.get(index);
					if (e instanceof ModelTreeEditPart
							&& s.compareTo(((ModelTreeEditPart)e).getNodeModel().getDisplayName()) >= 0)
					{
						continue;
					}
					break;						
				}
				addChild(createChild(f), index);
			}
			else
			if (evt.getNewValue() instanceof NoteModel)
			{
				NoteModel f = (NoteModel)evt.getNewValue();
				String s = f.getNoteElement().getDescription();
				List models = getChildren();
				int index;
				for (index = 0; index < models.size(); index++)
				{
					EditPart e = (EditPart)models.get(index);
					// Because && binds tighter than ||, every field part is passed, and note parts
					// only while their description sorts at or before the new one, so the note
					// lands after all fields and in order among notes.
					if (e instanceof ModelTreeEditPart
							|| e instanceof DescriptionTreeEditPart2 
									&&  s.compareTo(((DescriptionTreeEditPart2)e).getDescriptionModel().getNoteElement().getDescription()) >= 0)
					{
						continue;
					}
					break;						
				}
				addChild(createChild(f), index);
			}
			else
			if (evt.getNewValue() instanceof TextModel)
			{
				TextModel f = (TextModel)evt.getNewValue();
				String s = f.getDescription().getDescription();
				List models = getChildren();
				int index;
				for (index = 0; index < models.size(); index++)
				{
					EditPart e = (EditPart)models.get(index);
					// Passes all field and DescriptionTreeEditPart2 parts, and any
					// DescriptionTreeEditPart whose description sorts at or before the new text.
					if (e instanceof ModelTreeEditPart
							|| e instanceof DescriptionTreeEditPart2 
							|| e instanceof DescriptionTreeEditPart 
									&&  s.compareTo(((DescriptionTreeEditPart)e).getModelObject().getDescription().getDescription()) >= 0)
					{
						continue;
					}
					break;						
				}
				addChild(createChild(f), index);
			}
		}
		else
		if (evt.getPropertyName().equals("ModelDiagram.ChildRemoved"))
		{
			// The removed model object is mapped back to its edit part; if none is registered,
			// nothing is removed.
			EditPart ep = (EditPart)getViewer().getEditPartRegistry().get(evt.getNewValue());
			if (ep != null)
			{
				removeChild(ep);
			}
		}
		else
		{
			refreshVisuals();
		}
	}
	
	public void refreshVisuals()
	{
		// The top-level widget is the Tree itself, which has no item to label.
		if (getWidget() instanceof Tree)
		{
			return;
		}
		
		// The item gets the fixed label and no image.
		TreeItem item = (TreeItem)getWidget();
		Image image = null;

		if (image != null)
		{
			Color color = item.getParent().getBackground();
			image.setBackground(color);
		}
		setWidgetImage(image);		
		setWidgetText("ER-diagram");
	}
	
	public EditPart getFirstChild()
	{
		if (getChildren().size() > 0)
		{
			return (EditPart)getChildren().get(0);
		}
		else
		{
			return null;
		}
	}
	
	public List getItems()
	{
		// Returns a copy, so callers can change the list without altering this part's children.
		return new ArrayList(getChildren());
	}
}
