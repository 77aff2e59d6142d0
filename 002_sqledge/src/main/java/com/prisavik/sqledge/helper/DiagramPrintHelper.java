/*
 * Prints a ModelView's diagram by passing its root edit part's preferences hint and map mode to
 * DiagramPrinter.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.ui.IWorkbenchPart;

public class DiagramPrintHelper implements IPrintActionHelper {

	public void doPrint(IWorkbenchPart part) {
		// The part must be a ModelView and its root edit part a DiagramRootEditPart, or the casts
		// throw ClassCastException.
		ModelView modelView = (ModelView) part;
		
		DiagramRootEditPart diagramEditPart = (DiagramRootEditPart)
		modelView.getGraphicalViewer().getRootEditPart();        
		final PreferencesHint preferencesHint = diagramEditPart.getPreferencesHint();
		IMapMode mm = diagramEditPart.getMapMode();
		
		DiagramPrinter.print(modelView, new DiagramPrintContext(preferencesHint, mm));
	}

}
