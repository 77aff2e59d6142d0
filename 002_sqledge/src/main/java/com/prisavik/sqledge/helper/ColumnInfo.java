package com.prisavik.sqledge.helper;

/** Column information. */
public class ColumnInfo implements ColumnDescriptor {

	/** Column name. */
	private String name;

	/** Schema. */
	private String schema;

	/** Column data type. */
	private String dataType;

	/** Column description. */
	private String description;

	/** Column position. */
	private int position;

	/** Parent table. */
	private DatabaseType2 parent;

	/** Column visible. */
	private boolean visible;

	/** Column selected. */
	private boolean selected;

	/** Column locked. */
	private boolean locked;

	/** Constructor.
	 * 
	 * @param schema schema
	 * @param dataType data type
	 * @param name column name
	 * @param position column position
	 * @param parent table or view */
	public ColumnInfo(String schema, String dataType, String name, int position, DatabaseType2 parent) {

		// The description is not set here and stays null until setDescription is called.
		super();
		this.schema = schema;
		this.name = name;
		this.dataType = dataType;
		// The position is stored as given, with no range or uniqueness check.
		this.position = position;
		this.parent = parent;
		// New columns start visible and selected, and are not locked.
		visible = true;
		selected = true;
		locked = false;
	}

	/** Defines the column description. */
	public void setDescription(String desc) {
		description = desc;
	}

	/** {@inheritDoc} */
	public String getName() {
		return name;
	}

	/** {@inheritDoc} */
	public String getSchema() {
		return schema;
	}

	/** {@inheritDoc} */
	public String getDataType() {
		return dataType;
	}

	/** {@inheritDoc} */
	public String getDescription() {
		return description;
	}

	/** {@inheritDoc} */
	public int getPosition() {
		return position;
	}

	/** {@inheritDoc} */
	public DatabaseType2 getParent() {
		return parent;
	}

	/** {@inheritDoc} */
	public void setVisible(boolean visibleFlag) {
		visible = visibleFlag;
	}

	/** {@inheritDoc} */
	public boolean isVisible() {
		return visible;
	}

	/** {@inheritDoc} */
	public void setSelected(boolean selectedFlag) {
		selected = selectedFlag;
	}

	/** {@inheritDoc} */
	public boolean isSelected() {
		return selected;
	}

	/** Returns the column locked flag. */
	public boolean isLocked() {
		return locked;
	}

	/** Defines the column locked flag. */
	public void setLocked(boolean lockedFlag) {
		locked = lockedFlag;
	}
}
