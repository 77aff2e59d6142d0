// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.image;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Position of one diagram part in an exported image.
 */
public class PartPositionInfo {

	private EObject semanticElement;
	private int partX;
	private int partY;
	private int partWidth;
	private int partHeight;
	private List polyline;

	public void setSemanticElement(EObject semanticElement) {
		this.semanticElement = semanticElement;
	}

	public void setPartX(int partX) {
		this.partX = partX;
	}

	public void setPartY(int partY) {
		this.partY = partY;
	}

	public void setPartWidth(int partWidth) {
		this.partWidth = partWidth;
	}

	public void setPartHeight(int partHeight) {
		this.partHeight = partHeight;
	}

	public void setPolyline(List polyline) {
		this.polyline = polyline;
	}
}
