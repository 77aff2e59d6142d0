/*
 * Holds one table column's metadata as read from a database: name, type name, JDBC type code,
 * length, scale, nullability, default and identity. It adds flags for primary key and inclusion
 * and an optional comment, and renders the column as text for table cells, tree labels and display
 * strings. Every rendering shows length and scale by the same rule, taken from hasLength and
 * hasScale. The key and index tags come from the DbIndex arguments passed in, not from stored
 * state. toDisplayString is the only renderer that also changes the object, by marking it as a
 * primary key.
 */
package com.prisavik.sqledge.helper;

import java.sql.Types;
import java.util.Iterator;
import java.util.List;

/**
 * A database column definition
 */

public class ColumnDefinition {
    private String columnName, typeName;
	/**
	 * sqlType holds a java.sql.Types code, and it, not typeName, decides whether length and scale
	 * are shown.
	 */
	private int length, scale, sqlType;
	private boolean nullable, primaryKey, identity;
	private String defaultValue;
	private boolean included = false;
	/**
	 * Null means no comment; getComment turns it into an empty string and hasComment tests for it.
	 */
	private String comment = null;
    
    /**
     * Constructor
     */
    public ColumnDefinition(String columnName, String typeName, 
    		int length, int scale, boolean nullable, String defaultValue, 
    		int sqlType, boolean identity) {
    	this.columnName = columnName;
    	this.typeName = typeName;
    	this.length = length;
    	this.scale = scale;
    	this.nullable = nullable;
    	this.defaultValue = defaultValue;
    	this.sqlType = sqlType;
    	this.identity = identity;
    	// A new column is never a primary key; only markPrimaryKey, or toDisplayString with a key
    	// index holding this column, sets the flag.
    	this.primaryKey = false;
    	this.included = false;
    }
    
    public String getColumnName() {
    	return columnName;
    }
    
    public void setColumnName(String columnName) {
    	this.columnName = columnName;
    }
    
    public String getTypeName() {
    	return typeName;
    }
    
    public void setTypeName(String typeName) {
    	this.typeName = typeName;
    }
    
    public int getLength() {
    	return length;
    }
    
    public void setLength(int length) {
    	this.length = length;
    }
    
    public int getSqlType() {
    	return sqlType;
    }
    
    public void setSqlType(int sqlType) {
    	this.sqlType = sqlType;
    }
    
    public int getScale() {
    	return scale;
    }
    
    public void setScale(int scale) {
    	this.scale = scale;
    }
    
    public boolean isNullable() {
    	return nullable;
    }
    
    public void setNullable(boolean nullable) {
    	this.nullable = nullable;
    }
    
    public String getDefaultValue() {
    	// Callers get an empty string instead of null, so a missing default shows as a blank cell.
    	return defaultValue == null ? "" : defaultValue;
    }
    
    public void setDefaultValue(String defaultValue) {
    	this.defaultValue = defaultValue;
    }
    
    public boolean isPrimaryKey() {
    	return primaryKey;
    }
    
    /**
     * Length applies to fixed character, binary, bit and numeric types, but to VARCHAR only when
     * its length is positive, so a VARCHAR with length 0 prints as the bare type name.
     */
    private boolean hasLength() {
    	return (sqlType == Types.CHAR) || ((sqlType == Types.VARCHAR) && (length > 0))
    			|| (sqlType == Types.DECIMAL) || (sqlType == Types.NUMERIC)
    			|| (sqlType == Types.BINARY) || (sqlType == Types.VARBINARY)
    			|| (sqlType == Types.BIT);
    }
    
    private boolean hasScale() {
    	return (sqlType == Types.DECIMAL) || (sqlType == Types.NUMERIC);
    }
    
    /**
     * Maps a display column index to text: 0 name, 1 type, 2 length, 3 scale, 4 nullability, 5
     * default, 6 comment, and any other index an empty string. Scale shows only for DECIMAL or
     * NUMERIC with scale above 0, and nullability reads "No" for NOT NULL and blank otherwise, so
     * a nullable DECIMAL with length 10 and scale 0 gives "10", "" and "" for indices 2 to 4.
     */
    public String getAttribute(int column) {
    	if (column == 0)
    		return getColumnName();
        else if (column == 1)
        	return getTypeName();
        else if (column == 2)
        	return hasLength() ? Integer.toString(getLength()) : "";
        else if (column == 3)
        	return (hasScale() && (getScale() > 0)) ? Integer.toString(getScale()) : "";
        else if (column == 4)
        	return isNullable() ? "" : "No";
        else if (column == 5)
        	return getDefaultValue();
        else if (column == 6)
        	return getComment();
        else
        	return "";
    }
    
