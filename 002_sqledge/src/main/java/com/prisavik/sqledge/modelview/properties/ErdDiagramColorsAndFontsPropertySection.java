package com.prisavik.sqledge.modelview.properties;

import com.prisavik.sqledge.helper.ErdChildShape;
import com.prisavik.sqledge.helper.DiagramEditPart;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.gef.EditPart;

/**
 * The Properties view "Colors and Fonts" section that manages the color and
 * font of a diagram element.
 */
public class ErdDiagramColorsAndFontsPropertySection extends
		ErdShapeColorsAndFontsPropertySection {

	/**
	 * Returns all edit parts receiving this editing operation.
	 */
	public Iterator getInputIterator() {
		// Calls super.getSingleInput because this class overrides it to return a child. Any other
		// or null input gives an empty iterator, never null.
		EditPart primary = super.getSingleInput();
		if (primary != null){
			if(primary instanceof DiagramEditPart) {
				return ((DiagramEditPart)primary).getPrimaryEditParts().iterator();
			} else if(primary instanceof ErdChildShape) {
				return ((ErdChildShape)primary).getChildren().iterator();
			}
		}
		return Collections.EMPTY_LIST.iterator();
	}

	/**
	 * Works on the primary child of the selected diagram or shape.
	 */
	public EditPart getSingleInput() {
		// Any other selection, or none, gives null.
		EditPart primary = super.getSingleInput();
		if (primary != null){
			if(primary instanceof DiagramEditPart) {
				return ((DiagramEditPart)primary).getPrimaryChildEditPart();
			} else if(primary instanceof ErdChildShape) {
				return ((ErdChildShape)primary).getPrimaryChild();
			}
		}
		return null;
	}

}
