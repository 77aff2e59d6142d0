/*
 * Container changes reach the GEF ruler listeners through one listener added in the constructor.
 * Guide queries and edits cast each guide to SubpartHolder and turn create, move and delete
 * requests into commands.
 */
package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * Ruler of the diagram viewer over a guide container: its guides are the container's children,
 * its unit the container's units. Changes of the container are passed to the ruler's listeners.
 */
public class DiagramRulerProvider extends org.eclipse.gef.rulers.RulerProvider {

	private GuideContainer ruler;

	public DiagramRulerProvider(GuideContainer ruler) {
		this.ruler = ruler;
		ruler.addChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// listeners is the list held by the RulerProvider superclass. Any property name
				// other than UNITS_CHANGED is treated as a guide reparenting, with the event's new
				// value passed on as the guide.
				for (int i = 0; i < listeners.size(); i++) {
					org.eclipse.gef.rulers.RulerChangeListener listener =
						(org.eclipse.gef.rulers.RulerChangeListener) listeners.get(i);
					if (GuideContainer.UNITS_CHANGED.equals(evt.getPropertyName()))
						listener.notifyUnitsChanged(getUnit());
					else
						listener.notifyGuideReparented(evt.getNewValue());
				}
			}
		});
	}

	public Object getRuler() {
		return ruler;
	}

	public int getUnit() {
		return ruler.getUnits();
	}

	public void setUnit(int newUnit) {
		ruler.setUnits(newUnit);
	}

	public List getGuides() {
		return ruler.getChildren();
	}

	public int getGuidePosition(Object guide) {
		// Every guide handed in must be a SubpartHolder; any other object throws
		// ClassCastException.
		return ((SubpartHolder) guide).getPosition();
	}

	public List getAttachedModelObjects(Object guide) {
		// The result is a fresh ArrayList, so changing it leaves the guide's own subparts
		// untouched.
		return new ArrayList(((SubpartHolder) guide).getSubparts());
	}

	public Command getCreateGuideCommand(int position) {
		return new CreateGuideCommand(ruler, position);
	}

	public Command getMoveGuideCommand(Object guide, int positionDelta) {
		return new MoveGuideCommand((SubpartHolder) guide, positionDelta);
	}

	public Command getDeleteGuideCommand(Object guide) {
		return new DeleteGuideCommand((SubpartHolder) guide, ruler);
	}
}
