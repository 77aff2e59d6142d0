/*
 * Holds the settings for one database sequence on a connection and turns them into a CREATE
 * SEQUENCE statement. Each optional numeric setting is a Long where null means "leave the clause
 * out". The text getters return "" for null. buildCreateSql asks the owner connection for its SQL
 * dialect and adjusts keywords to it.
 */
package com.prisavik.sqledge.helper;

public class SequenceDefinition {

	/**
	 * Supplies both the dialect for buildCreateSql and isSupported, and the name returned by
	 * getOwnerName.
	 */
	private DatabaseConnection owner;
	
	public SequenceDefinition(DatabaseConnection owner, String seqName) {
		this.owner = owner;
		this.name = seqName;
	}
	
	public String getOwnerName() {
		return owner.getConnectionName();
	}
	
	private String name;
	public String getName() {
		return name == null ? "" : name;
	}
	public boolean hasName() {
		if(name != null)
			return true;
		return false;
	}
	
	private String schemaName = "";
	public String getSchemaName() {
		return schemaName;
	}
	
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	
	public DatabaseConnection getOwner() {
		return owner;
	}

	private boolean schemaQualified = false;
	public void setSchemaQualified(boolean schemaQualified) {
		this.schemaQualified = schemaQualified;
	}
	public boolean isSchemaQualified() {
		return schemaQualified;
	}
	
	/**
	 * Appends each clause only when its value is set. Postgres gets START and INCREMENT, other
	 * dialects get START WITH and INCREMENT BY, and ORDER is added only for Oracle or Db2. Example
	 * on Oracle with start 1 and increment 5: the qualified name is followed by "\n START WITH 1\n
	 * INCREMENT BY 5". An exception from getServerInfo propagates to the caller.
	 */
	public String buildCreateSql() throws Exception {
		
		SqlDialect serverInfo = owner.getServerInfo();
		
		StringBuffer sbSql = new StringBuffer();

		sbSql.append("CREATE SEQUENCE ");
		
		sbSql.append(IdentifierQuoter.qualifiedName(name, getSchemaName(), serverInfo));
		sbSql.append(" ");

		if(minValue != null)
			sbSql.append("\n MINVALUE ").append(minValue.toString());
		if(maxValue != null)
			sbSql.append("\n MAXVALUE ").append(maxValue.toString());
		if(start != null) {
			if(serverInfo.isPostgres())
				sbSql.append("\n START ").append(start.toString());
			else
				sbSql.append("\n START WITH ").append(start.toString());
		}
		if(increment != null) {
			if(serverInfo.isPostgres())
				sbSql.append("\n INCREMENT ").append(increment.toString());
			else
				sbSql.append("\n INCREMENT BY ").append(increment.toString());
		}
		if(cache != null)
			sbSql.append("\n CACHE ").append(cache.toString());
		if(cycle)
			sbSql.append("\n CYCLE ");
		if((serverInfo.isOracle() || serverInfo.isDb2() ) && ordered)
			sbSql.append("\n ORDER ");

		return sbSql.toString();
	}
	
	/**
	 * True only for Db2 or Oracle; if getServerInfo throws, the result is false.
	 */
	public boolean isSupported() {
		try {
			SqlDialect serverInfo = owner.getServerInfo();
			if(serverInfo.isDb2() || serverInfo.isOracle())
				return true;
		} catch(Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Null means the START clause is omitted from the generated SQL.
	 */
	private Long start = null;
	public void setStart(Long start) {
		this.start = start;
	}
	public String getStartText() {
		return (start == null) ? "" : start.toString();
	}

	private Long increment = null;
	public void setIncrement(Long increment) {
		this.increment = increment;
	}
	public String getIncrementText() {
		return (increment == null) ? "" : increment.toString();
	}
	
	private Long minValue = null;
	public void setMinValue(Long minValue) {
		this.minValue = minValue;
	}
	public String getMinValueText() {
		return (minValue == null) ? "" : minValue.toString();
	}
	
	private Long maxValue = null;
	public void setMaxValue(Long maxValue) {
		this.maxValue = maxValue;
	}
	public String getMaxValueText() {
		return (maxValue == null) ? "" : maxValue.toString();
	}	

	private Long cache = null;
	public void setCache(Long cache) {
		this.cache = cache;
	}
	public String getCacheText() {
		return (cache == null) ? "" : cache.toString();
	}	
	
	public boolean cycle = false;
	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}
	public boolean isCycle() {
		return cycle;
	}

	public boolean ordered = false;
	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}
	public boolean isOrdered() {
		return ordered;
	}
}
