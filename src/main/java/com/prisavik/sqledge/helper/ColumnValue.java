/*
 * Holds one cell of a table row and turns the user's text into a Java object that matches the
 * column's JDBC type. A new instance starts with a default chosen by type. setValue stores raw
 * text and marks it modified, and validate must run afterwards to reject missing required values
 * and parse the text into Integer, BigDecimal, Double, Boolean or java.sql date and time objects.
 * toDisplayString formats the current value with the same patterns that parsing uses.
 */
package com.prisavik.sqledge.helper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Object representing a value for a column.
 */

public class ColumnValue {
	
	private Object value;
    private int index;
    private ColumnDefinition column;
    /**
     * These three patterns serve both validate, when parsing text, and toDisplayString, when
     * formatting, so changing one changes both the accepted input and the shown text.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
 
     /**
      * Set only by setValue; validate parses text only when this is true.
      */
     private boolean modified;
 
     /**
      * Set by validate when a primary-key column has no value, instead of rejecting the row.
      */
     private boolean useDefault;

     /**
	 * Constructor for ColumnValue.
     *
     * @param index 
     *            	1-based position of the value among the row's values.
     * @param column
	 * 				column information object
     */
    public ColumnValue(int index, ColumnDefinition column) {
    	this.index = index;
    	this.column = column;
		// Defaults follow the column's type, not the index argument. Date and time defaults hold
		// the moment of construction.
		this.value = createDefaultValue();
    	modified = false;
    	useDefault = false;
    }
     
    /**
     * Creates an object with the default value for the column's SQL type.
     */
   private Object createDefaultValue() {
		int javaType = column.getJdbcType();
		if (javaType == java.sql.Types.SMALLINT ||
			javaType == java.sql.Types.INTEGER ||
			javaType == java.sql.Types.TINYINT) {
			return new Integer(0);
		}
		// BIGINT defaults to a BigDecimal, matching the BigDecimal that validate produces for it.
		if (javaType == java.sql.Types.BIGINT) {
			return new BigDecimal(0.0); 
		}
		if (javaType == java.sql.Types.BOOLEAN) {
			return new Boolean(false);
		}
		// BIT holds a binary digit string, so its default is the text "0".
		if (javaType == java.sql.Types.BIT) {
			return "0"; 
		}
		if (javaType == java.sql.Types.FLOAT ||
			javaType == java.sql.Types.DOUBLE ||
			javaType == java.sql.Types.REAL) {
			return new Double(0); 
		}
		if (javaType == java.sql.Types.DECIMAL ||
    		javaType == java.sql.Types.NUMERIC) {
			return new BigDecimal(0.0); 
		}
         
		if (javaType == java.sql.Types.DATE)
			return new java.sql.Date(new java.util.Date().getTime()); 
		if (javaType == java.sql.Types.TIME)
			return new java.sql.Time(new java.util.Date().getTime()); 
		if (javaType == java.sql.Types.TIMESTAMP)
			return new java.sql.Timestamp(new java.util.Date().getTime()); 
 		
		// Any type not listed above, including character types, defaults to an empty string.
		return "";  
    }

     /**
      * @param index The 1-based position to set.
      */
     public void setIndex(int index) {
     	this.index = index;
     }
     
     /**
     * @return Returns the 1-based position.
     */
    public int getIndex() {
    	return index;
    }
    
    /**
    *
    * @param aValue The value to set.
    */
   public void setValue(String aValue) {
   	value = aValue;
   	
   	// For column types that are not string types, blank or whitespace-only text becomes null so
   	// validate treats it as empty; string columns keep the text as typed.
   	if (!SqlTypeUtil.isStringType(column.getJdbcType())) {
   		if (aValue != null && aValue.trim().length() < 1)
   			value = null;
   	}
   	
   	modified = true;
   }

   public String getColumnName() {
   	return column.getName();
   }
   
   public int getColumnType() {
	   	return column.getJdbcType();
   }

    /**
	 * @return Returns the value.
	 */
	public Object getValue() {
		return (value);
	}
	
	/**
	 * @return Returns a string object representing the value.
	 */
	public String toDisplayString() {
 		// Time and Timestamp are tested before java.util.Date because both extend it; reversing
 		// the order would show them with the date-only pattern. java.sql.Date falls through to
 		// that date pattern.
 		if (value == null)
 			return "";
 		else if (value instanceof java.sql.Time)
 			return timeFormat.format((java.sql.Time)value);
 		else if (value instanceof java.sql.Timestamp)
 			return dateTimeFormat.format((java.sql.Timestamp)value);
 		else if (value instanceof java.util.Date)
 			return dateFormat.format((java.util.Date)value);
 		else
 			return value.toString();
   }
	   
