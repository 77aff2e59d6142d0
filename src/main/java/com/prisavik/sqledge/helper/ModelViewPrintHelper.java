/*
 * Prints the diagram shown in a ModelView part. The preferences hint and map mode are read from
 * the viewer's root edit part and used to build a DiagramGraphicsFactory, which DiagramPrinter
 * then receives along with the view.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Helper class required by GMF to print diagram contents.
 */
public class ModelViewPrintHelper implements IPrintActionHelper {

	/**
	 * Print out contents of diagram pane.
	 * @see org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper#doPrint(org.eclipse.ui.IWorkbenchPart)
	 */
	public void doPrint(IWorkbenchPart part) {
		// Both casts require the part to be a ModelView whose root edit part is a
		// RulerGridEditPart; any other part throws ClassCastException.
		ModelView mv = (ModelView)part;
		RulerGridEditPart rootEP = (RulerGridEditPart)mv.getGraphicalViewer().getRootEditPart();
		PreferencesHint prefsHint = rootEP.getPreferencesHint();
		IMapMode mapMode = rootEP.getMapMode();
		DiagramGraphicsFactory factory = new DiagramGraphicsFactory(prefsHint, mapMode);
		DiagramPrinter.print(mv, factory);
	}

}
