package com.prisavik.sqledge.helper;

/**
 * Column definition.
 */
public class PackageInfo {

	/**
	 * Creates the definition.
	 * 
	 * @param name the column name.
	 * @param dataType the data type.
	 * @param length the length.
	 * @param dialect the SQL dialect.
	 */
	public PackageInfo(String name, String dataType, int length,
		SqlDialect dialect) {
		this.name = name;
		this.dataType = dataType;
		this.length = length;
		// The dialect is kept by reference.
		this.settings = dialect;
		// A new column is both nullable and a primary key until the setters change it. The default
		// value and comment stay null until set.
		this.nullable = true;
		this.primaryKey = true;
	}

	/**
	 * Sets the default value.
	 * 
	 * @param defaultValue the default value.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Sets the comment.
	 * 
	 * @param comment the comment.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Returns the column name.
	 * 
	 * @return the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the data type.
	 * 
	 * @return the data type.
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * Returns the default value.
	 * 
	 * @return the default value.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Returns the comment.
	 * 
	 * @return the comment.
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Returns the length.
	 * 
	 * @return the length.
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Returns the SQL dialect.
	 * 
	 * @return the dialect.
	 */
	public SqlDialect getSettings() {
		return settings;
	}

	/**
	 * Creates an object wrapper for this column.
	 * 
	 * @return the wrapper.
	 */
	public ObjectWrapper createSqlBuilder() {
		// Each call creates a new wrapper around this definition.
		return new ObjectWrapper(this);
	}

	/**
	 * Creates a record wrapper for this column.
	 * 
	 * @return the wrapper.
	 */
	public RecordWrapper createDdlBuilder() {
		// Each call creates a new wrapper, so callers wanting one shared instance must keep it.
		return new RecordWrapper(this);
	}

	/**
	 * Sets whether the column is nullable.
	 * 
	 * @param nullable the flag.
	 */
	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	/**
	 * Tells whether the column is nullable.
	 * 
	 * @return the flag.
	 */
	public boolean isNullable() {
		return this.nullable;
	}

	/**
	 * Sets the primary key flag.
	 * 
	 * @param isPrimaryKey the flag.
	 */
	public void setPrimaryKey(boolean isPrimaryKey) {
		// Nothing here checks this flag against nullable, so both can be true at once, as they are
		// by default.
		this.primaryKey = isPrimaryKey;
	}

	/**
	 * Returns the primary key flag.
	 * 
	 * @return the flag.
	 */
	public boolean isPrimaryKey() {
		return this.primaryKey;
	}

	/** Column name. */
	private String name;

	/** Data type. */
	private String dataType;

	/** Default value. */
	private String defaultValue;

	/** Comment. */
	private String comment;

	/** Length. */
	private int length;

	/** SQL dialect. */
	private SqlDialect settings;

	/** Nullable flag, true by default. */
	private boolean nullable;

	/** Primary key flag, true by default. */
	private boolean primaryKey;
}
