package com.prisavik.sqledge.helper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A ruler guide. It holds the tables attached to it, each with its alignment (-1 top or left edge,
 * 0 centre, 1 bottom or right edge). A reversed guide is horizontal and sets the tables' target
 * anchor; otherwise it is vertical and sets their source anchor.
 */
public class SubpartHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map subparts = new HashMap();

	private int position;

	private boolean reversed;

	public SubpartHolder(boolean reversed) {
		this.reversed = reversed;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isReversed() {
		return reversed;
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public Map getSubpartMap() {
		return subparts;
	}

	public Set getSubparts() {
		return subparts.keySet();
	}

	/**
	 * Attaches the table with the given alignment, detaching it from the guide it had on this axis.
	 */
	public void putSubpart(FieldNode table, int value) {
		SubpartHolder previous = reversed ? table.getTargetAnchor() : table.getSourceAnchor();
		if (previous != null && previous != this)
			previous.removeSubpart(table);
		subparts.put(table, new Integer(value));
		if (reversed)
			table.setTargetAnchor(this);
		else
			table.setSourceAnchor(this);
	}

	public void removeSubpart(FieldNode table) {
		if (subparts.remove(table) != null) {
			if (reversed)
				table.setTargetAnchor(null);
			else
				table.setSourceAnchor(null);
		}
	}

	/**
	 * Returns the alignment of the table, or -2 when it is not attached.
	 */
	public int getSubpartValue(FieldNode table) {
		Integer value = (Integer) subparts.get(table);
		return value == null ? -2 : value.intValue();
	}
}