    /**
     * Describes the column with tags
     */
    public ColumnElement describeWithTags(DbIndex primaryKey, List indices) {
    	// Builds the label as name, then type with size, then PK tag, then index tags. For column
    	// price of type NUMERIC, length 10, scale 2, it is "price  (NUMERIC(10, 2)) ", followed by
    	// " (PK)" if the key index holds the column, any index tags and a trailing space.
    	StringBuffer desc = new StringBuffer(100);
    	desc.append(columnName).append(" ");
    	desc.append(" (").append(typeName);
    	
    	if (hasLength()) {
        	desc.append("(").append(length);    		
    		if (hasScale() && (scale > 0))
            	desc.append(", ").append(scale);
        	desc.append(")");    		
    	}
        desc.append(") ");    
        
        boolean pk = false;
        if ((primaryKey != null) && primaryKey.hasColumn(columnName)) {
        	desc.append(" (PK)");
        	pk = true;
        }
        
        boolean idx = false;
        if (indices != null) {
        	int k = 0;
            // k numbers the listed indices so the first is tagged IDX and later ones IDX1, IDX2
            // and so on. A unique index matching the primary key is skipped before k is
            // incremented, so it takes no number: with indices [that unique index, idxA, idxB] and
            // the column only in idxB, the tag is " (IDX1)".
            for (Iterator itr = indices.iterator(); itr.hasNext(); ) {
            	DbIndex dbIndex = (DbIndex) itr.next();
            	if (dbIndex.isUnique()) {
            		if ((primaryKey != null) && dbIndex.matchesIndex(primaryKey))
            			continue;
            	}
            	
            	if (dbIndex.hasColumn(columnName)) {
                	desc.append(" (IDX");
                	if (k > 0)
                		desc.append(k);
                	desc.append(")");
                	idx = true;
                }
            	k ++;
	    	}
	    }
        
        desc.append(" ");

        // Selected marks a primary-key column and indexed marks membership in any index that was
        // not skipped; nullability and the plain name go to the element apart from the label.
        ColumnElement element = new ColumnElement(desc.toString(), isNullable(), getColumnName()); 
        element.setSelected(pk);
        element.setIndexed(idx);
        return element;
	}
    
    /**
     * Describes the column in a split mode - two attributes shown
     */
    public ColumnElement describeSplit(DbIndex primaryKey, List indices) {
    	// Uses the same size and tag rules as describeWithTags, but the type text goes into the
    	// element's comment, e.g. "NUMERIC (10, 2) ", and the tags into its default value joined
    	// without separators, e.g. "PKIDX1"; the main label stays empty.
    	StringBuffer comment = new StringBuffer(30);    	
    	comment.append(typeName);
    	
    	if (hasLength()) {
    		comment.append(" (").append(length);
    		if (hasScale() && (scale > 0))
            	comment.append(", ").append(scale);
    		comment.append(")");
    	}
    	comment.append(" ");

    	StringBuffer keys = new StringBuffer(10);
        boolean pk = false;
        if ((primaryKey != null) && primaryKey.hasColumn(columnName)) {
        	keys.append("PK");
        	pk = true;
        }
        
        boolean idx = false;
        if (indices != null) {
        	int k = 0;
            for (Iterator itr = indices.iterator(); itr.hasNext(); ) {
            	DbIndex dbIndex = (DbIndex) itr.next();
            	if (dbIndex.isUnique()) {
            		if ((primaryKey != null) && dbIndex.matchesIndex(primaryKey))
            			continue;
            	}
            	
            	if (dbIndex.hasColumn(columnName)) {
                	keys.append("IDX");
                	if (k > 0)
                		keys.append(k);
                	idx = true;
                }
            	k ++;
	    	}
	    }        

    	ColumnElement element = new ColumnElement("", isNullable(), getColumnName());
    	element.setComment(comment.toString());
    	element.setDefaultValue(keys.toString());
    	element.setSelected(pk);
        element.setIndexed(idx);
    	return element;
    }
    
    /**
     * Produces e.g. "price  [NUMERIC(10, 2) Nullable PK]". A column found in pkIndex also gets its
     * primaryKey flag set, and the flag is not cleared here when the column is absent.
     */
    public String toDisplayString(DbIndex pkIndex) {
    	StringBuffer desc = new StringBuffer(100);
    	desc.append(columnName).append(" ");
    	desc.append(" [").append(typeName);
    	if (hasLength()) {
    		desc.append("(").append(length);
    		if (hasScale() && (scale > 0))
            	desc.append(", ").append(scale);
        	desc.append(")");    		
    	}
    	
        if (nullable)
        	desc.append(" Nullable");
        
        if ((pkIndex != null) && pkIndex.hasColumn(columnName)) {
        	desc.append(" PK");
        	primaryKey = true;
        }
        desc.append("]");
        
        return desc.toString();
    }
    
    public void markPrimaryKey() {
        this.primaryKey = true;
    }
    
    public void setIncluded(boolean included) {
        this.included = included;
    }
    
    public boolean isIncluded() {
        return included;
    }
    
    public boolean hasComment() {
    	return (comment != null) ? true : false;
    }
    
    public String getComment() {
    	return (comment == null) ? "" : comment;
    }
    
    public void setComment(String comment) {
    	this.comment = comment;
    }
    
    /**
     * A null dialect gives false. A timestamp-based dialect accepts a column whose type name is
     * timestamp in any case, and a blob-based one needs JDBC type BLOB; the timestamp test runs
     * first, and a dialect that is neither accepts no column.
     */
    public boolean isCompatibleWith(SqlDialect sqlDialect) {
    	if (sqlDialect == null)
    		return false;
    	
    	if (sqlDialect.isTimestampBased()) {
    		return "timestamp".equalsIgnoreCase(typeName);
    	}
    	else if (sqlDialect.isBlobBased()) {
    		return (sqlType == Types.BLOB);    		
    	}
    	else
    		return false;
    }
    
    /**
     * Counts character and binary types, fixed or variable, as textual; unlike hasLength it
     * ignores length and excludes DECIMAL, NUMERIC and BIT.
     */
    public boolean isTextual() {
    	return (sqlType == Types.CHAR) || 
		(sqlType == Types.VARCHAR) ||
		(sqlType == Types.BINARY) ||
		(sqlType == Types.VARBINARY);    		
    }
}
