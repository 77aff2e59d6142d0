package com.prisavik.sqledge.helper;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

public class IntegerCellEditor extends TextCellEditor {

	/**
	 * Integer cell editor.
	 * 
	 */
	public IntegerCellEditor(Composite parent) {
		super(parent);
	}

	/**
	 * The <code>IntegerCellEditor</code> implementation of this
	 * <code>TextCellEditor</code> framework method returns the Integer
	 * object, or -1 when the text is empty.
	 * 
	 * @return the Integer object
	 */
	public Object doGetValue() {
		String value = (String) super.doGetValue();
		// Empty text maps to -1, and doSetValue shows any negative value as empty, so -1
		// round-trips as a blank field.
		if(value == null || "".equals(value))
			return new Integer(-1);
		// Text that is not an int, such as "2147483648", makes parseInt throw
		// NumberFormatException; such text maps to -1 as well.
		try {
			return new Integer(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return new Integer(-1);
		}
	}
	
	public void doSetValue(Object value) {
		if(value instanceof Integer){
			int intValue = ((Integer)value).intValue();
			// Any negative value is shown as empty; for example, -5 becomes "".
			if(intValue < 0)
				super.doSetValue("");
			else
				super.doSetValue(Integer.toString(intValue));
		}
		else if(value != null)
			super.doSetValue(value.toString());
	}
	
	public void keyReleaseOccured(KeyEvent keyEvent) {
		// Enter, backspace, escape, delete and arrow keys get the default handling. Any other
		// non-digit character has doit cleared.
		if (keyEvent.character == '\r'
			|| keyEvent.character == '\b'
			|| keyEvent.character == SWT.ESC
			|| (keyEvent.keyCode == SWT.KeyDown)
			|| (keyEvent.keyCode == SWT.KeyUp)
			|| (keyEvent.keyCode == SWT.ARROW_DOWN)
			|| (keyEvent.keyCode == SWT.ARROW_UP)
			|| (keyEvent.keyCode == SWT.ARROW_LEFT)
			|| (keyEvent.keyCode == SWT.ARROW_RIGHT)
			|| (keyEvent.keyCode == SWT.DEL)) {
			super.keyReleaseOccured(keyEvent);
		} else if(keyEvent.character <'0' || keyEvent.character > '9'){
			keyEvent.doit = false;
		}
	}
	
}
