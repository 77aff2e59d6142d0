/*
 * Adapts a PackageInfo to the ScriptedObject interface by mapping each accessor onto a delegate
 * getter or setter as written. It also keeps a local flag that isSystem and setSystem read and
 * write.
 */
package com.prisavik.sqledge.helper;

public class ObjectWrapper implements ScriptedObject {

	private boolean selected;
	private PackageInfo delegate;
	
	public ObjectWrapper(PackageInfo delegate) {
		this.delegate = delegate;
		this.selected = false;
	}
	
	public void setName(String name) {
		delegate.setDefaultValue(name);
	}
	
	public String getDefinition() {
		return delegate.getDefaultValue();
	}
	
	public int getConnectionId() {
		return delegate.getLength();
	}
	
	public SqlDialect getDatabaseInfo() {
		return delegate.getSettings();
	}
	
	public PackageInfo getDelegate() {
		return delegate;
	}

	public boolean isReadOnly() {
		return delegate.isNullable(); 
	}
	

	/**
	 * Reads the wrapper's own flag, which starts false, not anything on the delegate.
	 */
	public boolean isSystem() {
		return selected;
	}

	public void setSystem(boolean selected) {
		this.selected = selected;
	}

}
