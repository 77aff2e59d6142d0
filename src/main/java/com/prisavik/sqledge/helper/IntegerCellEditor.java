package com.prisavik.sqledge.helper;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Integer cell editor.
 * 
 *
 */
public class IntegerCellEditor extends TextCellEditor
{
    /**
     * Default TextCellEditor constructor.  Style will be set to pickup any key
     * events and single line editing.
     * @param parent  Parent composite control.
     */
    public IntegerCellEditor(Composite parent)
    {
        super(parent);
        text.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // Typed characters other than digits are not inserted.
                if (e.character != 0 && e.text.length() > 0 && (e.character < '0' || e.character > '9'))
                    e.doit = false;
            }
        });
    }

    /**
     * Gets the value of integer.  This may return -1 if editor is blank.
     */
    @Override
    public Object doGetValue()
    {
        // A blank or null editor yields -1. Any other text must parse as an int, or parseInt
        // throws NumberFormatException. For example, "42" gives 42.
        String strValue = (String)super.doGetValue();
        if (strValue == null || "".equals(strValue))
            return new Integer(-1);
        return new Integer(Integer.parseInt((String)super.doGetValue()));
    }

    /**
     * Sets the value of the cell editor to the specified string value.  If an integer
     * object is specified then it will be converted to a string.
     * @param value    Integer value to display.
     */
    @Override
    public void doSetValue(Object value)
    {
        // Negative values display as blank, so -5 comes back from doGetValue as -1. A null value
        // leaves the text unchanged.
        if (value instanceof Integer)
        {
            int displayValue = ((Integer)value).intValue();
            if (displayValue < 0)
                super.doSetValue("");
            else
                super.doSetValue(Integer.toString(displayValue));
        }
        else if (value != null)
            super.doSetValue(value.toString());
    }

    /**
     * Reads the keys based on what key is pressed or released.
     */
    @Override
    public void keyReleaseOccured(KeyEvent keyEvent)
    {
        // Don't process any invalid characters.
        
        if (keyEvent.character == '\r' // return key
            || keyEvent.character == '\b'  // backspace key
            || keyEvent.character == 0x1B // Esc
            || keyEvent.keyCode == 1
            || keyEvent.keyCode == 2
            || keyEvent.keyCode == SWT.ARROW_DOWN
            || keyEvent.keyCode == SWT.ARROW_UP
            || keyEvent.keyCode == SWT.ARROW_LEFT
            || keyEvent.keyCode == SWT.ARROW_RIGHT
            || keyEvent.keyCode == SWT.DEL)
        {
            // Only these keys reach the superclass handler.
            super.keyReleaseOccured(keyEvent);
            return;
        }
        // Every other key outside '0' to '9' is marked doit = false. Digits are left alone and are
        // not forwarded.
        if (keyEvent.character < '0' || keyEvent.character > '9')
            keyEvent.doit = false;
    }
}
