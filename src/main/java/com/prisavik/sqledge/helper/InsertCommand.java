/*
 * Collects one value holder for each insertable column of the context's table and turns them into
 * an INSERT statement with bind markers. It runs the statement through a session from the
 * connection registry, then appends the entered values to the context as a new, modified row. Call
 * insert once the values are filled in; isInserted reports whether the last insert got through
 * every step.
 */
package com.prisavik.sqledge.helper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class InsertCommand
{
	private ColumnValue[] rows;
	private List entries;
	private DbContext context;
	private boolean inserted;

	public InsertCommand(List entries, DbContext context)
	{
		this.entries = entries;
		this.context = context;
		DbObject tbl = this.context.getTable();
		SqlDialect dbType = tbl.getDatabaseInfo();
		
		List ci = tbl.getItems();
		List cols = new ArrayList();
		int i = 0;
		int col = 0;
		while (i < ci.size())
		{
			ColumnDefinition info = (ColumnDefinition) ci.get(i);
			// Columns whose type matches the dialect are skipped, and the rest are numbered from 1
			// in order: items a (skipped), b and c give b the number 1 and c the number 2.
			if (!info.matchesType(dbType))
			{
				cols.add(new ColumnValue(col + 1, info));
				col++;
			}
			i++;
		}
		
		rows = (ColumnValue []) cols.toArray(new ColumnValue[0]);
		inserted = false;
	}
	
	public void setRows(ColumnValue[] rows)
	{
		this.rows = rows;
	}

	public ColumnValue[] getRows()
	{
		return rows;
	}

	public List getEntries()
	{
		return entries;
	}
	
	public DbContext getContext()
	{
		return context;
	}
	
	public String getTableName()
	{
		return context.getTable().getQualifiedName();
	}
	
	public DbObject getTable()
	{
		return context.getTable();
	}
	
	public void insert() throws Exception
	{
		// Reset first, so an insert that throws leaves the flag false.
		inserted = false;
		
		for (int i = 0; i < rows.length; i++)
		{
			// Every column is included at first; the flag is raised again below only for values
			// that are written as literals.
			rows[i].setUseDefault(false);
			rows[i].validate();
		}

		DbObject table = context.getTable();
		SqlDialect dbType = table.getDatabaseInfo();

		// create the insert statement
		StringBuffer buf = new StringBuffer(100);
		buf.append("insert into ").append(table.getQuotedName()).append(" (");
		StringBuffer vals = new StringBuffer(100);
		vals.append(" values (");
		boolean added = false;
		for (int i = 0; i < rows.length; i++)
		{
			if (!rows[i].isUseDefault())
			{
				if (added)
				{
					buf.append(", ");
					vals.append(", ");
				}
				
				buf.append(IdentifierQuoter.quoteColumn(rows[i].getColumnName(), dbType));
				
				// For these two dialects, BIT and STRUCT values go straight into the SQL text: a
				// null or empty value becomes null, and anything else becomes a quoted literal
				// with single quotes doubled, so it's becomes 'it''s'. All other columns get a ?
				// marker.
				if ((dbType.isPostgres() || dbType.isSapDb())
					 && (rows[i].getColumnType() == Types.BIT || rows[i].getColumnType() == Types.STRUCT))
				{
					if (rows[i].getValue() == null || SqlUtil.isEmpty(rows[i].getValue().toString()))
					{
						vals.append("null");
					}
					else
					{
						// escape quotes inside the literal value
						vals.append("'").append(rows[i].getValue().toString().replace("'", "''")).append("'"); 
					}
					// Set only after the column name and value are written, so the column stays in
					// the statement but is flagged when executeWithBindings receives the rows.
					rows[i].setUseDefault(true);
				}
				else
				{
					vals.append("?");
				}
				added = true;
			}
		}
		// Example: a column name plus a BIT column active on one of those dialects give insert
		// into T (name, active) with values (?, 'true'), using the quoted names.
		buf.append(") ").append(vals).append(")");

		// get a connection and execute the insert
		DatabaseSession connection = ConnectionRegistry.getLoadedInstance().getOrCreateSession(table.getConnectionId(), entries);
		connection.executeWithBindings(buf.toString(), table, rows);
		
		// add the key values of the inserted row as a new result row
		updateGeneratedKeys();
		
		inserted = true;
	}
	
	private void updateGeneratedKeys()
	{
		List genRows = context.getRows();
		if (genRows == null)
		{
			genRows = new ArrayList(1);
		}
		
		int rowCount = genRows.size();
		
		String []keys = context.getColumnNames();
		
		List rowData = new ArrayList(keys.length);
		for (int i = 0; i < keys.length; i++)
		{
			Object val = null;
			for (int j = 0; j < rows.length; j++)
			{
				// Matches context column names to entered columns, ignoring case; a column with no
				// match gets null.
				if (keys[i].compareToIgnoreCase(rows[j].getColumnName()) == 0)
				{
					val = rows[j].getValue();
					break;
				}
			}
			rowData.add(val);
		}
		// Numbered one past the existing row count and marked modified, so the new row shows up as
		// a change in the context.
		ChangeRecord resRow = new ChangeRecord(rowCount + 1, rowData);
		resRow.setModified(true);
		genRows.add(resRow);
		context.setRows(genRows);
	}
	
	public boolean isInserted()
	{
		return inserted;
	}
}
