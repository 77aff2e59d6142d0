/*
 * Holds a data type's name and an integer position. Equality and hashing ignore the case of the
 * name, while ordering compares names case-sensitively.
 */
package com.prisavik.sqledge.helper;

public class DataTypeInfo implements Comparable {
	private String name;
	private int position;
	
	public DataTypeInfo(String name, int position) {
		this.name = name;
		this.position = position;
	}
	
	public String getName() {
		return name;
	}
	
	public int getPosition() {
		return position;
	}
	
	public boolean equals(Object object) {
	  if(object instanceof DataTypeInfo) {
		  DataTypeInfo other = (DataTypeInfo)object;
	      return name.equalsIgnoreCase(other.name);  
	  }
	  
	  return false;
	}
	
	public int hashCode() {
	  int hash = 0;
	  for(int i = 0; i < name.length(); i++) {
		  // Lowercasing the uppercased character folds case the same way equalsIgnoreCase does, so
		  // names that differ only in case hash alike.
		  hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
	  }
	  return hash;
	}
	
	public int compareTo(Object object) {
	  if(object instanceof DataTypeInfo) {
		  DataTypeInfo other = (DataTypeInfo)object;
        return name.compareTo(other.name);
  	  }
  	  
  	  return 0;
	}
}
