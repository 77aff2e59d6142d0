// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.gef.ui.internal.tools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.tools.DragEditPartsTracker;

/**
 * A drag tracker for a part nested in another: a drag started on the source part moves the
 * target part it belongs to.
 */
public class DelegatingDragEditPartsTracker extends DragEditPartsTracker {

	private final EditPart target;

	public DelegatingDragEditPartsTracker(EditPart source, EditPart target) {
		super(source);
		this.target = target;
	}

	/** The target part alone is dragged. */
	protected List createOperationSet() {
		List parts = new ArrayList();
		parts.add(target);
		return parts;
	}

	/** A move when the drop target is the dragged part's own parent. */
	protected boolean isMove() {
		return target.getParent() == getTargetEditPart();
	}
}
