/*
 * Stores ObjectType values under case-insensitive names: every key is upper-cased on put, get and
 * remove, so emp and EMP share one entry. A null name addresses a separate default slot instead of
 * the map, and clear empties both.
 */
package com.prisavik.sqledge.helper;

import java.util.HashMap;

public class NamedObjectRegistry {
	
	private ObjectType defaultValue = null;
	private HashMap valuesByName;

	public NamedObjectRegistry () {
		valuesByName = new HashMap();
	}
	
	public ObjectType get (String name) {
		if ( name == null ) {
			return defaultValue;
		}
		else {
			return (ObjectType) valuesByName.get(name.toUpperCase());
		}
	}
	
	public void put (String name, ObjectType value) {
		if ( name == null ) {
			defaultValue = value;
		}
		else {
			valuesByName.put(name.toUpperCase(), value);
		}
	}
	
	public void remove (String name) {
		if ( name == null ) {
			defaultValue = null;
		}
		else {
			valuesByName.remove(name.toUpperCase());
		}
	}

	public void clear() {
		defaultValue = null;
		valuesByName.clear();
	}

}
