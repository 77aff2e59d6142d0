package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gmf.runtime.diagram.ui.tools.TextDirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.gmf.runtime.gef.ui.internal.parts.TextCellEditorEx;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a label's text in place, in a wrapping text box over the label figure.
 */
public class LabelDirectEditManager extends TextDirectEditManager {

	public LabelDirectEditManager(final LabelEditPart source) {
		super(source, TextCellEditorEx.class, new CellEditorLocator() {
			public void relocate(CellEditor celleditor) {
				IFigure figure = source.getFigure();
				Rectangle rect = figure.getBounds().getCopy();
				figure.translateToAbsolute(rect);
				celleditor.getControl().setBounds(rect.x, rect.y, rect.width, rect.height);
			}
		});
	}

	protected CellEditor createCellEditorOn(org.eclipse.swt.widgets.Composite composite) {
		return new TextCellEditorEx(composite, SWT.MULTI | SWT.WRAP);
	}

	protected void initCellEditor() {
		LabelEditPart part = (LabelEditPart) getEditPart();
		getCellEditor().setValue(part.getEditText());
		getCellEditor().setValidator(part.getEditTextValidator());
		getCellEditor().getControl().setFont(part.getFigure().getFont());
	}

	/**
	 * Opens the editor with the caret at the character under the given point of the viewer control.
	 */
	public void showAt(Point location) {
		show();
		if (getCellEditor() == null || !(getCellEditor().getControl() instanceof Text))
			return;
		Text text = (Text) getCellEditor().getControl();
		Point p = text.getDisplay().map(getEditPart().getViewer().getControl(), text, location);
		String[] lines = text.getText().split("\n", -1);
		int line = Math.max(0, Math.min(lines.length - 1, p.y / Math.max(1, text.getLineHeight())));
		int offset = 0;
		for (int i = 0; i < line; i++)
			offset += lines[i].length() + 1;
		GC gc = new GC(text);
		int column = 0;
		while (column < lines[line].length() && gc.textExtent(lines[line].substring(0, column + 1)).x < p.x)
			column++;
		gc.dispose();
		text.setSelection(offset + column);
	}
}
