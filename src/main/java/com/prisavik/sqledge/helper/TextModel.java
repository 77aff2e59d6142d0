/*
 * Diagram shape whose own state is a description property holding free text, converted to and from
 * XmlElement2 trees. fromElement reads back the children that toElement writes, and layout and
 * styles come from the ModelShape helpers.
 */
package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

public class TextModel extends ModelShape {

    private static final long VERSION_UID = 8L;

    private DescriptionProperty description;

    public TextModel() {
        description = new DescriptionProperty(this, "Text");
    }

    public DescriptionProperty getDescription() {
        return description;
    }

    /**
     * Writes a "text" element marked as CDATA, with the description, layout constraint and styles
     * as children.
     */
    public XmlElement2 toElement() {
        XmlElement2 element = new XmlElement2("text", null);
        element.setCdata(true);
        // Children are written as description, then layout constraint, then styles; fromElement
        // accepts them in any order.
        element.addChild(description.toProperty());

        element.addChild(super.toLayoutConstraint());
        element.addChild(super.toStylesElement());
        return element;
    }

    public static TextModel fromElement(XmlElement2 element) {
        TextModel text = new TextModel();
        List list = element.getChildren();

        // An element without children yields a fresh model with its default description, layout
        // and styles.
        if ((list == null) || (list.isEmpty())) {
            return text;
        }

        Iterator walker = list.iterator();
        XmlElement2 child;
        String name;
        while (walker.hasNext()) {
            child = (XmlElement2) walker.next();
            name = child.getTagName();

            // Tag names are matched case-sensitively, and any other tag is ignored.
            if ("description".equals(name)) {
                text.getDescription().setDescription(child.getText());
            } else {
                if ("layoutConstraint".equals(name)) {
                    text.loadLayoutConstraint(child);
                } else if ("styles".equals(name)) {
                    text.loadStyles(child);
                }
            }
        }
        return text;
    }
}
