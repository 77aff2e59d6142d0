/*
 * Maps each model object to a new edit part by testing its type in a fixed order, then attaches
 * the model to the part before returning it. Unrecognized types raise a RuntimeException naming
 * the class.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class ModelEditPartFactory implements EditPartFactory {

    public EditPart createEditPart(EditPart context, Object modelObj) {
        // get EditPart for this model object
        EditPart part = createPartFor(modelObj);
        // The part receives its model here, so createPartFor returns parts that have none yet.
        part.setModel(modelObj);
        return part;
    }

    private EditPart createPartFor(Object model) {
        if (model instanceof ModelDiagram) {
            return new PageBreaksDiagramEditPart();
        }
        if (model instanceof FieldNode) {
            return new TableEditPart();
        }
        if (model instanceof ForeignKeyRelation) {
            return new ConnectionEditPart2();
        }
        if (model instanceof NoteModel) {
            return new NoteEditPart();
        }
        if (model instanceof TextModel) {
            return new TextEditPart();
        }
        if (model instanceof DescriptionProperty) {
            return new DescriptionEditPart();
        }
        // A null model fails every instanceof test and is reported as "null".
        String modelName = (model != null) ? model.getClass().getName(): "null";
        throw new RuntimeException(
        		new StringBuffer().append("Can't create part for model element: ").
        		append(modelName).toString());
    }
}
