/*
 * Builds the edit part tree for a ModelDiagram without showing it, by running a graphical viewer
 * on a shell and returning its contents part. A single shared instance is created when the class
 * loads.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates an offscreen (no dialog opened) diagram.
 */
public class DiagramCreator {
	private static DiagramCreator instance = new DiagramCreator(); 
	
	public static DiagramCreator getInstance() {
		return instance;
	}
	
	/**
	 * Returns the diagram edit part
	 */
	public PageBreaksDiagramEditPart createDiagram(ModelDiagram diagram) {
		// This overload creates a new Shell on every call and passes no preferences hint, so the
		// root part's own hint is used.
		return createDiagram(diagram, new Shell(), (PreferencesHint) null);
	}
	
	public PageBreaksDiagramEditPart createDiagram(ModelDiagram diagram, Shell shell, PreferencesHint prefHint) {
	    DiagramViewer graphicalViewer =  new DiagramViewer();
	    // The viewer's control is created before contents are set; the hint either comes from the
	    // root part or is pushed into it, and its store backs the viewer.
	    graphicalViewer.createControl(shell);
	    graphicalViewer.setEditDomain(new DefaultEditDomain(null));

	    RulerGridEditPart rootPart = new RulerGridEditPart();
	    if (prefHint == null)
	    	prefHint = rootPart.getPreferencesHint();
	    else
	    	rootPart.setPreferencesHint(prefHint);
	    
	    graphicalViewer.setPreferenceStore((IPreferenceStore) 
	    		prefHint.getPreferenceStore());
	    graphicalViewer.setRootEditPart(rootPart);
	    graphicalViewer.setEditPartFactory(new ModelEditPartFactory());
	    
	    graphicalViewer.setContents(diagram);
	    // Flushing makes the viewer build its edit parts now; the contents part is cast to
	    // PageBreaksDiagramEditPart, so the factory must produce that type for the diagram.
	    graphicalViewer.flush();
    	return (PageBreaksDiagramEditPart) graphicalViewer.getContents();
	}
}
