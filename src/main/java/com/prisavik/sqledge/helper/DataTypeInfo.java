/*
 * Holds a data type name with a position; two instances are equal when their names match ignoring
 * case, and they sort by the case-sensitive order of their names.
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


	@Override
	public boolean equals(Object o) {

		if (o instanceof DataTypeInfo) {
			DataTypeInfo dti = (DataTypeInfo)o;
			return name.equalsIgnoreCase(dti.name);
		}

		return false;

	}


	/**
	 * Consistent with equals: derived from the name ignoring case.
	 */
	@Override
	public int hashCode() {
		int h = 0;
		for (int i = 0; i < name.length(); i++) {
			// Example: "ab" and "AB" both give 31*97 + 98 = 3105.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
		}
		return h;
	}


	@Override
	public int compareTo(Object o) {

		if (o instanceof DataTypeInfo) {
			DataTypeInfo dti = (DataTypeInfo)o;
			return name.compareTo(dti.name);
		}

		// Arguments of any other type compare as equal.
		return 0;

	}


}
