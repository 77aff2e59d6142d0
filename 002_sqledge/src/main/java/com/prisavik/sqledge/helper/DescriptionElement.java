package com.prisavik.sqledge.helper;

/**
 * The model class of a text element holding a description.<br> 
 *
 */
public class DescriptionElement extends ElementGeometry {

	private DescriptionProperty description = new DescriptionProperty(this, "Text");

	private static final long VERSION_ID = 8L;

	/**
	 * The constructor
	 */
	public DescriptionElement() {
	}

	/**
	 * Getter for description.
	 * 
	 * @return description contained in {@link DescriptionElement}.
	 */
	public DescriptionProperty getDescription() {
		return this.description;
	}

	/**
	 * Creates a technology specific element from this abstract model object.
	 * 
	 * @return the technology specific element, never <code>null</code>.
	 */
	public ModelNode toElement() {
		
		// Children are written in the order description, layout constraint, styles. fromElement
		// matches them by name, so order does not matter on read.
		ModelNode root = new ModelNode("text", null);
		root.setFlag(true);

		root.addChild(description.toElement());
		// add the layout constraint
		root.addChild(super.getLayoutConstraintElement());
		// style info.
		root.addChild(super.getStylesElement());
		
		return root;
	}

	/**
	 * Creates an {@link DescriptionElement} object using information contained in a persistent element.
	 * 
	 * @param ele
	 *            the technology specific element to resurrect the abstract model from
	 * @return the {@link DescriptionElement} object read from the persistent data, never
	 *         <code>null</code>.
	 */
	public static DescriptionElement fromElement(ModelNode ele) {
		DescriptionElement de = new DescriptionElement();

		java.util.List children = ele.getChildren();
		// A node without children gives a default element.
		if (children == null || children.isEmpty()) {
			return de;
		}
		
		java.util.Iterator iter = children.iterator();
		while (iter.hasNext()) {
			ModelNode child = (ModelNode) iter.next();
			String name = child.getName();
			// Unknown child names are ignored. If a name repeats, the last one wins.
			if ("description".equals(name)) {
				de.getDescription().setText(child.getText());
			} else if ("layoutConstraint".equals(name)) {
				de.readLayoutConstraint(child);
			} else if ("styles".equals(name)) {
				de.readStyles(child);
			}
		}
		
		return de;
	}
	
}
