/*
 * Model for a diagram note: a shape with default fill and line colours and one DescriptionProperty
 * that holds the note text. serialize writes a "note" element whose children are the description,
 * the layout constraint and the styles; deserialize reads such children back by tag name onto a
 * new default note.
 */
package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

public class NoteModel extends ModelShape {
    private static final long serialVersionUID = 8L;
	private DescriptionProperty noteElement;
    private static int defaultFillColor = 0xCBFFFF;
    private static int defaultLineColor = 0x66CCFF;
	
	public NoteModel() {
		setFillColorRaw(defaultFillColor);
		setLineColorRaw(defaultLineColor);
        noteElement = new DescriptionProperty(this, "Note");
	}

    public int getDefaultFillColor() {
        return defaultFillColor;
    }

    public int getDefaultLineColor() {
        return defaultLineColor;
    }
    
	public DescriptionProperty getNoteElement() {
		return noteElement;
	}
    
    public void resetLineColor() {
        // Goes through the regular colour setter rather than the raw one used in the constructor.
        setLineColor(defaultLineColor);
    }

    public void resetFillColor() {
        setFillColor(defaultFillColor);
    }

	public XmlElement2 serialize() {
        XmlElement2 elem = new XmlElement2("note", null);
        elem.setCdata(true);
        elem.addChild(noteElement.toProperty());
        elem.addChild(super.toLayoutConstraint());
        elem.addChild(super.toStylesElement());
        return elem;
    }
    
    public static NoteModel deserialize(XmlElement2 elem) {
        // Starts from a default note, so a child missing from the element leaves its default in
        // place.
        NoteModel model = new NoteModel();
        
        List children = elem.getChildren();
        if( children != null && ! children.isEmpty() ) {
            for( Iterator it = children.iterator(); it.hasNext(); ) {
                XmlElement2 prop = (XmlElement2) it.next();

                String tagName = prop.getTagName();
                // Only these three tags are read; any other child is skipped.
                if( "description".equals(tagName) )
                    model.getNoteElement().setDescription(prop.getText());
                else if( "layoutConstraint".equals(tagName) )
                    model.loadLayoutConstraint(prop);
                else if( "styles".equals(tagName) )
                    model.loadStyles(prop);
            }
        }
        
        return model;
    }

}
