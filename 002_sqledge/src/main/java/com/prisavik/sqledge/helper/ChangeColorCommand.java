package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * A {@link org.eclipse.gef.commands.Command Command} that alters the
 * color of elements on the diagram.
 */
public class ChangeColorCommand
    extends Command
{
    public static final int FILL_COLOR = 1;
    public static final int LINE_COLOR = 2;
    public static final int FONT_COLOR = 3;
    
    private List elements;
    private int colorType;
    private int color;
    private int[] originalColors;
    private boolean clearColor;
    
    /**
     * Constructor
     * @param undoableElements (List) of elements on the diagram to change color
     * @param colorType the type of color to set (FILL_COLOR, LINE_COLOR or FONT_COLOR)
     * @param color the new color value
     * @param clearColor true to clear the color instead of setting it
     */
    public ChangeColorCommand(List undoableElements, int colorType, int color, boolean clearColor)
    {
        // The list is kept, not copied. originalColors is matched to it by index, so its order and
        // size must not change between construction and undo.
        elements = undoableElements;
        this.colorType = colorType;
        this.color = color;
        this.clearColor = clearColor;
        if (FILL_COLOR == colorType) {
            setLabel("Change Fill Color");
        } else if (FONT_COLOR == colorType) {
            setLabel("Change Font Color");
        } else {
            // Any colorType other than FILL_COLOR or FONT_COLOR is treated as the line color,
            // here, in redo and in undo.
            setLabel("Change Line Color");
        }
        
        // Colors are captured once, at construction, so undo restores the state from when the
        // command was created.
        originalColors = new int[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            AbstractModelElement element = (AbstractModelElement)elements.get(i);
            if (FILL_COLOR == colorType) {
                originalColors[i] = element.getFillColor();
            } else if (FONT_COLOR == colorType) {
                originalColors[i] = element.getFontColor();
            } else {
                originalColors[i] = element.getLineColor();
            }
        }
    }
    
    /*  
     * @see org.eclipse.gef.commands.Command#canExecute()
     */
    public boolean canExecute()
    {
        // Ensure the list of elements isn't null or empty.
        return (elements != null && !elements.isEmpty());
    }
    
    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute()
    {
        // Execute and redo apply the same change.
        redo();
    }

    /**
     * @see org.eclipse.gef.commands.Command#redo()
     */
    public void redo()
    {
        for (int i = 0; i < elements.size(); i++) {
            AbstractModelElement element = (AbstractModelElement)elements.get(i);
            if (clearColor) {
                if (FILL_COLOR == colorType) {
                    element.clearFillColor();
                } else if (FONT_COLOR == colorType) {
                    element.clearFontColor();
                } else {
                    element.clearLineColor();
                }
            } else {
                if (FILL_COLOR == colorType) {
                    element.setFillColor(color);
                } else if (FONT_COLOR == colorType) {
                    element.setFontColor(color);
                } else {
                    element.setLineColor(color);
                }
            }
        }
    }
    
    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo()
    {
        // Undo always calls the setter with the captured value, even after a clear, so the element
        // ends up with that explicit color.
        for (int i = 0; i < elements.size(); i++) {
            AbstractModelElement element = (AbstractModelElement)elements.get(i);
            if (FILL_COLOR == colorType) {
                element.setFillColor(originalColors[i]);
            } else if (FONT_COLOR == colorType) {
                element.setFontColor(originalColors[i]);
            } else {
                element.setLineColor(originalColors[i]);
            }
        }
    }
}