	   public void validate() throws Exception {
		  int javaType = column.getJdbcType();
	
		  // Null or empty text is handled first: a primary key is flagged to use its default, a
		  // non-nullable column is rejected, and a nullable one keeps its null or empty value.
		  if (value == null || ((value instanceof String) && ((String)value).length() < 1)) {
			  if (column.isPrimaryKey()) {
				  setUseDefault(true);
			  } else if (!column.isNullable())
				  throw new Exception("Column '" + column.getName() + "' is a required field.");
			  return;
		  }
		  
		  if (!modified)
			  return;
		  // Only text is converted; a value already turned into an object by an earlier call stays
		  // as it is.
		  if (!(value instanceof String))
			  return;
		  
		  String sValue = ((String)value);
		  if (javaType == java.sql.Types.SMALLINT ||
		      javaType == java.sql.Types.INTEGER ||
		      javaType == java.sql.Types.TINYINT) {

			  try {
				  value = new Integer(sValue);
			  } catch (NumberFormatException e) {
				  throw new Exception("Invalid integer value '" + sValue + "'. Column '" + column.getName() + "' requires an integer value.");
			  }
			  return;			        
			  	
		  } else if (javaType == java.sql.Types.BIGINT) {
	
			  try {
				  value = new BigDecimal(sValue);
			  } catch (NumberFormatException e) {
				  throw new Exception("Invalid integer value '" + sValue + "'. Column '" + column.getName() + "' requires an integer value.");
			  }
			  return;			        
				  	
		  } else if (javaType == java.sql.Types.BIT) {

			  try {
				  // The bit string is only checked, so "101" parses in base 2 while "12" throws,
				  // and the value itself stays a String.
				  new BigInteger(sValue, 2);  // parse as a number in radix 2
			  } catch (Exception e) {   
				  throw new Exception("Invalid bit value '" + sValue + "'. Column '" + column.getName() + "' requires a bit string.");
			  }
			  return;

		  } else if (javaType == java.sql.Types.BOOLEAN) {

			  // Boolean(String) yields true only for "true" in any letter case; other text, such
			  // as "yes", becomes false without an error.
			  value = new Boolean(sValue);
			  return;

		  } else if (javaType == java.sql.Types.TIMESTAMP) {

			  try {
				  // Tries the date-and-time pattern first and falls back to the date-only pattern,
				  // which yields midnight of that day.
				  value = new java.sql.Timestamp(dateTimeFormat.parse(sValue).getTime());
			  } catch (ParseException e) {
				  try {
					  value = new java.sql.Timestamp(dateFormat.parse(sValue).getTime());
				  } catch (ParseException e2) {
					  throw new Exception("Date value for column '" + column.getName() + "' must be in 'YYYY-MM-DD' or 'YYYY-MM-DD HH24:MM:SS' format.");
				  }
			  }
			  return;			        
			  
		  } else if (javaType == java.sql.Types.TIME) {

			  try {
				  value = new java.sql.Time(timeFormat.parse(sValue).getTime());
			  } catch (ParseException e) {
				  throw new Exception("Time value for column '" + column.getName() + "' must be in 'HH24:MM:SS' format.");
			  }
			  return;			        
			 
		  } else if (javaType == java.sql.Types.DATE) {

			  try {
				  // DATE accepts the same two patterns, so a parsed time part is kept in the
				  // millisecond value of the java.sql.Date.
				  value = new java.sql.Date(dateTimeFormat.parse(sValue).getTime());
			  } catch (ParseException e) {
				  try {
					  value = new java.sql.Date(dateFormat.parse(sValue).getTime());
				  } catch (ParseException e2) {
					  throw new Exception("Date value for column '" + column.getName() + "' must be in 'YYYY-MM-DD' or 'YYYY-MM-DD HH24:MM:SS' format.");
				  }
			  }
			  return;			        
			 
		  } else if (javaType == java.sql.Types.DECIMAL ||
		           javaType == java.sql.Types.NUMERIC) {

			  try {
				  value = new BigDecimal(sValue);
			  } catch (NumberFormatException e) {
				  throw new Exception("Invalid decimal value '" + sValue + "'. Column '" + column.getName() + "' requires a decimal value.");
			  }
			  return;			        

		  } else if (javaType == java.sql.Types.FLOAT ||
		           javaType == java.sql.Types.REAL ||
		           javaType == java.sql.Types.DOUBLE) {

			  try {
				  value = new Double(sValue);
			  } catch (NumberFormatException e) {
				  throw new Exception("Invalid double value '" + sValue + "'. Column '" + column.getName() + "' requires a double value.");
			  }
			  return;			        
		  } 
	   }


	/**
	 * @param useDefault The useDefault to set.
	 */
	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}
	
	/**
	 * Returns the useDefault.
	 */
	public boolean isUseDefault() {
		return useDefault;
	}

}
