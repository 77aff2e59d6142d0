package com.prisavik.sqledge.helper;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Maps model elements to their GEF edit parts.
 *
 */

public class ModelEditPartFactory implements EditPartFactory {

	   public EditPart createEditPart( final EditPart context, final Object modelObject) {
	        // createEditPartForModel never returns null, so the model can be set at once.
	        EditPart editPart = createEditPartForModel(modelObject);
	        editPart.setModel(modelObject);
	        return editPart;
	    }

	    /**
	     * Defines the mappings between model elements and edit parts.
	     * @param modelObject Object -- the model element
	     * @return org.eclipse.gef.EditPart -- a non-null edit part appropriate for the given model element
	     */
	    private EditPart createEditPartForModel(Object modelObject) {
	        // Checks run in order and the first instanceof match wins. This matters if one model
	        // type extends another.
	        if (modelObject instanceof DiagramModel) {
	            return new DiagramEditPart();
	        }
	        if ( modelObject instanceof TableElement ) {
	        	return new TableElementEditPart();
	        }
	        if ( modelObject instanceof ForeignKeyRelation ) {
	        	 return new ErdShapePart();
 			}
	        if ( modelObject instanceof NoteModel ) {
	        	return new TableEditPart();
	        }
	        if ( modelObject instanceof DescriptionElement ) {
	        	return new DescriptionElementEditPart();
	        }

	        if ( modelObject instanceof DescriptionProperty ) {
	        	return new DescriptionPropertyEditPart();
	        }

	        // Unknown types throw with their class name. A null model reports "null".
	        throw new RuntimeException( "Can't create part for model element: " + //$NON-NLS-1$
	                ((modelObject != null) ? modelObject.getClass().getName() : "null") ); //$NON-NLS-1$
	    } //createEditPartForModel(...)
}
