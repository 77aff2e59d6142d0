package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

public class TextModel extends BaseElement {

    private static final long VERSION_UID = 8L;

    private DescriptionElement description;

    public TextModel() {
        description = new DescriptionElement(this, "Text");
    }

    public DescriptionElement getDescription() {
        return description;
    }

    /**
     * Writes a "text" element marked as CDATA, with the description as an attribute and layout
     * constraint and styles as children.
     */
    @Override
    public XmlElement2 toElement() {
        XmlElement2 element = new XmlElement2("text", null);
        element.setCdata(true);
        element.addAttribute(description.toProperty());

        element.addChild(super.toLayoutConstraintElement());
        element.addChild(super.toStylesElement());
        return element;
    }

    /**
     * Rebuilds a model from its child elements. Unknown tags are ignored, and an element without
     * children yields a freshly constructed model. Children are applied in document order, so a
     * repeated tag overwrites the earlier one.
     */
    public static TextModel fromElement(XmlElement2 element) {
        TextModel text = new TextModel();
        List list = element.getChildren();

        if ((list == null) || (list.isEmpty())) {
            return text;
        }

        Iterator walker = list.iterator();
        XmlElement2 child;
        String name;
        while (walker.hasNext()) {
            child = (XmlElement2) walker.next();
            name = child.getTagName();

            if ("description".equals(name)) {
                text.getDescription().setDescription(child.getText());
            } else {
                if ("layoutConstraint".equals(name)) {
                    text.readLayoutConstraint(child);
                } else if ("styles".equals(name)) {
                    text.readStyles(child);
                }
            }
        }
        return text;
    }
}
