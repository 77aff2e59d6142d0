/*
 * Adapts a PackageInfo to ScriptedObject by forwarding each call to a delegate member of a
 * different name; only the system flag is held locally.
 */
package com.prisavik.sqledge.helper;

public class RecordWrapper implements ScriptedObject {
	
	private PackageInfo delegate;
	/**
	 * Starts false; isSystem reads it and setSystem writes it, and the delegate never sees it.
	 */
	private boolean dirty;

	public RecordWrapper(PackageInfo delegate) {
		this.delegate = delegate;
		this.dirty = false;
	}
	
	public void setName(String name) {
		this.delegate.setComment(name);
	}

	public String getDefinition() {
		return this.delegate.getComment();
	}

	public int getConnectionId() {
		return this.delegate.getLength();
	}
	
	public SqlDialect getDatabaseInfo() {
		return this.delegate.getSettings();
	}

	public PackageInfo getDelegate() {
		return delegate;
	}

	public boolean isValid() {
		return delegate.isPrimaryKey();
	}

	public boolean isSystem() {
		return this.dirty;
	}
	
	public void setSystem(boolean value) {
		this.dirty = value;
	}
}
