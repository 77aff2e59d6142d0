package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * This provides a simple tree model for a tree viewer.
 */
public class ModelNode2
{
	public static final int TYPE_A = 0;
	public static final int TYPE_B = 1;
	public static final int TYPE_C = 2;

	private ModelNode2 parent = null;			// Parent or null.
	private int type;							// The type.
	private String name = "";
	private String label = "";
	private boolean marked = false;
	private List children = null;					// Child nodes.

	/**
	 * Constructor for ModelNode2.
	 * @param type The data type.
	 * @param name The data name.
	 * @param label The data label.
	 */
	public ModelNode2(int type, String name, String label)
	{
		this.type = type;
		this.name = name;
		this.label = label;
	}

	/**
	 * Returns the children.
	 * @return Object[]
	 */
	public Object[] getChildren()
	{
		// Returns an empty array, never null, when there are no children.
		if (children == null || children.isEmpty())
		{
			return new ModelNode2[0];
		}

		// The array is typed ModelNode2[] although declared as Object[].
		return (ModelNode2[]) children.toArray(new ModelNode2[0]);
	}

	/**
	 * Returns the parent.
	 * @return Object
	 */
	public Object getParent()
	{
		return parent;
	}

	/**
	 * Sets the parent.
	 * @param parent The parent.
	 */
	public void setParent(ModelNode2 parent)
	{
		this.parent = parent;
	}

	/**
	 * Returns the data type.
	 * @return int
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Returns the data name.
	 * @return String
	 */
	public String getName()
	{
		return name;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Sets the marked flag.
	 * @param marked The marked flag.
	 */
	public void setMarked(boolean marked)
	{
		// The parameter is ignored.
		this.marked = true;	// No way back.
	}

	/**
	 * Returns the marked flag.
	 * @return boolean
	 */
	public boolean isMarked()
	{
		return marked;
	}

	/**
	 * Adds a child node.
	 * @param node The child node.
	 */
	public void addChild(ModelNode2 node)
	{
		// The child list is created on the first add; until then the count is 0.
		if (children == null)
		{
			children = new ArrayList();
		}

		// The child's parent is set to this node; any earlier parent's list keeps it too.
		node.setParent(this);
		children.add(node);
	}

	/**
	 * Returns the number of child nodes.
	 * @return int
	 */
	public int getChildCount()
	{
		return children == null ? 0 : children.size();
	}

	/**
	 * Sets the node data name.
	 * @param name The name.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
}
