// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.tools;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Text;

/**
 * Direct edit manager of a text label that can open with a typed character.
 */
public abstract class TextDirectEditManager extends DirectEditManager {

	public TextDirectEditManager(GraphicalEditPart source, Class editorType, CellEditorLocator locator) {
		super(source, editorType, locator);
	}

	/**
	 * Opens the editor with the typed character as its whole text, caret after it.
	 */
	public void show(char initialChar) {
		show();
		CellEditor editor = getCellEditor();
		if (editor != null && editor.getControl() instanceof Text) {
			Text text = (Text) editor.getControl();
			text.setText(String.valueOf(initialChar));
			text.setSelection(1);
		}
	}
}
