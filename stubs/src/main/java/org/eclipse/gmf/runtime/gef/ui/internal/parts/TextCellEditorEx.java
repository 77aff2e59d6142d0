// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.gef.ui.internal.parts;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A text cell editor that tells whether its text differs from the value it was given.
 */
public class TextCellEditorEx extends TextCellEditor {

	/** The value last set, to compare the text with. */
	private Object originalValue;

	public TextCellEditorEx(Composite parent, int style) {
		super(parent, style);
	}

	protected void doSetValue(Object value) {
		super.doSetValue(value);
		originalValue = value;
	}

	public boolean hasValueChanged() {
		Object value = getValue();
		return value == null ? originalValue != null : !value.equals(originalValue);
	}
}
