package com.prisavik.sqledge.helper;

/**
 * Unique identifier of an index / table combo.
 *  
 */
public class IndexKey {
	
	public int index;
	public String schema;
	public String name;
	
	public String key;

	public IndexKey(int i, String s, String n) {
		index = i;
		schema = s;
		name = n;
		// Name and index are joined without a separator: schema "s", name "t", index 1 gives
		// "s.t1"; a null schema gives "t1".
		if( schema == null )
			key = name + i;
		else
			key = schema + "." + name + i; 
	}
	

	/**
	 * Returns the index.
	 * @return int
	 */
	public int getIndex() {
		return index;
	}


	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName() {
		return name;
	}



	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		
		return (name + index).hashCode();
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		if(obj instanceof IndexKey){
			IndexKey akey = (IndexKey)obj;
			// A null schema on either side matches any schema; name and index must always match.
			if( ( this.index == akey.index ) &&
				( (this.schema == null || akey.schema == null ) || this.schema.equals(akey.schema) ) &&
				( this.name.equals(akey.name ) ) )
				return true;
		}
		return false;
	}

}
